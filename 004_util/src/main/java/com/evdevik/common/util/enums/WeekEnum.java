/*
 * Names the seven weekdays with an index from 1 for Sunday to 7 for Saturday and a Chinese label,
 * and maps an index back to its constant.
 */
package com.evdevik.common.util.enums;

public enum WeekEnum {

    SUNDAY(1, "周日"),
    MONDAY(2, "周一"),
    TUESDAY(3, "周二"),
    WEDNESDAY(4, "周三"),
    THURSDAY(5, "周四"),
    FRIDAY(6, "周五"),
    SATURDAY(7, "周六"),
    ;
    private final int index;
    private final String desc;

    WeekEnum(int index, String desc) {
        this.index = index;
        this.desc = desc;
    }

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in order; any id outside 1 to 7 returns null rather than throwing.
     */
    public static WeekEnum getWeekById(int id) {
        for (WeekEnum weekEnum : values()) {
            if (weekEnum.getIndex() == id) {
                return weekEnum;
            }
        }
        return null;
    }
}
