/*
 * Keeps each instance's worker id in Redis under a shared prefix with a ten-minute expiry. It
 * reads those ids back and lists the instance keys now stored, so WorkerIdComponent can see which
 * ids are taken. Keys are written as plain strings and values as JSON, through a RedisTemplate
 * built here instead of one taken from the context.
 */
package com.welsatro.library.snowflakid.components;

import static com.welsatro.library.snowflakid.configs.Constant.Type;
import static com.welsatro.library.snowflakid.configs.Constant.TypeDef;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.stereotype.Component;

/**
 * 雪花 worker id 缓存
 */
@Component
@ConditionalOnProperty(name = Type, havingValue = TypeDef, matchIfMissing = true)
public class WorkerIdCache {
    private final RedisTemplate<String, Integer> redisTemplate;
    private final String keyPrefix;

    public WorkerIdCache(RedisConnectionFactory connectionFactory, CacheProperties cacheProperties) {
        this.redisTemplate = new RedisTemplate<>();
        this.redisTemplate.setConnectionFactory(connectionFactory);
        this.redisTemplate.setKeySerializer(new StringRedisSerializer());
        this.redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        this.redisTemplate.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        this.redisTemplate.setHashValueSerializer(new GenericJackson2JsonRedisSerializer());
        // The template is built by hand, not by Spring, so it must be initialised here before any
        // call uses it.
        this.redisTemplate.afterPropertiesSet();

        // For a cache prefix of "app:", an instance key "k" is stored as "app:worker_id::k".
        keyPrefix = cacheProperties.getRedis().getKeyPrefix() + "worker_id::";
    }

    public Integer getWorkerId(String key) {
        try {
            // Any Redis or deserialisation failure gives null, which WorkerIdComponent treats the
            // same as no id stored.
            return redisTemplate.opsForValue().get(keyPrefix + key);
        } catch (Exception e) {
            return null;
        }
    }

    public Integer putWorkerId(String key, int workerId) {
        // Each write resets the expiry to ten minutes, so an id stays reserved only while its
        // owner keeps rewriting it.
        redisTemplate.opsForValue().set(
                keyPrefix + key,
                workerId,
                Duration.ofMinutes(10));
        return workerId;
    }

    public Set<String> getAllWorkerKeys() {
        // Matches every stored worker key by pattern, then strips the prefix so the results can be
        // passed straight back to getWorkerId.
        var keys = redisTemplate.keys(keyPrefix+"*");
        if (keys.isEmpty()) {
            return new HashSet<>();
        }
        return keys.stream()
                .map(x -> x.replaceFirst(keyPrefix, ""))
                .collect(Collectors.toSet());
    }
}
