/*
 * Registers one OSSClientComponent bean, chosen by app.oss.type, and only when app.oss.endpoint
 * has text; with no endpoint the whole configuration is skipped and no bean exists. Each factory
 * method reads the endpoint and credentials from ConfigProperties, builds the vendor client, and
 * wraps it together with the same properties so the component can resolve its bucket later.
 */
package com.welsatro.library.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.obs.services.ObsClient;

import io.minio.MinioClient;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(ConfigProperties.class)
@AutoConfiguration
@ConditionalOnExpression("T(org.springframework.util.StringUtils).hasText('${app.oss.endpoint:}')")
public class OSSAutoConfiguration {
    /**
     * MinIO is the default, because this bean also applies when app.oss.type is unset. A value
     * other than minio, aliyun or huawei matches none of the three conditions, leaving no bean at
     * all.
     */
    @ConditionalOnProperty(name = "app.oss.type", havingValue = "minio", matchIfMissing = true)
    @Bean
    public OSSClientComponent minioClient(ConfigProperties appProperties) {
        String endpoint = appProperties.getEndpoint();
        String accessKey = appProperties.getAccessKey();
        String secretKey = appProperties.getSecretKey();

        MinioClient minioClient = MinioClient.builder()
                .endpoint(endpoint)
                .credentials(accessKey, secretKey)
                .build();

        return new MinioOSSComponent(appProperties, minioClient);
    }


    @ConditionalOnProperty(name = "app.oss.type", havingValue = "aliyun")
    @Bean
    public OSSClientComponent aliyunClient(ConfigProperties appProperties) {
        String endpoint = appProperties.getEndpoint();
        String accessKey = appProperties.getAccessKey();
        String secretKey = appProperties.getSecretKey();

        OSS ossClient = new OSSClientBuilder().build(endpoint, accessKey, secretKey);

        return new AliOSSComponent(appProperties, ossClient);
    }

    @ConditionalOnProperty(name = "app.oss.type", havingValue = "huawei")
    @Bean
    public OSSClientComponent huaweiClient(ConfigProperties appProperties) {
        String endpoint = appProperties.getEndpoint();
        String accessKey = appProperties.getAccessKey();
        String secretKey = appProperties.getSecretKey();

        // ObsClient takes the keys before the endpoint, unlike the Aliyun builder, which takes the
        // endpoint first.
        ObsClient ossClient = new ObsClient(accessKey, secretKey, endpoint);

        return new HuaweiOSSComponent(appProperties, ossClient);
    }
}
