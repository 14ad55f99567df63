/*
 * Shared constant: the dash used as a placeholder for empty values.
 */
package com.evdevik.common.web.utils;

public  class ConstantUtil {
    /**
     * 空值展位
     */
    public final static String DEFAULT_PLACEHOLDER = "-";
}
