/*
 * Picks a Ribbon server for development routing by Eureka app group. It first uses the caller's
 * group from the SkyWalking trace correlation "from.group", then falls back to this instance's
 * configured group, then to "stable". Each tier filters the reachable servers, and the first
 * server that matches is returned.
 */
package com.evdevik.common.web.configure;

import cn.hutool.core.collection.CollectionUtil;

import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.AbstractLoadBalancerRule;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.Server;
import com.netflix.niws.loadbalancer.DiscoveryEnabledServer;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 开发环境负载均衡规则
 */
public class DevLoadBalancerRule extends AbstractLoadBalancerRule {

    private static final Logger logger = LoggerFactory.getLogger(DevLoadBalancerRule.class);

    /**
     * choose calls appGroup.equals, so this value must be injected before any routing happens.
     */
    @Value("${eureka.instance.app-group-name}")
    String appGroup;

    /**
     * No client config is read; the rule's only setting is the injected group.
     */
    @Override
    public void initWithNiwsConfig(IClientConfig iClientConfig) {

    }

    private final String STABLE_GROUP = "stable";

    private final String FROM_GROUP = "from.group";

    /**
     * 开发环境规则选择：优先转发到发起方所属group的实例，
     *               如不存在，则选择本地group的实例，再不存在则选择stable group的实例，
     *               都不存在时返回null。
     */
    @Override
    public Server choose(Object key) {
        ILoadBalancer loadBalancer = getLoadBalancer();
        List<Server> allServers = loadBalancer.getReachableServers();
        // With no reachable servers there is no route, so the method returns null.
        if(CollectionUtil.isEmpty(allServers)){
            return null;
        }

        List<Server> serverList = null;

        //优先按群发起方
        Optional<String> fromGroupOpt = TraceContext.getCorrelation(FROM_GROUP);

        // A blank correlation value counts as absent, so selection falls through to the local
        // group.
        if(fromGroupOpt.isPresent() && StringUtils.isNotEmpty(fromGroupOpt.get())){
            // Each server is cast to DiscoveryEnabledServer, so every reachable server must come
            // from Eureka discovery.
            serverList = allServers.stream().filter(s-> fromGroupOpt.get().equals(((DiscoveryEnabledServer)s).getInstanceInfo().getAppGroupName())).collect(Collectors.toList());
        }
        if(CollectionUtil.isEmpty(serverList)){
            serverList = allServers.stream().filter(s-> appGroup.equals(((DiscoveryEnabledServer)s).getInstanceInfo().getAppGroupName())).collect(Collectors.toList());
        }

        if(CollectionUtil.isEmpty(serverList)){
            // Unlike the first two tiers, this match ignores case, so "Stable" also matches.
            serverList = allServers.stream().filter(s-> STABLE_GROUP.equalsIgnoreCase(((DiscoveryEnabledServer)s).getInstanceInfo().getAppGroupName())).collect(Collectors.toList());
        }

        Server server = null;
        if(CollectionUtil.isNotEmpty(serverList)){
            // There is no rotation: if group "a" has two instances, every call routes to the first
            // one in the list.
            server = serverList.get(0);
        }
        logger.info("appGroup:{}, fromGroup:{}, route server:{}, allServers:{}",appGroup,fromGroupOpt, server == null ? "null" : server.getMetaInfo().getInstanceId(), allServers);

        return server;
    }
}
