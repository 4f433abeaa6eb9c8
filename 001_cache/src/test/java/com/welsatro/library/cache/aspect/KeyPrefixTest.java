/*
 * Runs the two cache aspects against a live Redis and checks which keys they find and remove under
 * a key prefix. The connection is opened once for the class. Every key starting with keytest is
 * cleared before each test and after the last one, so each test starts from the same five keys.
 * JUnit builds a new instance for each test, so the CacheProperties field is fresh and turning the
 * prefix off in one test does not reach the other.
 */
package com.welsatro.library.cache.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The key rules of findKeys and deleteKeys, on the Redis at 127.0.0.1:6379.
 */
class KeyPrefixTest {
    static LettuceConnectionFactory factory;
    static StringRedisTemplate redis;
    final CacheProperties properties = new CacheProperties();

    @BeforeAll
    static void connect() {
        factory = new LettuceConnectionFactory("127.0.0.1", 6379);
        factory.afterPropertiesSet();
        factory.start();
        redis = new StringRedisTemplate(factory);
    }

    @AfterAll
    static void close() {
        redis.delete(redis.keys("keytest*"));
        factory.destroy();
    }

    @BeforeEach
    void fill() {
        redis.delete(redis.keys("keytest*"));
        // keytestusers::3 starts with keytest but lacks the colon, so it shows that cache users
        // under prefix keytest: does not pick it up.
        for (String key : new String[]{"keytest:users::1", "keytest:users::2", "keytest:users::12", "keytest:roles::1", "keytestusers::3"}) {
            redis.opsForValue().set(key, "v");
        }
        properties.getRedis().setKeyPrefix("keytest:");
    }

    @Test
    void findKeysStripsPrefixAndCacheName() {
        CacheGetAllKeyAspect aspect = new CacheGetAllKeyAspect(properties, redis);
        assertEquals(Set.of("1", "2", "12"), aspect.findKeys("users", null));
        // The pattern applies only to the part after ::, so 1* matches 1 and 12 but not 2.
        assertEquals(Set.of("1", "12"), aspect.findKeys("users", "1*"));
        assertEquals(Set.of(), aspect.findKeys("nothing", ""));

        properties.getRedis().setUseKeyPrefix(false);
        assertEquals(Set.of(), aspect.findKeys("users", null));
        assertEquals(Set.of("1"), aspect.findKeys("keytest:roles", null));
    }

    @Test
    void deleteKeysHonoursPrefix() {
        CacheEvictAllAspect aspect = new CacheEvictAllAspect(redis, properties);
        // A concrete key removes only that entry, so keytest:users::12 survives deleting 1.
        aspect.deleteKeys("users", "1");
        assertEquals(Set.of("keytest:users::2", "keytest:users::12", "keytest:roles::1", "keytestusers::3"), redis.keys("keytest*"));
        // An empty key clears the whole users cache, yet keytestusers::3 stays.
        aspect.deleteKeys("users", "");
        assertEquals(Set.of("keytest:roles::1", "keytestusers::3"), redis.keys("keytest*"));

        properties.getRedis().setUseKeyPrefix(false);
        // With the prefix off, roles names no stored key, so both keys remain until the full name
        // keytest:roles is given.
        aspect.deleteKeys("roles", null);
        assertEquals(2, redis.keys("keytest*").size());
        aspect.deleteKeys("keytest:roles", null);
        assertEquals(Set.of("keytestusers::3"), redis.keys("keytest*"));
    }
}
