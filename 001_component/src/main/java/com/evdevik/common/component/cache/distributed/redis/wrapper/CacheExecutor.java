/*
 * One cache operation run against a borrowed client, yielding its result.
 */
package com.evdevik.common.component.cache.distributed.redis.wrapper;

@FunctionalInterface
public interface CacheExecutor<Driver, T> {

    T execute(Driver client);
}
