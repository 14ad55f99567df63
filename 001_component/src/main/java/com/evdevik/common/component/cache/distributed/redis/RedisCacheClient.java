/*
 * Implements the Redis cache with Jedis. Every operation runs as a lambda through execute, which
 * borrows a pooled connection from RedisWrapper and closes it in a finally block. Keys get the
 * application namespace prefix from getKey, and values pass through the wrapper's serializer. An
 * exception thrown inside an operation is logged and turned into a fallback of false or null.
 * Locks are SET NX EX keys that are released by deletion, and perTimesCount keeps a sorted set of
 * timestamps for each key.
 */
package com.evdevik.common.component.cache.distributed.redis;

import com.evdevik.common.component.cache.distributed.redis.wrapper.CacheExecutor;
import com.evdevik.common.component.cache.distributed.redis.wrapper.RedisWrapper;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

@SuppressWarnings ("all")
public class RedisCacheClient implements RedisCache {
    private static final Logger log = LoggerFactory.getLogger(RedisCacheClient.class);
    // In seconds. Only lock(String) reads it; put always takes its expiry from the caller.
    private static final int DEFAULT_EXPIRE = 1800;

    // Supplies the pool, serializer and namespace, so it must be injected before any cache call.
    @Autowired
    private RedisWrapper redisWrapper;


    @Override
    public boolean lock(String key) {
        // Delegates to lock(key, int) with 30 minutes, in seconds; it borrows its own connection.
        return lock(key, DEFAULT_EXPIRE);
    }

    @Override
    public boolean lock(String key, int expire) {
        // NX writes only when the key is absent and EX sets its lifetime in seconds. When the key
        // is held, Redis replies nil, so the comparison gives false.
        return execute(jedis -> {
            String reply = jedis.set(getKey(key), "1",
                "NX", "EX", expire);
            return SUCCESS.equalsIgnoreCase(reply);
        }, false);
    }

    @Override
    public boolean unlock(String key) {
        // Deletes the same namespaced key that lock set, so it returns true only if that key still
        // existed.
        return delete(key);
    }

    @Override
    public boolean put(String key, Object value, int expire) {
        return execute(jedis -> {
                String content = null;
                try {
                    content = redisWrapper.getSerialization().serialize(value);
                } catch (Exception e) {
                    // A serialization failure returns false from inside the lambda, so execute's
                    // error log is never reached.
                    return false;
                }
                // Value and expiry go out as one SETEX command; expire is in seconds.
                String reply = jedis.setex(getKey(key), expire, content);
                return SUCCESS.equalsIgnoreCase(reply);
            }
            , false, key);
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        return execute(jedis -> {
            String value = jedis.get(getKey(key));
            try {
                return redisWrapper.getSerialization().deserialize(value, clazz);
            } catch (Exception e) {
                // A deserialization exception becomes null here without logging. execute supplies
                // its null fallback only when Redis itself throws.
                return null;
            }
        }, null, key);
    }

    @Override
    public boolean delete(String key) {
        return execute(jedis -> {
            // DEL returns how many keys it removed, so a missing key gives 0 and the result is
            // false.
            long reply = jedis.del(getKey(key));
            return reply > 0;
        }, false);
    }

    @Override
    public boolean containsKey(String key) {
        return execute(jedis -> jedis.exists(getKey(key)), false);
    }

    /**
     * @param period 周期是秒为单位
     */
    @Override
    public Long perTimesCount(String key, long period) {
        return execute(jedis -> {
            // Sliding-window counter: each call adds itself scored by the wall clock in nanoseconds
            // since the epoch, the same in every process, drops entries older than period seconds,
            // then counts what is left.
            long nowTs = ChronoUnit.NANOS.between(Instant.EPOCH, Instant.now());
            String wrapperKey = getKey(key);
            Long maxTimes = null;
            try {
                Pipeline pipeline = jedis.pipelined();
                // MULTI inside the pipeline runs the add, trim, count and expiry as one
                // transaction. The count's Response can be read only after exec.
                pipeline.multi();
                // The member is the timestamp itself, so calls at the same clock reading collapse
                // into one entry.
                pipeline.zadd(wrapperKey, nowTs, nowTs + "");
                // Scores are nanoseconds, so the period is scaled by 10^9. With a period of 60,
                // the cutoff is nowTs minus 60,000,000,000.
                pipeline.zremrangeByScore(wrapperKey, 0, nowTs - period * 1000 * 1000 * 1000);
                Response<Long> count = pipeline.zcard(wrapperKey);
                // PEXPIRE takes milliseconds, so period*1000 drops the whole set one period after
                // the last call.
                pipeline.pexpire(wrapperKey, period * 1000);
                pipeline.exec();
                pipeline.close();
                // This is the size after trimming, and it includes the entry just added.
                return count.get();
            } catch (IOException e) {
                // Reached when closing the pipeline throws IOException; the method then returns
                // null.
                log.error("#perTimesCount触发失败,key={},period={},maxTimes={}", key, period, maxTimes, e);
            }
            return null;
        }, null, "#perTimesCount触发失败", key, period);
    }

    /**
     * 执行缓存操作，并且捕获缓存抛出的异常
     */
    private <T> T execute(CacheExecutor<Jedis, T> executor, T returnValueWhenEx, Object... errorLogArgs) {
        // The connection is borrowed outside the try, so a pool failure propagates to the caller
        // instead of becoming the fallback.
        Jedis jedis = redisWrapper.getJedis();
        try {
            return executor.execute(jedis);
        } catch (Exception e) {
            // The message is built only from errorLogArgs. lock, delete and containsKey pass none,
            // so for them only the exception is informative.
            log.error(getLogString(errorLogArgs), e);
            return returnValueWhenEx;
        } finally {
            // Returns the borrowed connection to the pool even when the lambda throws.
            jedis.close();
        }
    }

    //增加命名空间
    private String getKey(String key) {
        // With namespace "shop" and key "order", Redis sees "shop.order".
        return String.format("%s.%s", redisWrapper.getNamespace(), key);
    }

    // Null entries are skipped and each remaining one is trimmed and prefixed with a comma: ("a",
    // null, " b ") gives ",a,b", and no arguments give "".
    private static String getLogString(Object... msgs) {
        StringBuilder log = new StringBuilder();
        if (msgs != null && msgs.length > 0) {
            for (Object msg : msgs) {
                if (msg != null) {
                    log.append(",").append(msg.toString().trim());
                }
            }
        }
        return log.toString();
    }
}
