/*
 * Normalizes and validates ID card numbers, then reads sex, birthday and age from them through
 * Hutool's IdcardUtil. Each reader first runs transformIdCard, which trims the input, replaces an
 * unexpected last character of an 18-character number with X, and returns null when Hutool rejects
 * the number. A null there, or an exception while extracting, makes the reader return its default
 * instead of throwing.
 */
package com.evdevik.common.util.idcard;

import cn.hutool.core.util.IdcardUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.evdevik.common.util.enums.SexEnum;

/**
 * @Title 身份证处理工具类
 **/
public class IdCardUtil {

    /**
     * 规范化身份证号：去除首尾空格，校验不通过时返回null
     */
    public static String transformIdCard(String idCardNo) {
        if (StrUtil.isEmpty(idCardNo)) {
            return null;
        }

        idCardNo = StrUtil.trim(idCardNo);

        // Only 18-character numbers get the last-character rewrite: a trailing lowercase x is kept
        // as is because the comparison ignores case, while a trailing Y becomes X before
        // validation.
        if (idCardNo.length() == 18) {
            String last = StrUtil.subSuf(idCardNo, -1);

            if (!NumberUtil.isNumber(last) && !StrUtil.equalsIgnoreCase(last, "X")) {
                //末位既不是数字也不是X时替换为X
                idCardNo = StrUtil.sub(idCardNo, 0, 17).concat("X");
            }
        }

        if (!IdcardUtil.isValidCard(idCardNo)) {
            return null;
        }

        return idCardNo;
    }


    /**
     * Valid exactly when normalization succeeds, so inputs with surrounding spaces or a
     * replaceable last character still pass.
     */
    public static boolean checkIdCardNo(String idCardNo) {
        idCardNo = transformIdCard(idCardNo);
        return idCardNo != null;
    }

    /**
     * 获取身份证中的性别
     *
     * @param idCardNo 身份证
     */
    public static SexEnum getSex(String idCardNo) {
        return getSexWithDefaultValue(idCardNo, null);
    }

    /**
     * 获取身份证中的性别,无法获取时返回指定的默认值。
     *
     * @param idCardNo            个人身份证
     * @param defaultValue @Nullable
     */
    public static SexEnum getSexWithDefaultValue(String idCardNo, SexEnum defaultValue) {

        idCardNo = transformIdCard(idCardNo);

        if (null == idCardNo) {
            return defaultValue;
        }

        //校验规则:性别: (第17位表示性别奇数为男，偶数为女) (隐含)
        try {
            int sexInt = IdcardUtil.getGenderByIdCard(idCardNo);

            // Hutool returns 1 for male and 0 for female, read from the 17th digit, so the parity
            // test maps 1 to male and 0 to female.
            return sexInt % 2 == 0 ? SexEnum.female : SexEnum.male;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 获取身份证中的生日
     *
     * @param idCardNo 身份证
     */
    public static String getBirthday(String idCardNo) {
        // Invalid or unreadable numbers give the fixed string 19700101, in the same yyyyMMdd form
        // Hutool returns for valid ones.
        return getBirthdayWithDefault(idCardNo, "19700101");
    }

    public static String getBirthdayWithDefault(String idCardNo, String defaultValue) {

        idCardNo = transformIdCard(idCardNo);

        if (null == idCardNo) {
            return defaultValue;
        }

        String result = IdcardUtil.getBirthByIdCard(idCardNo);

        if (result == null){
            return defaultValue;
        }

        return result;
    }

    /**
     * 获取身份证中的年龄，无法从身份证中获取到年龄，默认为0
     *
     * @param idCardNo 身份证
     */
    public static int getAge(String idCardNo) {
        return getAgeWithDefaultValue(idCardNo, 0);
    }

    /**
     * 获取身份证中的年龄，无法从身份证中获取到年龄时返回指定的默认值。
     *
     * @param idCardNo     个人身份证
     * @param defaultValue 默认值
     */
    public static int getAgeWithDefaultValue(String idCardNo, Integer defaultValue) {
        idCardNo = transformIdCard(idCardNo);

        if (null == idCardNo) {
            return defaultValue;
        }
        try {
            // Hutool computes the age against the current date; any exception falls back to
            // defaultValue.
            return IdcardUtil.getAgeByIdCard(idCardNo);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
