package com.welsatro.library.snowflakid.components;

import static com.welsatro.library.snowflakid.configs.Constant.Type;
import static com.welsatro.library.snowflakid.configs.Constant.TypeDef;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 雪花 worker id 锁
 */
@Component
@ConditionalOnProperty(name = Type, havingValue = TypeDef, matchIfMissing = true)
public class WorkerIdLock {

    private final String key;
    private final RedissonClient redissonClient;


    /**
     * All instances with the same cache key prefix share this lock key.
     */
    public WorkerIdLock(CacheProperties cacheProperties, RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
        key = cacheProperties.getRedis().getKeyPrefix() + "worker_id_lock";
    }

    /**
     * Runs the supplier under the Redisson lock, waiting up to 30 seconds and holding it at most
     * 60; not getting it in time, or any exception, is rethrown as RuntimeException. Only a lock
     * this thread holds is released.
     */
    public <T> T tryLock(Supplier<T> supplier) {
        final RLock lock = redissonClient.getLock(key);
        try {
            if (!lock.tryLock(30, 60, TimeUnit.SECONDS)) {
                throw new IllegalStateException("获取 workerId 锁超时");
            }
            return supplier.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
