/*
 * Fixed logger names, passed to LoggerFactory.getLogger to get separate named loggers for Feign,
 * outbound-call and service-request logs.
 */
package com.evdevik.common.web.constants;

public class LoggerConstant {

    public static final String FEIGN_LOGGER = "FEIGN-LOGGER";
    /**
     * 调用外部服务日志 （请求时间，耗时，响应结果）
     */
    public static final String TRACE_CLIENT_LOGGER = "TRACE-CLIENT-LOGGER";
    /**
     * 微服务接口请求日志（请求时间，耗时，请求参数）
     */
    public static final String TRACE_SERVICE_LOGGER = "TRACE-SERVICE-LOGGER";
}
