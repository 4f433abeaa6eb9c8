/*
 * Sets up the global Yitter id generator once the application has started. It takes the worker id
 * from WorkerIdComponent, or uses 1 when that bean is absent.
 */
package com.welsatro.library.snowflakid.configs;

import com.github.yitter.contract.IdGeneratorOptions;
import com.github.yitter.idgen.YitIdHelper;
import com.welsatro.library.snowflakid.components.WorkerIdComponent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Configuration;

/**
 * 雪花 worker id 生成配置
 */

@Configuration
public class WorkerIdConfiguration implements CommandLineRunner {
    /**
     * Holds the id assigned at startup, which WorkerIdUpdateConfiguration reads to renew it. It
     * stays null until run completes.
     */
    static Integer id = null;
    private final WorkerIdComponent workerIdComponent;
    private final IdGeneratorCustomizer idCustomizer;

    public WorkerIdConfiguration(@Autowired(required = false) WorkerIdComponent workerIdComponent,
                                 @Autowired(required = false) IdGeneratorCustomizer idCustomizer) {
        this.workerIdComponent = workerIdComponent;
        this.idCustomizer = idCustomizer;
    }

    @Override
    public void run(String... args) {
        IdGeneratorOptions options;
        // The component is optional and is missing when app.id.type is set to anything other than
        // redis.
        if (workerIdComponent == null) {
            options = new IdGeneratorOptions((short) 1);
        } else {
            id = workerIdComponent.getWorkerId();
            options = new IdGeneratorOptions(id.shortValue());
        }
        if (idCustomizer != null) {
            idCustomizer.customize(options);
        }
        // The customizer runs before the options are installed into YitIdHelper.
        YitIdHelper.setIdGenerator(options);
    }
}
