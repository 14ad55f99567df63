/*
 * Hands out typed local caches described by a CacheConfig, via initCache or getCache.
 */
package com.evdevik.common.component.cache.local;

import com.evdevik.common.component.cache.LocalCache;

public interface LocalCacheComponent {
    <K,V> LocalCache<K,V> initCache(CacheConfig<K,V> conf);

    <K,V> LocalCache<K,V> getCache(CacheConfig<K,V> conf);
}
