package com.welsatro.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.cache.RedisCacheManagerBuilderCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Gives each cache the TTL that its @CacheTTL names; CacheApiResources is written by 007 as this
     * application compiles.
     */
    @Bean
    public RedisCacheManagerBuilderCustomizer cacheTtlCustomizer(CacheApiResources cacheApiResources) {
        return cacheApiResources::setCacheConfiguration;
    }
}
