/*
 * Runs a fixed sequence of calls once the Spring context is ready, using the injected local cache,
 * Redis cache, file factory and load-balancer rule plus a new ClientTemplateImpl, then exits. The
 * steps run in order inside run and share only the injected beans.
 */
package com.evdevik.common.example;

import com.evdevik.common.component.cache.LocalCache;
import com.evdevik.common.component.cache.distributed.redis.RedisCache;
import com.evdevik.common.component.cache.local.CacheConfig;
import com.evdevik.common.component.cache.local.LocalCacheComponent;
import com.evdevik.common.file.service.service.FileFactory;
import com.evdevik.common.file.service.service.FileService;
import com.evdevik.common.model.enums.ExpireType;
import com.evdevik.common.web.configure.DevLoadBalancerRule;
import com.evdevik.common.web.model.BaseResult;
import com.evdevik.common.web.template.client.ClientCallback;
import com.evdevik.common.web.template.client.ClientTemplateImpl;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.niws.loadbalancer.DiscoveryEnabledServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A service using the library: one call through each part, each result on its own line.
 */
@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {

    @Autowired
    private LocalCacheComponent localCacheComponent;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private FileFactory fileFactory;

    @Autowired
    private DevLoadBalancerRule loadBalancerRule;

    public static void main(String[] args) {
        // SpringApplication.run returns after CommandLineRunners such as this one have finished;
        // exit then closes the context and gives its exit code, and System.exit ends the JVM even
        // if non-daemon threads remain.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Override
    public void run(String... args) {
        // Cache greetings uses EXPIRE_AFTER_WRITE with exipre 1 in MINUTES and holds at most 100
        // entries; its dataLoader maps a key such as world to hello world.
        LocalCache<String, String> greetings = localCacheComponent.initCache(CacheConfig.<String, String>builder()
                .cacheName("greetings").expireType(ExpireType.EXPIRE_AFTER_WRITE).exipre(1)
                .expireTimeUnit(TimeUnit.MINUTES).cacheMaxSize(100).dataLoader(name -> "hello " + name).build());
        System.out.println("local cache get: " + greetings.get("world"));

        redisCache.put("greeting", "hello redis", 60);
        System.out.println("redis get: " + redisCache.get("greeting", String.class));
        System.out.println("redis lock: " + redisCache.lock("example-lock", 10));
        // The lock result is only printed, and unlock is called either way.
        redisCache.unlock("example-lock");
        System.out.println("redis perTimesCount: " + redisCache.perTimesCount("example-counter", 60));

        for (String bucket : List.of("q-files", "a-files")) {
            FileService files = fileFactory.getService(bucket);
            byte[] content = ("hello " + bucket).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count of the content, 13 for hello q-files and for
            // hello a-files, and matches what the stream yields.
            files.putObject("text/plain", new ByteArrayInputStream(content), "example.txt", (long) content.length);
            System.out.println(bucket + " read back: " + files.getObjectContent("example.txt").trim());
            System.out.println(bucket + " signed url: " + files.getAccessUrl("example.txt", null));
        }

        // A new ClientTemplateImpl, not a bean, runs a callback whose service always succeeds with
        // data pong and whose check does nothing.
        BaseResult<String> result = new ClientTemplateImpl().execute(new ClientCallback<String>() {
            @Override
            public BaseResult<String> executeService() {
                BaseResult<String> done = new BaseResult<>();
                done.setSuccess(true);
                done.setData("pong");
                return done;
            }

            @Override
            public void check() {
            }
        });
        System.out.println("client call: " + result);

        // The injected rule gets a fresh balancer with one STABLE and one EXAMPLE server, so the
        // printed choice depends on this service's own app group, as in DevLoadBalancerRuleTest.
        BaseLoadBalancer loadBalancer = new BaseLoadBalancer();
        loadBalancer.addServers(List.of(server("stable-1", "STABLE"), server("example-1", "EXAMPLE")));
        loadBalancerRule.setLoadBalancer(loadBalancer);
        System.out.println("load balancer chose: " + loadBalancerRule.choose(null));
    }

    private static DiscoveryEnabledServer server(String host, String group) {
        return new DiscoveryEnabledServer(InstanceInfo.Builder.newBuilder().setAppName("orders")
                .setHostName(host).setIPAddr("127.0.0.1").setPort(8080).setAppGroupName(group).build(), false);
    }
}
