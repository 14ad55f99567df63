/*
 * Unit tests for the shared helpers: null defaults, date text conversion and arithmetic, ID card
 * checks, data masking and ID generation.
 */
package com.evdevik.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevik.common.util.date.SfDateUtil;
import com.evdevik.common.util.enums.SexEnum;
import com.evdevik.common.util.idcard.IdCardUtil;
import com.evdevik.common.util.security.DataMaskUtil;

import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void defaultIfNull() {
        assertEquals("a", Utils.defaultIfNull("a", "b"));
        assertEquals("b", Utils.defaultIfNull(null, "b"));
    }

    @Test
    void dates() {
        // formatTime turns text into a Date and parseTime turns it back, so a round trip gives the
        // same text.
        Date date = SfDateUtil.formatTime("2024-01-31 23:00:00");
        assertEquals("2024-01-31 23:00:00", SfDateUtil.parseTime(date));
        assertEquals("2024-01-31", SfDateUtil.parseDate(date));
        // The millisecond pattern gives 17 digits with no separators: eight for the date, six for
        // the time and three for milliseconds.
        assertEquals("20240131230000000", SfDateUtil.parseDate(date, SfDateUtil.YYYY_MM_DD_HH_MM_SS_SSS));
        assertEquals("2024-01-31", SfDateUtil.parseDate(SfDateUtil.formatDate("2024-01-31")));
        // Unparseable or empty text gives null rather than an exception.
        assertNull(SfDateUtil.formatDate("not a date"));
        assertNull(SfDateUtil.formatDate(""));
        assertNull(SfDateUtil.parseDate(null));

        // addDay crosses the month end and keeps the time of day.
        Date nextDay = SfDateUtil.addDay(1, date);
        assertEquals("2024-02-01 23:00:00", SfDateUtil.parseTime(nextDay));
        assertEquals("2024-01-30", SfDateUtil.parseDate(SfDateUtil.addDay(-1, date)));

        Date early = SfDateUtil.formatTime("2024-02-01 01:00:00");
        // 23:00 to 01:00 the next day is two hours: 0 whole days, but with the flag set the
        // calendar dates are compared and differ by 1.
        assertEquals(0, SfDateUtil.twoDateBetweenDays(date, early));
        assertEquals(1, SfDateUtil.twoDateBetweenDays(date, early, true));

        // 2024-01-31 is a Wednesday
        assertEquals("周三", SfDateUtil.dateToWeek(date));
        assertEquals("周四", SfDateUtil.dateToWeek(nextDay));
    }

    @Test
    void validIdCard() {
        // Surrounding spaces are trimmed before the check, and the number's final check character
        // is valid.
        String idCard = " 110105199003071239 ";
        assertEquals("110105199003071239", IdCardUtil.transformIdCard(idCard));
        assertTrue(IdCardUtil.checkIdCardNo(idCard));
        assertEquals(SexEnum.male, IdCardUtil.getSex(idCard));
        assertEquals(SexEnum.female, IdCardUtil.getSex("110105200002290048"));
        assertEquals("19900307", IdCardUtil.getBirthday(idCard));
        // The expected age is computed from today's date, so the assertion holds whenever the test
        // runs.
        int age = Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears();
        assertEquals(age, IdCardUtil.getAge(idCard));
        // a last character that is neither a digit nor X becomes X
        assertEquals("11010519491231002X", IdCardUtil.transformIdCard("11010519491231002a"));
    }

    @Test
    void invalidIdCard() {
        // Differs only in the final check character, so every check fails: sex is null or the
        // given default, the birthday falls back to "19700101" and the age is 0.
        String idCard = "110105199003071230";
        assertNull(IdCardUtil.transformIdCard(idCard));
        assertFalse(IdCardUtil.checkIdCardNo(idCard));
        assertNull(IdCardUtil.getSex(idCard));
        assertEquals(SexEnum.female, IdCardUtil.getSexWithDefaultValue(idCard, SexEnum.female));
        assertEquals("19700101", IdCardUtil.getBirthday(idCard));
        assertEquals(0, IdCardUtil.getAge(idCard));
        assertNull(IdCardUtil.transformIdCard(null));
    }

    @Test
    void masks() {
        // An 11-digit phone keeps its first 3 and last 3 digits; an ID card keeps only its first
        // and last character. A two-character name keeps its first character, a three-character
        // name keeps its first and last, and one character is left unchanged.
        assertEquals("138*****678", DataMaskUtil.maskPhone("13812345678"));
        assertEquals("1****************9", DataMaskUtil.maskIdCard("110105199003071239"));
        assertEquals("张*", DataMaskUtil.maskName("张三"));
        assertEquals("张*丰", DataMaskUtil.maskName("张三丰"));
        assertEquals("a", DataMaskUtil.maskName("a"));
    }

    @Test
    void generateId() {
        String id = IdGenerator.generate("ORD");
        // The ID is the prefix, a 17-digit timestamp starting with today's date, "0000" and four
        // more digits; a blank prefix gives null.
        assertTrue(id.matches("ORD\\d{17}0000\\d{4}"), id);
        String time = SfDateUtil.parseDate(new Date(), "yyyyMMdd");
        assertTrue(id.startsWith("ORD" + time), id);
        assertNull(IdGenerator.generate(" "));
    }
}
