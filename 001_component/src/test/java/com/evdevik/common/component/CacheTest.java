/*
 * Integration tests for the cache component, run in a Spring Boot context against a Redis server
 * on the local machine. They cover four areas: every serializer round-trip, one local cache per
 * expiry type, Redis put/get/delete, and Redis locks with a sliding-window counter. Redis keys are
 * stored under the spring.application.name value plus a dot, so the raw Jedis checks read keys
 * with the "cachetest." prefix. Redis state outlives a run, so tests that rely on a fresh key
 * first delete or unlock it.
 */
package com.evdevik.common.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevik.common.component.cache.LocalCache;
import com.evdevik.common.component.cache.distributed.redis.RedisCache;
import com.evdevik.common.component.cache.distributed.redis.wrapper.RedisWrapper;
import com.evdevik.common.component.cache.local.CacheConfig;
import com.evdevik.common.component.cache.local.LocalCacheComponent;
import com.evdevik.common.component.serialize.SerializeApi;
import com.evdevik.common.component.serialize.SerializeApiFactory;
import com.evdevik.common.model.enums.ExpireType;
import com.evdevik.common.model.enums.SerializeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;

/**
 * Only host and port are bound under cache.redis, and the application name here is the prefix that
 * the raw key checks expect.
 */
@SpringBootTest(classes = CacheTest.App.class, properties = {
        "cache.redis.host=127.0.0.1", "cache.redis.port=6379", "spring.application.name=cachetest"})
class CacheTest {

    // An empty configuration class, so auto-configuration alone supplies the cache beans that the
    // fields below inject.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    // Serializable so the Java serializer can handle it; public fields and the implicit no-arg
    // constructor let every serializer rebuild it.
    public static class Item implements Serializable {
        public String name;
        public int count;
    }

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private LocalCacheComponent localCacheComponent;

    @Autowired
    private RedisWrapper redisWrapper;

    private static Item item(String name, int count) {
        Item item = new Item();
        item.name = name;
        item.count = count;
        return item;
    }

    @Test
    void serializersRoundTrip() throws Exception {
        // Each serializer must give back an equal item, and serializing null must give null;
        // type.name() labels which serializer failed.
        for (SerializeType type : SerializeType.values()) {
            SerializeApi api = SerializeApiFactory.get(type);
            Item back = api.deserialize(api.serialize(item("pen", 3)), Item.class);
            assertEquals("pen", back.name, type.name());
            assertEquals(3, back.count, type.name());
            assertNull(api.serialize(null));
        }
    }

    @Test
    void localCacheExpiryKinds() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Each expiry type gets its own cache name, so no two iterations share a cache. The loader
        // appends a counter shared by all iterations, so every load yields a new value: the first
        // load of "k" gives "k1" and its reload gives "k2".
        for (ExpireType type : ExpireType.values()) {
            CacheConfig<String, String> config = CacheConfig.<String, String>builder().cacheName("c-" + type)
                    .expireType(type).exipre(500).expireTimeUnit(TimeUnit.MILLISECONDS).cacheMaxSize(10)
                    .dataLoader(key -> key + loads.incrementAndGet()).build();
            LocalCache<String, String> cache = localCacheComponent.initCache(config);
            // The lookup config carries only the name, so getCache finds caches by name alone; a
            // second initCache with the same config returns the existing cache and creates no new
            // one.
            assertSame(cache, localCacheComponent.getCache(CacheConfig.<String, String>builder().cacheName("c-" + type).build()));
            assertSame(cache, localCacheComponent.initCache(config));

            // The first get calls the loader; the repeated get inside the 500 ms expiry must
            // return the same value and must not load again.
            String first = cache.get("k");
            assertEquals(first, cache.get("k"), type.name());
            assertTrue(cache.put("p", "v"));
            assertEquals("v", cache.get("p"));
            // Two keys exist at this point: "k", which was loaded, and "p", which was put.
            assertEquals(2, cache.getKeys().size());
            assertTrue(cache.getValues().contains(first));
            assertEquals("v", cache.getAll().get("p"));

            // 600 ms passes the 500 ms expiry. The loop then allows up to 50 more reads 20 ms
            // apart, about one more second, for an expiry type that keeps returning the old value
            // for a while after expiry.
            Thread.sleep(600);
            String reloaded = cache.get("k");
            for (int i = 0; i < 50 && reloaded.equals(first); i++) {
                Thread.sleep(20);
                reloaded = cache.get("k");
            }
            assertTrue(!reloaded.equals(first), type.name() + " still serves " + first);
        }
    }

    @Test
    void redisPutGetDelete() {
        // put reports success; 60 is the expiry argument passed through to Redis.
        assertTrue(redisCache.put("item", item("cup", 2), 60));
        Item back = redisCache.get("item", Item.class);
        assertEquals("cup", back.name);
        assertEquals(2, back.count);
        // A raw client checks that the stored key has the application-name prefix.
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            assertTrue(jedis.exists("cachetest.item"));
        }
        assertTrue(redisCache.containsKey("item"));
        // delete returns true only when a key was actually removed, so the second delete gives
        // false.
        assertTrue(redisCache.delete("item"));
        assertFalse(redisCache.delete("item"));
        assertFalse(redisCache.containsKey("item"));
        assertNull(redisCache.get("item", Item.class));
    }

    @Test
    void putOfUnserializableValueStoresNothing() {
        // A plain Object is not Serializable, so put returns false and stores no key.
        assertFalse(redisCache.put("plain", new Object(), 60));
        assertFalse(redisCache.containsKey("plain"));
    }

    @Test
    void locks() throws Exception {
        // Clears a lock left by an earlier run so the first lock below succeeds.
        redisCache.unlock("lock-a");
        assertTrue(redisCache.lock("lock-a"));
        assertFalse(redisCache.lock("lock-a"));
        assertTrue(redisCache.unlock("lock-a"));
        assertTrue(redisCache.lock("lock-a"));
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // ttl is in seconds; the default expiry is 1800 s, and the lower bound of 1700 allows
            // for time passing between lock and ttl.
            long ttl = jedis.ttl("cachetest.lock-a");
            assertTrue(ttl > 1700 && ttl <= 1800, "default lock expiry is 30 minutes, got " + ttl + " s");
        }
        redisCache.unlock("lock-a");

        // With all but one of the pool's 20 connections in use, lock and unlock still work.
        List<Jedis> held = new ArrayList<>();
        try {
            // 19 connections are taken straight from the wrapper's pool; the finally block closes
            // them so later tests get the pool back.
            for (int i = 0; i < 19; i++) {
                held.add(redisWrapper.getJedis());
            }
            assertTrue(redisCache.lock("lock-c"));
            assertTrue(redisCache.unlock("lock-c"));
        } finally {
            held.forEach(Jedis::close);
        }

        // A 1 s expiry: a second lock fails while the key lives, and after 1.1 s the key has
        // expired so the lock succeeds again.
        assertTrue(redisCache.lock("lock-b", 1));
        assertFalse(redisCache.lock("lock-b", 1));
        Thread.sleep(1100);
        assertTrue(redisCache.lock("lock-b", 1));
    }

    @Test
    void slidingWindowCounter() throws Exception {
        // Deleting first resets the window; each call within the same 1 s returns the count
        // including itself (1, 2, 3), and after 1.1 s the earlier calls have left the window.
        redisCache.delete("counter");
        assertEquals(1L, redisCache.perTimesCount("counter", 1));
        assertEquals(2L, redisCache.perTimesCount("counter", 1));
        assertEquals(3L, redisCache.perTimesCount("counter", 1));
        Thread.sleep(1100);
        assertEquals(1L, redisCache.perTimesCount("counter", 1));

        // Another process's call of 2 s ago, scored by the wall clock in nanoseconds, is out of a 1 s window.
        redisCache.delete("counter");
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // The score is milliseconds times 1,000,000: a wall clock of 10,000 ms gives 8,000 ms
            // before, scored 8,000,000,000. The member is the same number as text, so it is
            // unique. The expected count of 1 means this entry was dropped from the 1 s window.
            long before = (System.currentTimeMillis() - 2000) * 1_000_000L;
            jedis.zadd("cachetest.counter", before, before + "");
        }
        assertEquals(1L, redisCache.perTimesCount("counter", 1));
    }
}
