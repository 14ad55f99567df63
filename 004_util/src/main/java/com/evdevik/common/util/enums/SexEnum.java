/*
 * The two sex values that the ID card helpers return.
 */
package com.evdevik.common.util.enums;

/**
 * 性别
 */
public enum SexEnum {

    male,
    female,
    ;
}
