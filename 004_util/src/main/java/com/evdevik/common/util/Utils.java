package com.evdevik.common.util;

/**
 * 工具类
 */
public final class Utils {

    private Utils() {
    }

    /**
     * 如果obj为null,返回defaultValue,否则返回obj
     *
     * @param obj 判断对象
     * @param defaultValue 默认对象
     * @param <T> obj
     * @return obj is null ,return defaultVlue else return obj
     */
    public static <T> T defaultIfNull(T obj, T defaultValue) {
        // Returns defaultValue even when defaultValue is itself null.
        return obj == null ? defaultValue : obj;
    }
}
