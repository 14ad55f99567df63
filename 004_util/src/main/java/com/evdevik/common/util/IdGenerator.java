/*
 * Builds string IDs by joining a caller prefix, the current time formatted through SfDateUtil, a
 * fixed "0000" block and a four-digit random number, so every non-blank prefix gets a suffix of
 * the same layout.
 */
package com.evdevik.common.util;

import com.evdevik.common.util.date.SfDateUtil;

import java.util.Date;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description ID生成器
 */
public class IdGenerator {

    private static final String RESERVED_SPACE = "0000";

    private static final String NUMBER_FORMAT = "%04d";

    /**
     * 生成ID
     */
    public static String generate(String prefix) {
        if (StringUtils.isBlank(prefix)) {
            // Null, empty or whitespace-only prefixes yield null rather than an ID.
            return null;
        }
        return prefix + getCurrentTimeMillis() + RESERVED_SPACE + getRandomNumber();
    }


    private static String getCurrentTimeMillis() {
        return SfDateUtil.parseDate(new Date(), SfDateUtil.YYYY_MM_DD_HH_MM_SS_SSS);
    }

    private static String getRandomNumber() {
        // The upper bound is exclusive, so values run 0 to 9998; %04d pads them, e.g. 7 becomes
        // "0007".
        return String.format(NUMBER_FORMAT , RandomUtils.nextInt(0,9999));
    }
}
