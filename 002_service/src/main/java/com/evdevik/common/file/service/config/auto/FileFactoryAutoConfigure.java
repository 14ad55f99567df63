/*
 * Builds the shared FileFactory bean from Apollo JSON settings: a list of per-bucket OssConfig
 * entries, two base configs that supply endpoint, credentials and zone, and a switch string. The
 * factory is built from both base configs and then filled through init, which also hands the
 * switch to each service it creates.
 */
package com.evdevik.common.file.service.config.auto;

import com.evdevik.common.file.service.config.OssBaseConfig;
import com.evdevik.common.file.service.config.OssConfig;
import com.evdevik.common.file.service.service.FileFactory;
import com.ctrip.framework.apollo.spring.annotation.ApolloJsonValue;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({FileFactory.class, OssConfig.class, OssBaseConfig.class})
public class FileFactoryAutoConfigure {

    @ApolloJsonValue("${TD.file.qing.list:[]}")
    private List<OssConfig>  ossConfigs;

    @ApolloJsonValue("${TD.file.aliyun.config:}")
    private OssBaseConfig aliyunConfig;

    @ApolloJsonValue("${TD.file.qingyun.config:}")
    private OssBaseConfig qingyunConfig;

    @Value("${TD.file.service.switch:1}")
    private String ossSwitch;

    @Bean ("fileFactory")
    FileFactory fileFactory(){
        if (!preCheck()){
            return null;
        }
        FileFactory fileFactory = new FileFactory(aliyunConfig, qingyunConfig);
        fileFactory.init(ossConfigs, ossSwitch);
        return fileFactory;
    }

    boolean preCheck(){
        // Both base configs are needed because FileFactory.preProcess copies fields from one of
        // them for every entry, chosen by type.
        if (aliyunConfig == null || qingyunConfig == null){
            return false;
        }
        return true;
    }
}
