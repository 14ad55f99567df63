/*
 * Tests that DevLoadBalancerRule is registered when profile.env is dev or unset and absent when it
 * is prod, and how choose picks among Eureka servers by app group. Each choose call starts a fresh
 * context whose own group is OWN, loads the given servers into a new BaseLoadBalancer and mocks
 * the SkyWalking correlation from.group as the caller's group. The cases give the preference: a
 * server in the caller's group, then the own group, then group stable, else null.
 */
package com.evdevik.common.web.configure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mockStatic;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.Server;
import com.netflix.niws.loadbalancer.DiscoveryEnabledServer;

import java.util.Arrays;
import java.util.Optional;

import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;

class DevLoadBalancerRuleTest {

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(App.class).withPropertyValues("eureka.instance.app-group-name=OWN");

    private static DiscoveryEnabledServer server(String id, String group) {
        InstanceInfo info = InstanceInfo.Builder.newBuilder().setAppName("svc").setInstanceId(id)
                .setHostName(id).setIPAddr("127.0.0.1").setPort(8080).setAppGroupName(group).build();
        return new DiscoveryEnabledServer(info, false);
    }

    private Server choose(String fromGroup, Server... servers) {
        // A one-element array because the lambda given to run cannot assign a local variable; it
        // stays null if the rule picks nothing.
        Server[] chosen = new Server[1];
        runner.run(context -> {
            DevLoadBalancerRule rule = context.getBean(DevLoadBalancerRule.class);
            BaseLoadBalancer loadBalancer = new BaseLoadBalancer();
            loadBalancer.addServers(Arrays.asList(servers));
            rule.setLoadBalancer(loadBalancer);
            // Mockito's static mock applies only inside this block and on the current thread, so
            // choose must run here for the mocked from.group lookup to be seen.
            try (MockedStatic<TraceContext> trace = mockStatic(TraceContext.class)) {
                trace.when(() -> TraceContext.getCorrelation("from.group")).thenReturn(Optional.ofNullable(fromGroup));
                chosen[0] = rule.choose(null);
            }
        });
        return chosen[0];
    }

    @Test
    void registeredForDevOrUnsetProfile() {
        runner.run(context -> assertThat(context).hasSingleBean(DevLoadBalancerRule.class));
        runner.withPropertyValues("profile.env=dev").run(context -> assertThat(context).hasSingleBean(DevLoadBalancerRule.class));
        runner.withPropertyValues("profile.env=prod").run(context -> assertThat(context).doesNotHaveBean(DevLoadBalancerRule.class));
    }

    @Test
    void routesByGroup() {
        DiscoveryEnabledServer other = server("other-1", "other");
        DiscoveryEnabledServer own1 = server("own-1", "OWN");
        DiscoveryEnabledServer own2 = server("own-2", "OWN");
        DiscoveryEnabledServer stable = server("stable-1", "stable");
        DiscoveryEnabledServer caller = server("caller-1", "CALLER");

        assertSame(own1, choose(null, other, own1, own2, stable));
        // An empty from.group is treated like a missing one.
        assertSame(own1, choose("", other, own1, own2, stable));
        assertSame(stable, choose(null, other, stable, caller));
        assertNull(choose(null, other, caller));
        // no reachable server at all
        assertNull(choose(null));

        assertSame(caller, choose("CALLER", own1, stable, caller));
        // A caller group with no server falls back to the own group, ahead of stable.
        assertSame(own1, choose("NOBODY", stable, own1, caller));
    }
}
