/*
 * Unchecked exception for business failures that carries a code and a message; the message also
 * goes to RuntimeException, so getMessage and getExtraMsg return the same text.
 */
package com.evdevik.common.web.exception;

/**
 * 业务异常：携带业务编码与提示信息
 */
public class BizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    private final String extraMsg;

    public BizException(String code, String extraMsg) {
        super(extraMsg);
        this.code = code;
        this.extraMsg = extraMsg;
    }

    public String getCode() {
        return this.code;
    }

    public String getExtraMsg() {
        return this.extraMsg;
    }
}
