/*
 * Declares the example's Redis-backed caches through annotations. A method body supplies a value
 * only on a cache miss, and @CacheTTL sets the expiry of the entries it writes. @CacheGetAllKeys
 * and @CacheEvictAll do their work around bodies that are empty or only throw.
 */
package com.welsatro.example;

import com.welsatro.library.cache.TimeUnit;
import com.welsatro.library.cache.annotations.CacheEvictAll;
import com.welsatro.library.cache.annotations.CacheGetAllKeys;
import com.welsatro.library.cache.annotations.CacheTTL;
import com.welsatro.library.enums.model.EnumsModel;

import java.util.List;
import java.util.UUID;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class CacheService {
    private final EnumApiResources enumApiResources;

    public CacheService(EnumApiResources enumApiResources) {
        this.enumApiResources = enumApiResources;
    }

    @Cacheable(value = "enums", key = "#name")
    @CacheTTL(value = 1, timeUnit = TimeUnit.Hours)
    public List<EnumsModel> findEnums(String name) {
        return enumApiResources.findEnumsModels(name);
    }

    @Cacheable(value = "token", key = "#user")
    @CacheTTL(isToken = true)
    public String token(String user) {
        // A new UUID is made only on a miss, so a user keeps one token until the entry expires.
        return UUID.randomUUID().toString();
    }

    @CacheGetAllKeys(value = "token", key = "#pattern")
    public List<String> tokenUsers(String pattern) {
        // Reached only when the annotation does not answer first; the message says
        // @CacheGetAllKeys did not take effect.
        throw new IllegalStateException("@CacheGetAllKeys 未生效");
    }

    @CacheEvictAll("enums")
    public void evictEnums() {
    }

    @CacheEvictAll(value = "token", key = "#user")
    public void evictToken(String user) {
    }
}
