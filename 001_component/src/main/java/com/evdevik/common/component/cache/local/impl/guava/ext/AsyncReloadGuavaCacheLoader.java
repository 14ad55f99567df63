/*
 * Cache loader whose reload submits the normal load to the shared executor and returns the future
 * at once. The thread that triggered the refresh therefore does not wait for the data loader.
 */
package com.evdevik.common.component.cache.local.impl.guava.ext;

import com.evdevik.common.component.cache.local.CacheConfig;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.springframework.util.Assert;

public class AsyncReloadGuavaCacheLoader<K,V> extends AbstractGuavaCacheLoader<K,V> {

    private ListeningExecutorService executorService;

    public AsyncReloadGuavaCacheLoader(CacheConfig<K, V> cacheConfig,ListeningExecutorService executorService) {
        super(cacheConfig);
        Assert.notNull(executorService,"executorService must not be null");
        this.executorService = executorService;
    }

    public ListenableFuture<V> reload(K key, V oldValue) throws Exception {
        //异步刷新
        return this.executorService.submit(() ->{
            V value = load(key);
            LOGGER.info("Cache - name={},async reloadload key={} with value = {} success",cacheConfig.getCacheName(),key,value);
            return value;
        });
    }
}
