/*
 * Mutable result envelope with a success flag, code, message and typed payload, filled through its
 * setters or, for failures, through fail; WebTest shows ClientTemplateImpl returning it, and the
 * example prints it through the toString inherited from ToString.
 */
package com.evdevik.common.web.model;

/**
 * 调用结果：成功标识、编码、提示信息与数据
 */
public class BaseResult<T> extends ToString {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a result made with the no-argument constructor reads as failed until
     * setSuccess(true) is called.
     */
    private boolean success;

    private String code;

    private String message;

    private T data;

    /**
     * 失败结果
     */
    public static <T> BaseResult<T> fail(T data, String code, String msg) {
        BaseResult<T> result = new BaseResult<>();
        result.setSuccess(false);
        result.setCode(code);
        result.setMessage(msg);
        result.setData(data);
        return result;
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

    public T getData() {
        return this.data;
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

    public void setData(T data) {
        this.data = data;
    }
}
