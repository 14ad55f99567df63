/*
 * Reacts to later changes of the same Apollo keys that FileFactoryAutoConfigure reads. A new
 * bucket list goes to FileFactory.refresh, and a new switch value is pushed into every service
 * already held in the factory's map.
 */
package com.evdevik.common.file.service.config.auto;

import com.evdevik.common.file.service.config.OssConfig;
import com.evdevik.common.file.service.service.FileFactory;
import com.evdevik.common.file.service.service.FileService;
import com.ctrip.framework.apollo.spring.annotation.ApolloJsonValue;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.CollectionUtils;

@Configuration
@ConditionalOnClass({FileFactory.class, FileFactoryAutoConfigure.class})
public class FileFactoryRefreshConfigure {

    @Autowired
    private FileFactory fileFactory;

    @ApolloJsonValue("${TD.file.qing.list:[]}")
    public void setConfigList(List<OssConfig> configList) {
        // refresh ignores an empty list, so clearing the setting leaves existing services in
        // place, and services built by refresh get no switch value.
        fileFactory.refresh(configList);
    }

    @Value("${TD.file.service.switch:1}")
    public void setSwitch(String ossSwitch) {
        // An empty map means nothing to update; the value is not kept, so services that refresh
        // builds later do not receive it.
        if (CollectionUtils.isEmpty(fileFactory.getServiceMap())){
            return;
        }
        for(Map.Entry<String, FileService> entry : fileFactory.getServiceMap().entrySet()){
            FileService fileService = entry.getValue();
            fileService.setSwitch(ossSwitch);
        }
    }

}
