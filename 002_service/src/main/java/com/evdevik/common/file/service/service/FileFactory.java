/*
 * Keeps one FileService per bucket name and builds them from OssConfig entries. init and refresh
 * first copy endpoint, access id, access key and zone from the matching base config into each
 * entry, then create a FileServiceImpl for type "qingyun" and an AliFileServiceImpl for any other
 * type. An entry whose bucket already maps to a service with an equal config is skipped, so a
 * repeated refresh with unchanged settings keeps the existing instances. The map is concurrent so
 * getService lookups can run while a refresh replaces entries.
 */
package com.evdevik.common.file.service.service;

import com.evdevik.common.file.service.config.OssBaseConfig;
import com.evdevik.common.file.service.config.OssConfig;
import com.evdevik.common.file.service.service.impl.AliFileServiceImpl;
import com.evdevik.common.file.service.service.impl.FileServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.CollectionUtils;

public class FileFactory {


    private static final String QCLOUD = "qingyun";

    private Map<String,FileService> serviceMap = new ConcurrentHashMap<>();

    private  OssBaseConfig aliBaseConfig;

    private OssBaseConfig qingBaseConfig;



    /**
     * Returns null both when nothing has been built yet and when the bucket is unknown, so callers
     * need a null check.
     */
    public FileService getService(String bucket){
        if(CollectionUtils.isEmpty(serviceMap)){
            return null;
        }
        if(serviceMap.containsKey(bucket)){
            return serviceMap.get(bucket);
        }
        return null;
    }


    public void refresh(List<OssConfig> bucketConfigs) {
        if(CollectionUtils.isEmpty(bucketConfigs)){
            return;
        }
        // A null switch means newly built services are left without a switch value.
        init(bucketConfigs, null);
    }

    public void init(List<OssConfig> bucketConfigs, String ossSwitch) {
        if(CollectionUtils.isEmpty(bucketConfigs)){
            return;
        }
        // preProcess runs first so the comparison below sees each entry with its base fields
        // already filled in.
        preProcess(bucketConfigs);
        for(OssConfig ossConfig: bucketConfigs){
            // 原有的接口
            FileService existingService = serviceMap.get(ossConfig.getBucket());
            if(null != existingService && serviceMap.containsKey(ossConfig.getBucket())
                    && Objects.equals(ossConfig, existingService.getConifg())) {
                // 已存在，并且配置一直则跳过
                continue;
            }

            FileService fileService = null;
            if(QCLOUD.equals(ossConfig.getType())) {
                // 初始化一套新的service，旧service由于引用原因，一时半会不会被破坏。
                fileService = new FileServiceImpl(ossConfig, this);
            } else {
                fileService = new AliFileServiceImpl(ossConfig);
            }
            if(null != ossSwitch) {
                fileService.setSwitch(ossSwitch);
            }
            // put replaces any older service for the bucket; buckets missing from a new list are
            // never removed from the map.
            serviceMap.put(ossConfig.getBucket(), fileService);
        }
    }

    private void preProcess(List<OssConfig> bucketConfigs) {
        for(OssConfig ossConfig: bucketConfigs){
            // Any type other than "qingyun", including an unknown one, takes the aliyun base
            // config; a null type throws NullPointerException here.
            OssBaseConfig baseConfig = ossConfig.getType().equals(QCLOUD) ? qingBaseConfig : aliBaseConfig;
            ossConfig.setEndpoint(baseConfig.getEndpoint());
            ossConfig.setAccessId(baseConfig.getAccessId());
            ossConfig.setAccessKey(baseConfig.getAccessKey());
            ossConfig.setZone(baseConfig.getZone());
        }
    }

    public Map<String, FileService> getServiceMap() {
        return serviceMap;
    }

    public FileFactory(OssBaseConfig aliBaseConfig, OssBaseConfig qingBaseConfig) {
        this.aliBaseConfig = aliBaseConfig;
        this.qingBaseConfig = qingBaseConfig;
    }
}
