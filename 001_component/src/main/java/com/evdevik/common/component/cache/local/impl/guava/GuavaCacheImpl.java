/*
 * Wraps a Guava LoadingCache built from a CacheConfig, whose ExpireType picks one of three setups.
 * In the first, entries expire after write and are loaded again on the next get. In the other two,
 * entries are refreshed after write, either on the calling thread or on a shared pool. get loads
 * missing keys through the config's data loader. getKeys and getValues both derive from getAll,
 * which copies the live map into an immutable snapshot. The reload pool is a static field, created
 * lazily once and shared by every async-refresh instance.
 */
package com.evdevik.common.component.cache.local.impl.guava;

import com.evdevik.common.component.cache.LocalCache;
import com.evdevik.common.component.cache.local.CacheConfig;
import com.evdevik.common.component.cache.local.impl.guava.ext.AsyncReloadGuavaCacheLoader;
import com.evdevik.common.component.cache.local.impl.guava.ext.DefaultGuavaCacheLoader;
import com.evdevik.common.component.cache.local.impl.guava.ext.SyncReloadGuavaCacheLoader;
import com.evdevik.common.model.enums.ExpireType;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class GuavaCacheImpl<K,V> implements LocalCache<K,V> {
    private static final Logger log = LoggerFactory.getLogger(GuavaCacheImpl.class);
    private final LoadingCache<K, V> cache;
    /**
     * Shared by all instances; volatile so that the double-checked lazy init in
     * initExecutorService publishes a fully built pool.
     */
    private static volatile ListeningExecutorService executorService;
    
    public GuavaCacheImpl(CacheConfig<K,V> cacheConfig) {
        this.cache = init(cacheConfig);
    }

    @Override
    public V get(K key) {
        // getUnchecked loads a missing or expired key through the cache loader and wraps a checked
        // loader exception in an unchecked one. Guava also rejects a null loaded value with an
        // exception.
        return cache.getUnchecked(key);
    }

    @Override
    public boolean put(K key, V value) {
        // Guava rejects null keys and values, so these asserts fail early with clear messages. put
        // replaces any existing value and restarts that entry's write timer.
        Assert.notNull(key," key must not be null");
        Assert.notNull(value," value must not be null");
        
        cache.put(key,value);
        return true;
    }

    @Override
    public ImmutableSet<K> getKeys() {
        // Builds the full snapshot just to take its keys, so the cost grows with cache size.
        return getAll().keySet();
    }

    @Override
    public ImmutableList<V> getValues() {
        return ImmutableList.copyOf(getAll().values());
    }

    @Override
    public ImmutableMap<K, V> getAll() {
        // asMap is a live view and reading it never triggers a load. Copying it gives a snapshot
        // that later puts or evictions do not change.
        Map<K, V> dataMap = cache.asMap();
        return ImmutableMap.<K, V>builder().putAll(dataMap).build();
    }
    
    private LoadingCache<K,V> init(CacheConfig<K,V> cacheConfig){
        ExpireType expireType = cacheConfig.getExpireType();
        LoadingCache<K, V> loadingCache = null;
        // Every case caps the entry count at getCacheMaxSize and measures the interval from the
        // last write.
        switch (expireType){
            case EXPIRE_AFTER_WRITE:
                loadingCache = CacheBuilder.newBuilder()
                        .maximumSize(cacheConfig.getCacheMaxSize())
                        .expireAfterWrite(cacheConfig.getExipre(), cacheConfig.getExpireTimeUnit())
                        .removalListener(removalNotification -> {
                            log.info("Cache - name={}, key={} has removed",cacheConfig.getCacheName(),
                                    removalNotification.getKey());
                        }) 
                        .build(new DefaultGuavaCacheLoader<>(cacheConfig));
                break;
            case REFRESH_SYNC_AFTER_WRITE:
                loadingCache = CacheBuilder.newBuilder()
                        .maximumSize(cacheConfig.getCacheMaxSize())
                        .refreshAfterWrite(cacheConfig.getExipre(),cacheConfig.getExpireTimeUnit())
                        .build(new SyncReloadGuavaCacheLoader<>(cacheConfig));
                break;
            case REFRESH_ASYNC_AFTER_WRITE:
                loadingCache =  CacheBuilder.newBuilder()
                        .maximumSize(cacheConfig.getCacheMaxSize())
                        .refreshAfterWrite(cacheConfig.getExipre(),cacheConfig.getExpireTimeUnit())
                        .build(new AsyncReloadGuavaCacheLoader<>(cacheConfig,initExecutorService()));
                break;
            default:
                break;
        }
        return loadingCache;
    }
    
    
    private static ListeningExecutorService initExecutorService() {
        if (executorService == null) {
            synchronized (GuavaCacheImpl.class) {
                if (executorService == null){
                    // Example: with 8 CPUs the pool keeps 4 core threads and grows to 8; with 1
                    // CPU both are 1. SynchronousQueue holds no tasks, so once every thread is
                    // busy, CallerRunsPolicy runs the reload on the calling thread. Extra idle
                    // threads end after 6 minutes.
                    int cpuNum = Runtime.getRuntime().availableProcessors();
                    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("cache-reload-data-%d").build();
                    executorService = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(Math.max(1, cpuNum / 2),
                            Math.max(1, cpuNum), 6, TimeUnit.MINUTES,
                            new SynchronousQueue<>(),
                            threadFactory,
                            new ThreadPoolExecutor.CallerRunsPolicy()));
                }
            }
        }
        return executorService;
    }
}
