/*
 * Extends Result with a typed payload, and declares its reset methods to return RestResult<T> so
 * chained calls keep the payload type.
 */
package com.evdevik.common.model.result;

import com.evdevik.common.model.Code;

/**
 * 带数据的返回结果实体
 */
public class RestResult<T> extends Result {

    /**
     * 数据
     */
    private T info;

    public RestResult() {
    }

    public RestResult(Code code) {
        super(code);
    }

    @Override
    public RestResult<T> reset(boolean success) {
        this.setSuccess(success);
        return this;
    }

    public RestResult<T> reset(String code) {
        this.setCode(code);
        return this;
    }

    public RestResult<T> reset(T data) {
        this.info = data;
        return this;
    }

    @Override
    public RestResult<T> reset(String code, String msg) {
        this.setCode(code);
        this.setMessage(msg);
        return this;
    }

    /**
     * Copies both code and message from the given constant, for example SysErrorCode.ERR_PARAM
     * sets "10001" and its message; a null argument throws NullPointerException.
     */
    @Override
    public RestResult<T> reset(Code code) {
        this.setCode(code.getCode());
        this.setMessage(code.getMessage());
        return this;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public T getInfo() {
        return this.info;
    }
}
