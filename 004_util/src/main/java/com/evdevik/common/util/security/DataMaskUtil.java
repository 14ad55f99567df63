/*
 * Masks strings by keeping a prefix and a suffix and replacing the middle with a pad string; the
 * phone, ID-card and name helpers only choose the kept lengths passed to process.
 */
package com.evdevik.common.util.security;

import cn.hutool.core.util.StrUtil;

import java.util.Objects;

public class DataMaskUtil {

    public static final String DEFAULT_PAD_STR = "*";

    public static String process(String data, Integer leftLen, Integer rightLen, String padStr) {
        int length = StrUtil.length(data);
        if (StrUtil.isBlank(data) || length <= 1) {
            //空或者只有一个字符
            return data;
        }
        // Missing lengths default to a third of the length. If the hidden middle would be no
        // longer than that third, both kept parts shrink to it: for 7 characters with 3 and 3, the
        // middle is 1, which is at most 2, so 2 and 2 are kept, giving 12***67.
        int deftLen = length / 3;
        leftLen = Objects.isNull(leftLen) ? deftLen : leftLen;
        rightLen = Objects.isNull(rightLen) ? deftLen : rightLen;
        padStr = StrUtil.isBlank(padStr) ? DEFAULT_PAD_STR : padStr;

        if ((length - leftLen - rightLen) <= deftLen) {
            leftLen = deftLen;
            rightLen = deftLen;
        }

        String left = StrUtil.subPre(data, leftLen);
        String right = StrUtil.subSufByLength(data, rightLen);


        // A one-character pad fills every hidden position, so 12345678901 with 3 and 3 becomes
        // 123*****901; a longer pad is inserted once, whatever the hidden length.
        if (StrUtil.length(padStr) == 1) {
            return StrUtil.padAfter(left, data.length() - rightLen, padStr).concat(right);
        } else {
            return left + padStr + right;
        }


    }

    public static String process(String data, Integer leftLen, Integer rightLen) {
        return process(data, leftLen, rightLen, DEFAULT_PAD_STR);
    }

    public static String maskPhone(String phone) {
        //手机号前三位后三位部分脱敏
        return process(phone, 3, 3);
    }

    public static String maskIdCard(String idCard) {
        //身份证号前一位后一位部分脱敏
        return process(idCard, 1, 1);
    }

    public static String maskName(String name) {

        if (StrUtil.isEmpty(name)) {
            return name;
        }

        // Two-character names keep only the first character, so AB becomes A*; longer names keep
        // both ends.
        if (name.length() == 2) {
            return process(name, 1, 0);
        } else {
            return process(name, 1, 1);
        }

    }

    /**
     * 不管长度，都只保留第一个
     */
    public static String maskNameAll(String name) {
        return process(name, 1, 0);
    }
}
