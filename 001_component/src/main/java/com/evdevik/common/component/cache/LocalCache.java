/*
 * Typed key-value cache with single get and put, plus bulk reads of keys, values or all entries as
 * Guava immutable collections.
 */
package com.evdevik.common.component.cache;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public interface LocalCache<K, V> {

    V get(K key);

    boolean put(K key, V v);

    ImmutableSet<K> getKeys();

    ImmutableList<V> getValues();

    ImmutableMap<K, V> getAll();
}
