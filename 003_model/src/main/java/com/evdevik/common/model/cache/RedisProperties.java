/*
 * Redis connection and pool settings bound from cache.redis.*. Boxed types leave unset values
 * null, so unset can be told apart from zero; CacheTest sets only host and port.
 */
package com.evdevik.common.model.cache;

/**
 * Redis 连接配置，绑定 cache.redis.*
 */
public class RedisProperties {

    private String host;

    private Integer port;

    /**
     * Null when the property is not set.
     */
    private String password;

    /**
     * 连接池最大连接数
     */
    private Integer maxTotal;

    /**
     * 连接池最大空闲连接数
     */
    private Integer maxIdle;

    /**
     * 获取连接最大等待毫秒数
     */
    private Integer maxWait;

    /**
     * 空闲连接可被回收的最小毫秒数
     */
    private Long minEvictableIdleTimeMillis;

    public String getHost() {
        return this.host;
    }

    public Integer getPort() {
        return this.port;
    }

    public String getPassword() {
        return this.password;
    }

    public Integer getMaxTotal() {
        return this.maxTotal;
    }

    public Integer getMaxIdle() {
        return this.maxIdle;
    }

    public Integer getMaxWait() {
        return this.maxWait;
    }

    public Long getMinEvictableIdleTimeMillis() {
        return this.minEvictableIdleTimeMillis;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMaxTotal(Integer maxTotal) {
        this.maxTotal = maxTotal;
    }

    public void setMaxIdle(Integer maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMaxWait(Integer maxWait) {
        this.maxWait = maxWait;
    }

    public void setMinEvictableIdleTimeMillis(Long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }
}
