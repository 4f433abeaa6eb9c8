/*
 * Registers the snowflake id beans after Redis auto-configuration, so the Redis connection factory
 * is already available to WorkerIdCache.
 */
package com.welsatro.library.snowflakid.configs;

import com.welsatro.library.snowflakid.components.WorkerIdCache;
import com.welsatro.library.snowflakid.components.WorkerIdComponent;
import com.welsatro.library.snowflakid.components.WorkerIdLock;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Import;

/**
 * 雪花 自动配置
 */
@AutoConfiguration(after = RedisAutoConfiguration.class)
@Import({
        WorkerIdConfiguration.class,
        WorkerIdComponent.class,
        WorkerIdUpdateConfiguration.class,
        WorkerIdCache.class,
        WorkerIdLock.class,
        ConfigProperties.class
})
public class YitIdAutoConfiguration {
}
