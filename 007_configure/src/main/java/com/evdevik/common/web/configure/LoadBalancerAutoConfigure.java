/*
 * Registers DevLoadBalancerRule as a Spring bean when profile.env is "dev" or unset; any other
 * value leaves the rule out.
 */
package com.evdevik.common.web.configure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LoadBalancerAutoConfigure {
    private static final Logger logger = LoggerFactory.getLogger(LoadBalancerAutoConfigure.class);


    @Bean
    @ConditionalOnProperty(name = "profile.env",havingValue = "dev",matchIfMissing = true)
    DevLoadBalancerRule customLoadBalancer() {
        logger.info("DevLoadBalancerRule init");
        // Creating the rule as a bean is what lets Spring inject appGroup into it.
        return new DevLoadBalancerRule();
    }
}
