/*
 * Owns the Jedis pool, serializer and key namespace that RedisCacheClient relies on. Spring calls
 * afterPropertiesSet once injection is done. It picks Java serialization, builds the pool from
 * RedisProperties, then pings one connection and aborts startup with GenericException unless the
 * reply is PONG. After that, getJedis hands out pooled connections, and each caller must close the
 * one it gets.
 */
package com.evdevik.common.component.cache.distributed.redis.wrapper;

import com.evdevik.common.component.cache.distributed.redis.RedisCache;
import com.evdevik.common.component.serialize.SerializeApi;
import com.evdevik.common.component.serialize.SerializeApiFactory;
import com.evdevik.common.model.cache.RedisProperties;
import com.evdevik.common.model.enums.SerializeType;
import com.evdevik.common.model.enums.SysErrorCode;
import com.evdevik.common.model.exception.GenericException;
import com.evdevik.common.util.Utils;

import java.io.IOException;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@SuppressWarnings("all")
public class RedisWrapper implements InitializingBean {
    @Autowired
    private RedisProperties redisProperties;
    private JedisPool jedisPool;
    private SerializeApi serialization;
    /**
     * Taken from spring.application.name and used by RedisCacheClient as the prefix of every key.
     */
    @Value ("${spring.application.name}")
    private String namespace;

    @Override
    public void afterPropertiesSet() throws Exception {

        serialization = SerializeApiFactory.get(SerializeType.JAVA);
        try {
            String host = redisProperties.getHost();
            int port = redisProperties.getPort();
            String password = redisProperties.getPassword();
            JedisPoolConfig config = initConfig();
            // 3000 is the client timeout in milliseconds.
            jedisPool = new JedisPool(config, host, port, 3000, password);
        } catch (IOException e) {
            throw new GenericException(SysErrorCode.ERR_CONFIG_PARAM, "RedisCacheClient 初始化失败", e);
        }
        // The pool must exist before this startup check. The connection is closed before the reply
        // is judged, so it is returned even on failure.
        Jedis jedis = jedisPool.getResource();
        String response = jedis.ping();
        jedis.close();
        if(!RedisCache.PONG.equalsIgnoreCase(response)) {
            throw new GenericException(SysErrorCode.ERR_CONFIG_PARAM, "RedisCacheClient ping响应结果失败");
        }
    }

    public SerializeApi getSerialization () {
        return this.serialization;
    }

    public String getNamespace(){
        return this.namespace;
    }

    /**
     * Each call borrows a new connection. Any that are never closed count against maxTotal until
     * the pool runs dry.
     */
    public Jedis getJedis() {
        return jedisPool.getResource();
    }

    private JedisPoolConfig initConfig() throws IOException {
        JedisPoolConfig config = new JedisPoolConfig();
        // Defaults passed to Utils.defaultIfNull: 20 total and 10 idle connections, a 3000 ms
        // borrow wait, and 360000 ms of idleness before eviction.
        config.setMaxTotal(Utils.defaultIfNull(redisProperties.getMaxTotal(), 20));
        config.setMaxIdle(Utils.defaultIfNull(redisProperties.getMaxIdle(), 10));
        config.setMaxWaitMillis(Utils.defaultIfNull(redisProperties.getMaxWait(), 3000));
        config.setMinEvictableIdleTimeMillis(Utils.defaultIfNull(redisProperties.getMinEvictableIdleTimeMillis(), 360000L));
        return config;
    }

}
