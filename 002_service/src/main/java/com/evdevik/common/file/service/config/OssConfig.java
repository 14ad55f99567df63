/*
 * Settings for one bucket on top of the shared connection settings: store type, replacement domain
 * for signed links, and backup bucket. equals and hashCode compare all eight fields, inherited
 * ones included, so a change to any single field, credentials too, makes two configs unequal.
 */
package com.evdevik.common.file.service.config;

import java.util.Objects;

/**
 * 单个桶的配置；FileFactory 以 equals 判断配置是否变化
 */
public class OssConfig extends OssBaseConfig {

    private String bucket;

    /**
     * qingyun 或 aliyun
     */
    private String type;

    /**
     * 替换签名链接中协议、域名与端口的地址
     */
    private String replaceDomain;

    /**
     * 备用桶
     */
    private String backupBucket;

    public String getBucket() {
        return this.bucket;
    }

    public String getType() {
        return this.type;
    }

    public String getReplaceDomain() {
        return this.replaceDomain;
    }

    public String getBackupBucket() {
        return this.backupBucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReplaceDomain(String replaceDomain) {
        this.replaceDomain = replaceDomain;
    }

    public void setBackupBucket(String backupBucket) {
        this.backupBucket = backupBucket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain OssConfig, and
        // the reverse holds too.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OssConfig that = (OssConfig) o;
        // The inherited fields are private to the base class, so they are compared through its
        // getters.
        return Objects.equals(getEndpoint(), that.getEndpoint())
                && Objects.equals(getAccessId(), that.getAccessId())
                && Objects.equals(getAccessKey(), that.getAccessKey())
                && Objects.equals(getZone(), that.getZone())
                && Objects.equals(bucket, that.bucket)
                && Objects.equals(type, that.type)
                && Objects.equals(replaceDomain, that.replaceDomain)
                && Objects.equals(backupBucket, that.backupBucket);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields as equals, so equal configs always get equal hashes; the
        // fields are mutable, so changing one also changes the hash.
        return Objects.hash(getEndpoint(), getAccessId(), getAccessKey(), getZone(),
                bucket, type, replaceDomain, backupBucket);
    }
}
