/*
 * Adds nothing to the base loader; expire-after-write caches use it, so every miss calls the
 * inherited load.
 */
package com.evdevik.common.component.cache.local.impl.guava.ext;

import com.evdevik.common.component.cache.local.CacheConfig;

public class DefaultGuavaCacheLoader<K, V> extends AbstractGuavaCacheLoader<K, V> {


    public DefaultGuavaCacheLoader(CacheConfig<K, V> config) {
        super(config);
    }

}
