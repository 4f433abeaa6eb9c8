/*
 * Holds the connection settings that OSSComponentsTest sets for the minio, aliyun and huawei types
 * alike. Spring's relaxed binding maps kebab-case keys such as access-key and secret-key onto
 * these camel-case fields. The type key itself is not bound here.
 */
package com.welsatro.library.oss;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binds app.oss.*; the provider is chosen by app.oss.type in OSSAutoConfiguration.
 */
@ConfigurationProperties(prefix = "app.oss")
public class ConfigProperties {
    private String endpoint;
    private String accessKey;
    private String secretKey;
    /**
     * The test gives each provider its own bucket, named bucket- plus the type.
     */
    private String bucket;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
