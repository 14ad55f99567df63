/*
 * Supplies the value for one key, as carried by CacheConfig.
 */
package com.evdevik.common.component.cache.local;

public interface DataLoader<K, V> {
    V load(K k);
}
