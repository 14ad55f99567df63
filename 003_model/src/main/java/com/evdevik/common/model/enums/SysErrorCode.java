/*
 * Fixed error codes with messages, implementing Code so a result object can copy both fields from
 * one constant.
 */
package com.evdevik.common.model.enums;

import com.evdevik.common.model.Code;

/**
 * 基础错误定义；
 * 错误码划分规则:
 * 公共异常，五位数字标识
 */
public enum SysErrorCode implements Code {

    /**
     * 成功编码
     */
    SUCCESS("00000", "业务处理成功"),

    /**
     * 系统参数配置异常
     */
    ERR_CONFIG_PARAM("10000", "配置参数错误"),

    /**
     * 系统参数异常
     */
    ERR_PARAM("10001", "参数错误"),

    /**
     * 系统内部异常
     */
    ERR_SYSTEM("10002", "系统内部错误"),

    /**
     * 第三方服务调用异常
     */
    ERR_THIRD_SERVICE_INVOCATION("10003", "第三方服务调用失败");
    // 外部错误码
    private String code;

    // 错误提示
    private String message;

    /**
     * Codes are kept as strings so the leading zeros of values such as "00000" survive.
     */
    SysErrorCode(String code, String message) {
        this.message = message;
        this.code = code;
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
