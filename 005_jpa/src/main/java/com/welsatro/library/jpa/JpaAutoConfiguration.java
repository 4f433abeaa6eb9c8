/*
 * Spring Boot auto-configuration, ordered after the Redis auto-configuration, that imports the
 * Blaze-Persistence setup and AppRedissonRegionFactory and then adjusts Hibernate properties. The
 * second-level cache uses that region factory when its bean exists and is switched off otherwise.
 * JSON columns are read and written through the application's Jackson ObjectMapper.
 */
package com.welsatro.library.jpa;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welsatro.library.jpa.components.AppRedissonRegionFactory;
import com.welsatro.library.jpa.configs.BlazePersistenceConfiguration;

import org.hibernate.type.format.jackson.JacksonJsonFormatMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@AutoConfiguration(after = {
        RedisAutoConfiguration.class
})
@Import({
        BlazePersistenceConfiguration.class,
        AppRedissonRegionFactory.class
})
public class JpaAutoConfiguration {

    // The region factory is injected as optional, so a context without that bean still starts. The
    // lambda runs when Spring Boot builds the Hibernate properties.
    @Bean
    public HibernatePropertiesCustomizer setRegionFactory(@Autowired(required = false) AppRedissonRegionFactory appRedissonRegionFactory,
            ObjectMapper objectMapper) {
        return hibernateProperties -> {
            if (appRedissonRegionFactory != null) {
                hibernateProperties.put("hibernate.cache.region.factory_class", appRedissonRegionFactory);
            } else {
                hibernateProperties.put("hibernate.cache.use_second_level_cache", false);
            }
            if (objectMapper != null) {
                hibernateProperties.put("hibernate.type.json_format_mapper", new JacksonJsonFormatMapper(objectMapper));
            }
        };
    }

}
