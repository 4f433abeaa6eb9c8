/*
 * Hands Hibernate's second-level cache a Redisson region factory that runs on the Spring-managed
 * RedissonClient. The bean is registered only when the property that enables the second-level
 * cache is true.
 */
package com.welsatro.library.jpa.components;

import java.util.Map;

import org.hibernate.boot.registry.StandardServiceRegistry;
import org.redisson.api.RedissonClient;
import org.redisson.hibernate.RedissonRegionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBooleanProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBooleanProperty("spring.jpa.properties.hibernate.cache.use_second_level_cache")
public class AppRedissonRegionFactory extends RedissonRegionFactory {

    /**
     * Field injection by Spring; createRedissonClient returns this object as is, so Hibernate gets
     * exactly what was injected here.
     */
    @Autowired
    RedissonClient redissonClient;

    // Reuse the application's Redisson client instead of creating one from Hibernate properties
    @Override
    protected RedissonClient createRedissonClient(StandardServiceRegistry registry, Map properties) {
        return redissonClient;
    }
}
