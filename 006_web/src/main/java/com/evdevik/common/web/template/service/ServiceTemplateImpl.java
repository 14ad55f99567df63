package com.evdevik.common.web.template.service;

/**
 * 服务模板；ClientTemplateImpl 的日志以此类命名
 */
public class ServiceTemplateImpl {
}
