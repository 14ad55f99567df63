/*
 * Base Guava CacheLoader that loads a key through the config's data loader and logs the cache
 * name, key and value. The subclasses differ only in how, or whether, they override reload.
 */
package com.evdevik.common.component.cache.local.impl.guava.ext;

import com.evdevik.common.component.cache.local.CacheConfig;
import com.google.common.cache.CacheLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class AbstractGuavaCacheLoader<K, V> extends CacheLoader<K, V> {
    protected final Logger LOGGER = LoggerFactory.getLogger(this.getClass());
    protected final CacheConfig<K, V> cacheConfig;
    public AbstractGuavaCacheLoader(CacheConfig<K, V> cacheConfig) {
        Assert.notNull(cacheConfig,"cacheConfig must not be null");
        this.cacheConfig = cacheConfig;
    }

    @Override
    public V load(K key) throws Exception {
        // Whatever the data loader throws passes straight to Guava, and its result is returned
        // unchecked.
        V value = cacheConfig.getDataLoader().load(key);
        LOGGER.info("Cache - name={},load key={} with value = {}",cacheConfig.getCacheName(),key,value);
        return value;
    }

}
