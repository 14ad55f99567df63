/*
 * Cache contract keyed by strings: store objects with expiry, read them by class, delete, test
 * presence, lock and unlock.
 */
package com.evdevik.common.component.cache;

public interface DistributedCache {

    boolean put (String key, Object value, int expire);

    <T> T get (String key, Class<T> clazz);

    boolean delete (String key);

    boolean lock (String key);

    boolean lock (String key, int expire);

    boolean unlock (String key);

    boolean containsKey (String key);
}
