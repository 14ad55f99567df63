/*
 * Contract pairing an error or status code with its human-readable message.
 */
package com.evdevik.common.model;

/**
 * code、message 接口
 */
public interface Code {

    String getCode();

    String getMessage();
}
