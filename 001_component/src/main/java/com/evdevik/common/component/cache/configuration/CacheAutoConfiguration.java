/*
 * Spring configuration that wires the cache layer. It binds cache.redis.* onto RedisProperties and
 * registers the Redis client, its RedisWrapper and the local cache component. Injection ties them
 * together: RedisWrapper receives the properties and builds its pool when created, and
 * RedisCacheClient receives the wrapper.
 */
package com.evdevik.common.component.cache.configuration;

import com.evdevik.common.component.cache.distributed.redis.RedisCache;
import com.evdevik.common.component.cache.distributed.redis.RedisCacheClient;
import com.evdevik.common.component.cache.distributed.redis.wrapper.RedisWrapper;
import com.evdevik.common.component.cache.local.LocalCacheComponent;
import com.evdevik.common.component.cache.local.impl.LocalCacheComponentImpl;
import com.evdevik.common.model.cache.RedisProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
@ComponentScan (basePackages = "com.evdevik.common.component.cache")
public class CacheAutoConfiguration {

    // Each property under cache.redis is bound onto the returned instance after construction.
    @Bean
    @ConfigurationProperties (prefix = "cache.redis")
    RedisProperties initRedisConf() {
        return new RedisProperties();
    }

    // Integer.MIN_VALUE is the highest precedence, so this bean sorts first when RedisCache beans
    // are injected as an ordered list.
    @Bean
    @Order (Integer.MIN_VALUE)
    RedisCache initRedisCache() {
        return new RedisCacheClient();
    }

    @Bean
    RedisWrapper initWrapper() {
        return new RedisWrapper();
    }

    @Bean
    LocalCacheComponent initLocalCache() {
        return new LocalCacheComponentImpl();
    }
}
