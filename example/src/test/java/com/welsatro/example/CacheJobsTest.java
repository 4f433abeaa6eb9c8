/*
 * Integration tests for CacheService against Redis. They read its entries directly through
 * StringRedisTemplate under keys of the form example:<cache>::<key>. They check the one-hour TTL
 * of enum lists, the TTL and reuse of per-user tokens, listing cached token users by pattern, and
 * eviction.
 */
package com.welsatro.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsatro.library.enums.model.EnumsModel;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class CacheJobsTest {
    @Autowired
    CacheService cacheService;

    @Autowired
    StringRedisTemplate redisTemplate;

    @BeforeEach
    void clean() {
        // Both caches are emptied before each test so entries and TTLs left by earlier runs cannot
        // affect the results.
        redisTemplate.delete(redisTemplate.keys("example:enums::*"));
        redisTemplate.delete(redisTemplate.keys("example:token::*"));
    }

    @Test
    void enumsAreCachedForAnHour() {
        List<EnumsModel> models = cacheService.findEnums("color");
        assertEquals(List.of(1, 2, 3), models.stream().map(EnumsModel::getValue).toList());
        assertEquals("绿色", models.get(1).getDesc());
        assertEquals("blue", models.get(2).getCode());
        long ttl = redisTemplate.getExpire("example:enums::color");
        // One hour is 3600 s; the lower bound of 3500 allows for the time since the entry was
        // written.
        assertTrue(ttl > 3500 && ttl <= 3600, "ttl " + ttl);
        // An unknown enum name gives an empty list, not an error.
        assertTrue(cacheService.findEnums("nothing").isEmpty());
    }

    @Test
    void tokensTakeTheTokenTimeOut() {
        String token = cacheService.token("alice");
        // The second call for the same user hits the cache, so the random UUID repeats.
        assertEquals(token, cacheService.token("alice"));
        assertNotEquals(token, cacheService.token("bob"));
        long ttl = redisTemplate.getExpire("example:token::alice");
        // The token TTL comes from isToken = true, not from an explicit value, and is at most 1800
        // s (30 minutes).
        assertTrue(ttl > 1700 && ttl <= 1800, "ttl " + ttl);
    }

    @Test
    void getAllKeysAndEvict() {
        cacheService.token("alice");
        cacheService.token("amy");
        cacheService.token("bob");
        cacheService.findEnums("color");
        cacheService.findEnums("other");
        // a* matches alice and amy; the results are user names, not whole Redis keys, and are
        // sorted because their order is not fixed.
        assertEquals(List.of("alice", "amy"), cacheService.tokenUsers("a*").stream().sorted().toList());
        // An empty pattern lists every cached token user.
        assertEquals(3, cacheService.tokenUsers("").size());

        cacheService.evictToken("alice");
        assertEquals(List.of("amy", "bob"), cacheService.tokenUsers("").stream().sorted().toList());

        cacheService.evictEnums();
        assertFalse(redisTemplate.hasKey("example:enums::color"));
        assertFalse(redisTemplate.hasKey("example:enums::other"));
        // evictEnums left both remaining tokens in place, and a null pattern lists them like an
        // empty one.
        assertEquals(2, cacheService.tokenUsers(null).size());
    }
}
