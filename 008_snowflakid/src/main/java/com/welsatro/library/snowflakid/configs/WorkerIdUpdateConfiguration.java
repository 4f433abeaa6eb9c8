/*
 * Renews this instance's worker id entry in Redis every five minutes. The entry expires after ten,
 * so it does not lapse and get handed to another instance. It runs only when app.id.type is redis
 * or unset.
 */
package com.welsatro.library.snowflakid.configs;

import static com.welsatro.library.snowflakid.configs.Constant.Type;
import static com.welsatro.library.snowflakid.configs.Constant.TypeDef;

import com.welsatro.library.snowflakid.components.WorkerIdComponent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 雪花 worker id 生成配置
 */
@Configuration
@EnableScheduling
@EnableAsync
@ConditionalOnProperty(name = Type, havingValue = TypeDef, matchIfMissing = true)
public class WorkerIdUpdateConfiguration {
    private final WorkerIdComponent workerIdComponent;

    public WorkerIdUpdateConfiguration(@Autowired(required = false) WorkerIdComponent workerIdComponent) {
        this.workerIdComponent = workerIdComponent;
    }

    @Scheduled(cron = "0 0/5 * * * *")
    @Async
    public void updateWorkerIdTTL() {
        // Before WorkerIdConfiguration has set the id it is still null, so this call does nothing.
        workerIdComponent.updateWorkerIdTTL(WorkerIdConfiguration.id);
    }
}
