package com.evdevik.common.model.enums;

/**
 * 过期策略类型
 */
public enum ExpireType {

    // 写完多久后过期
    EXPIRE_AFTER_WRITE,

    // 写完多久后同步刷新
    REFRESH_SYNC_AFTER_WRITE,

    // 写完多久后异步刷新
    REFRESH_ASYNC_AFTER_WRITE,
}
