/*
 * A mutable response carrying a success flag, a code string and a message, with chainable reset
 * methods that set these fields.
 */
package com.evdevik.common.model.result;

import com.evdevik.common.model.Code;

/**
 * 返回结果实体
 */
public class Result {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 编码
     */
    private String code;

    /**
     * 提示信息
     */
    private String message;

    public Result() {
    }

    /**
     * Copies the code string and message out of the Code; success keeps its default of false.
     */
    public Result(Code code) {
        this.code = code.getCode();
        this.message = code.getMessage();
    }

    /**
     * Every reset returns this, so a call like new Result(code).reset(true) works as one
     * expression.
     */
    public Result reset(boolean success) {
        this.success = success;
        return this;
    }

    public Result reset(String code, String msg) {
        this.code = code;
        this.message = msg;
        return this;
    }

    /**
     * Takes both the code string and the message from the Code, replacing any earlier message.
     */
    public Result reset(Code code) {
        return reset(code.getCode(), code.getMessage());
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
