/*
 * Describes one local cache: its name, expiry kind, time unit and expiry amount, size limit and
 * the DataLoader that produces values. Instances come from builder() because the constructor is
 * package-private. Setters can still change a built config in place, and LocalCacheComponent takes
 * a config to create or look up a cache.
 */
package com.evdevik.common.component.cache.local;

import com.evdevik.common.model.enums.ExpireType;

import java.util.concurrent.TimeUnit;

public class CacheConfig<K, V> {
    /**
     * Used as the initializer of cacheMaxSize below.
     */
    public static final int DEFAULT_MAX_SIZE = 1000;

    private String cacheName;

    /**
     * 过期类型
     */
    private ExpireType expireType = ExpireType.EXPIRE_AFTER_WRITE;

    /**
     * 过期时间类型
     */
    private TimeUnit expireTimeUnit;

    private long exipre;

    private int cacheMaxSize = DEFAULT_MAX_SIZE;

    private DataLoader<K, V> dataLoader;

    /**
     * Assigns every field, so the field initializers for expireType and cacheMaxSize are always
     * replaced by the passed values.
     */
    CacheConfig(String cacheName, ExpireType expireType, TimeUnit expireTimeUnit, long exipre, int cacheMaxSize, DataLoader<K, V> dataLoader) {
        this.cacheName = cacheName;
        this.expireType = expireType;
        this.expireTimeUnit = expireTimeUnit;
        this.exipre = exipre;
        this.cacheMaxSize = cacheMaxSize;
        this.dataLoader = dataLoader;
    }

    /**
     * Each call returns a fresh, empty builder whose type arguments are inferred from the call
     * site.
     */
    public static <K,V> CacheConfigBuilder<K, V> builder() {
        return new CacheConfigBuilder<K, V>();
    }

    /**
     * All setters mutate this instance directly and apply no validation or defaults.
     */
    public void setCacheName(String cacheName) {

        this.cacheName = cacheName;
    }

    public void setExpireType(ExpireType expireType) {

        this.expireType = expireType;
    }

    public void setExpireTimeUnit(TimeUnit expireTimeUnit) {

        this.expireTimeUnit = expireTimeUnit;
    }

    public void setExipre(long exipre) {

        this.exipre = exipre;
    }

    public void setCacheMaxSize(int cacheMaxSize) {

        this.cacheMaxSize = cacheMaxSize;
    }

    public void setDataLoader(DataLoader<K, V> dataLoader) {

        this.dataLoader = dataLoader;
    }

    public String getCacheName() {

        return this.cacheName;
    }

    public ExpireType getExpireType() {

        return this.expireType;
    }

    public TimeUnit getExpireTimeUnit() {

        return this.expireTimeUnit;
    }

    public long getExipre() {

        return this.exipre;
    }

    public int getCacheMaxSize() {

        return this.cacheMaxSize;
    }

    public DataLoader<K, V> getDataLoader() {

        return this.dataLoader;
    }


    /**
     * Fluent builder: each setter stores its value and returns the same builder so calls can
     * chain.
     */
    public static class CacheConfigBuilder<K, V> {
        private String cacheName;
        private ExpireType expireType;
        private TimeUnit expireTimeUnit;
        private long exipre;
        private int cacheMaxSize;
        private DataLoader<K, V> dataLoader;

        CacheConfigBuilder() {
        }

        public CacheConfig.CacheConfigBuilder<K, V> cacheName(String cacheName) {
            this.cacheName = cacheName;
            return this;
        }

        public CacheConfig.CacheConfigBuilder<K, V> expireType(ExpireType expireType) {
            this.expireType = expireType;
            return this;
        }

        public CacheConfig.CacheConfigBuilder<K, V> expireTimeUnit(TimeUnit expireTimeUnit) {
            this.expireTimeUnit = expireTimeUnit;
            return this;
        }

        public CacheConfig.CacheConfigBuilder<K, V> exipre(long exipre) {
            this.exipre = exipre;
            return this;
        }

        public CacheConfig.CacheConfigBuilder<K, V> cacheMaxSize(int cacheMaxSize) {
            this.cacheMaxSize = cacheMaxSize;
            return this;
        }

        public CacheConfig.CacheConfigBuilder<K, V> dataLoader(DataLoader<K, V> dataLoader) {
            this.dataLoader = dataLoader;
            return this;
        }

        /**
         * Passes every builder field to the constructor. An unset field therefore arrives as null
         * or 0; for example, omitting cacheMaxSize gives 0, not DEFAULT_MAX_SIZE.
         */
        public CacheConfig<K, V> build() {
            return new CacheConfig<K, V>(this.cacheName, this.expireType, this.expireTimeUnit, this.exipre, this.cacheMaxSize, this.dataLoader);
        }

        /**
         * Lists all six builder fields; the loader appears via its own toString.
         */
        public String toString() {
            return "CacheConfig.CacheConfigBuilder(cacheName=" + this.cacheName + ", expireType=" + this.expireType + ", expireTimeUnit=" + this.expireTimeUnit + ", exipre=" + this.exipre + ", cacheMaxSize=" + this.cacheMaxSize + ", dataLoader=" + this.dataLoader + ")";
        }
    }
}
