/*
 * Connection settings shared by every bucket: endpoint, access id and key, and zone. OssConfig
 * extends this class and includes all four fields in its equality, so changing any of them counts
 * as a changed config.
 */
package com.evdevik.common.file.service.config;

/**
 * 对象存储基础配置：访问地址、密钥与区域
 */
public class OssBaseConfig {

    private String endpoint;

    private String accessId;

    private String accessKey;

    private String zone;

    public String getEndpoint() {
        return this.endpoint;
    }

    public String getAccessId() {
        return this.accessId;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public String getZone() {
        return this.zone;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
