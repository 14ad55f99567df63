/*
 * Cache loader whose reload calls load directly on the thread that triggered the refresh and wraps
 * the result in an already completed future. That thread waits for the data loader.
 */
package com.evdevik.common.component.cache.local.impl.guava.ext;

import com.evdevik.common.component.cache.local.CacheConfig;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.springframework.util.Assert;

public class SyncReloadGuavaCacheLoader<K, V> extends AbstractGuavaCacheLoader<K, V> {


    public SyncReloadGuavaCacheLoader(CacheConfig<K, V> cacheConfig) {
        super(cacheConfig);
    }

    public ListenableFuture<V> reload(K key, V oldValue) throws Exception {
        //同步刷新
        Assert.notNull(key,"SyncReloadGuavaCacheLoader#reload,the key must not be null");
        // oldValue is ignored. An exception from load is thrown out of reload itself instead of
        // being carried in the future.
        V value = load(key);
        LOGGER.info("Cache - name={},sync reloadload key={} with value = {} success",cacheConfig.getCacheName(),key,value);
        return Futures.immediateFuture(value);
    }
}
