/*
 * Keeps one LocalCache per cache name in a concurrent map. initCache builds a Guava-backed cache
 * the first time a name is seen and returns the stored instance after that. getCache only looks up
 * a cache that is already built, and returns null if initCache has not yet run for that name.
 */
package com.evdevik.common.component.cache.local.impl;

import com.evdevik.common.component.cache.LocalCache;
import com.evdevik.common.component.cache.local.CacheConfig;
import com.evdevik.common.component.cache.local.LocalCacheComponent;
import com.evdevik.common.component.cache.local.impl.guava.GuavaCacheImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.Assert;

public class LocalCacheComponentImpl implements LocalCacheComponent {

    private Map<String,LocalCache> cacherMap = new ConcurrentHashMap<>();

    @Override
    public <K,V> LocalCache<K,V> initCache(CacheConfig<K,V> cacheConfig) {
        Assert.notNull(cacheConfig,"cacheConfig must not be null !");
        Assert.notNull(cacheConfig.getCacheName(),"cacheConfig must have a cacheName");

        String cacheName = cacheConfig.getCacheName();
        // Double-checked creation: the outer check skips the lock for names already present. The
        // inner check under the lock stops two threads that both missed from building two caches
        // for one name, so the second thread gets the first one's instance. A later config with
        // the same name is ignored.
        if (!cacherMap.containsKey(cacheName)) {
            synchronized (this) {
                if (cacherMap.containsKey(cacheName)) {
                    return cacherMap.get(cacheName);
                }
                LocalCache<K,V> cacher = createCacher(cacheConfig);
                cacherMap.put(cacheName, cacher);
                return cacher;
            }
        }
        return cacherMap.get(cacheName);
    }

    @Override  
    public <K,V> LocalCache<K,V> getCache(CacheConfig<K,V> cacheConfig) {
        Assert.notNull(cacheConfig,"cacheConfig must not be null !");
        Assert.notNull(cacheConfig.getCacheName(),"cacheConfig must have a cacheName!");
        String cacheName = cacheConfig.getCacheName();
        return cacherMap.get(cacheName);
    }
    
    private <K,V>LocalCache<K,V> createCacher(CacheConfig cacheConfig){
        return new GuavaCacheImpl(cacheConfig);
    }
}
