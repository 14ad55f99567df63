/*
 * Formats, parses, shifts and compares java.util.Date values by delegating to Hutool's DateUtil,
 * and adds pattern constants and null-tolerant wrappers. The formatDate/formatTime methods turn
 * strings into Dates and return null on empty or unparsable input. The parseDate/parseTime methods
 * turn Dates into strings and return null for a null Date. An empty pattern makes these methods
 * fall back to yyyy-MM-dd, while the private dateTimeToString helper used by the epoch,
 * current-time and week-start methods falls back to yyyy-MM-dd HH:mm:ss.
 */
package com.evdevik.common.util.date;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.evdevik.common.util.enums.WeekEnum;

import java.util.Date;

public class SfDateUtil {

    /**
     * 大部分使用的日期格式
     */
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    /**
     * 大部分使用的日期格式
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * 默认日期格式
     */
    public static final String DEFAULT_DATE_FORMAT = YYYY_MM_DD_HH_MM_SS;
    /**
     * 紧凑的时间格式
     */
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    /**
     * 精确到毫秒
     */
    public static final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyyMMddHHmmssSSS";

    /**
     * 年、月、日日期格式
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 紧凑的年、月、日日期格式
     */
    public static final String YYYYMMDD = "yyyyMMdd";

    /**
     * yyyy-MM-dd 00:00:00
     */
    public static final String YYYY_MM_DD_00_00_00 = "yyyy-MM-dd 00:00:00";

    /**
     * 星期名称，从周日开始
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三",
            "周四", "周五", "周六"};

    /**
     * 根据时间戳获取格式化时间
     */
    public static String getStringDateFromUnix(long unixTime) {
        // The long is read as milliseconds since the epoch, so a seconds-based Unix time must be
        // multiplied by 1000 first; the result uses the yyyy-MM-dd HH:mm:ss default.
        DateTime dateTime = DateUtil.date(unixTime);
        return dateTimeToString(dateTime);
    }


    /**
     * 获取系统当前的时间
     */
    public static String getCurrentTime() {
        DateTime dateTime = new DateTime();
        // Uses the compact millisecond pattern, giving a 17-digit string with no separators.
        return dateTimeToString(dateTime, YYYY_MM_DD_HH_MM_SS_SSS);
    }



    public static Date formatDate(String dateStr) {
        return formatDate(dateStr, null);
    }


    /**
     * 解析时间（yyyy-MM-dd HH:mm:ss）
     */
    public static Date formatTime(String dateStr) {
        return formatDate(dateStr, DEFAULT_DATE_FORMAT);
    }

    /**
     * 解析日期
     */
    public static Date formatDate(String dateStr, String format) {
        // Empty input and any parse exception both yield null, so callers cannot tell a missing
        // value from a malformed one and must null-check the result.
        if (StrUtil.isEmpty(dateStr)) {
            return null;
        }
        if (StrUtil.isEmpty(format)) {
            format = YYYY_MM_DD;
        }
        try {
            return DateUtil.parse(dateStr, format);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 格式化时间（yyyy-MM-dd HH:mm:ss）
     * */
    public static String parseTime(Date date) {
        return parseDate(date, DEFAULT_DATE_FORMAT);
    }

    /**
     * 格式化日期
     * */
    public static String parseDate(Date date) {
        return parseDate(date, null);
    }

    /**
     * 格式化日期
     */
    public static String parseDate(Date date, String format) {
        // A null Date yields null rather than an exception.
        if (null == date) {
            return null;
        }

        // An empty pattern falls back to the date-only yyyy-MM-dd, which drops the time of day, so
        // parseDate(date) prints only the date.
        if (StrUtil.isEmpty(format)) {
            format = YYYY_MM_DD;
        }
        return DateUtil.format(date, format);
    }


    /**
     * 添加N天(-N)
     */
    public static Date addDay(int days, Date date) {
        return DateUtil.offset(date, DateField.DAY_OF_MONTH, days);
    }

    public static Date addHour(int hours, Date date) {
        return DateUtil.offset(date, DateField.HOUR_OF_DAY, hours);
    }

    public static Date addMin(int mins, Date date) {
        return DateUtil.offset(date, DateField.MINUTE, mins);
    }


    public static long twoDateBetweenDays(Date startDate, Date endDate) {
        return twoDateBetweenDays(startDate, endDate, false);
    }

    public static long twoDateBetweenDays(Date startDate, Date endDate, boolean isReset) {
        // With isReset true, both dates are first truncated to the start of their day, so 23:00 to
        // 01:00 the next morning counts as 1 day; with false, as the two-argument overload passes,
        // only whole 24-hour spans count, giving 0.
        return DateUtil.betweenDay(startDate, endDate, isReset);
    }

    public static long getMonthSpace(Date startTime, Date endTime) {
        return getMonthSpace(startTime, endTime, false);
    }

    public static long getMonthSpace(Date startTime, Date endTime, boolean isReset) {
        return DateUtil.betweenMonth(startTime, endTime, isReset);
    }

    public static Date getStartTimeOfDay(Date date) {
        return DateUtil.beginOfDay(date);
    }

    /**
     * 获取时间偏移天数的开始时间
     */
    public static Date getStartTimeOfDay(int days) {
        // Shifts the current moment by days before truncating, so 0 gives today's 00:00:00 and -1
        // gives yesterday's.
        Date date = addDay(days, new Date());
        return getStartTimeOfDay(date);
    }

    public static Date getEndTimeOfDay(Date date) {
        // Returns the last millisecond of the day (23:59:59.999), so it pairs with
        // getStartTimeOfDay to bound a whole day.
        return DateUtil.endOfDay(date);
    }

    /**
     * 获取本周，从周一开始
     */
    public static String getStartTimeOfCurrentWeek() {
        return getStartTimeOfCurrentWeek(new Date());
    }

    public static String getStartTimeOfCurrentWeek(Date date) {
        // Returns a string rather than a Date, formatted as yyyy-MM-dd HH:mm:ss through
        // dateTimeToString, so the time part reads 00:00:00.
        return dateTimeToString(DateUtil.beginOfWeek(date));
    }


    public static Date getFirstDayDateOfMonth(Date date) {
        return DateUtil.beginOfMonth(date);
    }

    public static Date getLastDayOfMonth(Date date) {
        return DateUtil.endOfMonth(date);
    }


    /**
     * 是否是同一时间
     */
    public static boolean isSameTime(Date date1, Date date2) {
        return DateUtil.isSameTime(date1, date2);
    }

    public static boolean between(Date time,Date start,Date end){
        return DateUtil.isIn(time,start,end);
    }

    public static int getSeason(Date date) {
        // Returns the calendar quarter, 1 for January to March through 4 for October to December.
        return DateUtil.quarter(date);
    }

    /**
     * 获取季节
     *
     * @param month 月份
     * @return int
     */
    public static int getSeason(int month) {
        return month / 3 + 1;
    }

    /**
     * 将日期类型转换成星期
     */
    public static String dateToWeek(Date datetime) {

        // Hutool's dayOfWeek numbers Sunday as 1 through Saturday as 7, matching WeekEnum's
        // indexes, so a Monday yields index 2 and 周一; an index with no match gives null.
        int index = DateUtil.dayOfWeek(datetime);
        WeekEnum weekEnum = WeekEnum.getWeekById(index);
        if (null == weekEnum) {
            return null;
        }

        return weekEnum.getDesc();
    }

    public static int currentYear() {
        return DateUtil.year(new Date());
    }



    public static boolean isSameDay(Date date1, Date date2) {
        return DateUtil.isSameDay(date1, date2);
    }

    private static String dateTimeToString(DateTime dateTime) {
        return dateTimeToString(dateTime, null);
    }

    private static String dateTimeToString(DateTime dateTime, String format) {
        // An empty pattern falls back to yyyy-MM-dd HH:mm:ss, unlike parseDate, which falls back
        // to yyyy-MM-dd.
        if (StrUtil.isEmpty(format)) {
            format = DEFAULT_DATE_FORMAT;
        }
        return dateTime.toString(format);
    }


}
