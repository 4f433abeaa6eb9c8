/*
 * Registers the cache library after Redis auto-configuration, so a StringRedisTemplate exists for
 * the two imported aspects. It also binds the spring.cache properties, whose Redis key-prefix
 * settings both aspects read, and turns on Spring's annotation-driven caching.
 */
package com.welsatro.library.cache;

import com.welsatro.library.cache.aspect.CacheEvictAllAspect;
import com.welsatro.library.cache.aspect.CacheGetAllKeyAspect;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Import;

@AutoConfiguration(after = RedisAutoConfiguration.class)
@Import({CacheEvictAllAspect.class, CacheGetAllKeyAspect.class, AppCacheProperties.class})
@EnableConfigurationProperties({CacheProperties.class})
@EnableCaching
public class CacheAutoConfiguration {
}
