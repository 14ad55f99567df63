/*
 * An unchecked exception that carries a Code next to its message, so callers need no throws clause
 * and a handler can read the code from it.
 */
package com.evdevik.common.model.exception;

import com.evdevik.common.model.Code;

/**
 * 通用异常，携带错误码
 */
public class GenericException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set only in the constructors; it holds whatever was passed in, null included.
     */
    private final Code code;

    public GenericException(Code code, String message) {
        super(message);
        this.code = code;
    }

    public GenericException(Code code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return this.code;
    }
}
