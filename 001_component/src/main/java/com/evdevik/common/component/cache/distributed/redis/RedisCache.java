/*
 * Distributed cache with a windowed per-key call counter and the Redis reply strings for PING and
 * SET.
 */
package com.evdevik.common.component.cache.distributed.redis;

import com.evdevik.common.component.cache.DistributedCache;

public interface RedisCache extends DistributedCache {

    String PONG = "PONG";

    String SUCCESS = "OK";

    Long perTimesCount(String key, long period);
}
