/*
 * Gives this instance a worker id from 1 to 67 that no live Redis entry already holds.
 * WorkerIdCache serves as the record of ids in use, and WorkerIdLock lets only one caller assign
 * at a time. An instance is known by its local host and server port, and its id stays reserved
 * only while its entry keeps being rewritten.
 */
package com.welsatro.library.snowflakid.components;

import static com.welsatro.library.snowflakid.configs.Constant.Type;
import static com.welsatro.library.snowflakid.configs.Constant.TypeDef;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 雪花 worker id 获取
 */
@Component
@ConditionalOnProperty(name = Type, havingValue = TypeDef, matchIfMissing = true)
public class WorkerIdComponent {
    private final Environment environment;
    private final WorkerIdLock lock;
    private final WorkerIdCache workerIdCache;

    public WorkerIdComponent(WorkerIdCache workerIdCache, Environment environment, WorkerIdLock lock) {
        this.workerIdCache = workerIdCache;
        this.environment = environment;
        this.lock = lock;
    }

    private String getKey() {
        String key;
        try {
            // The key joins the local host's string form and the server port with "@". It falls
            // back to "static" when the host cannot be resolved.
            key = Inet4Address.getLocalHost() + "@" + environment.getProperty("local.server.port");
        } catch (UnknownHostException e) {
            key = "static";
        }
        return key;
    }

    /**
     * redis 获取雪花 worker id
     */
    public Integer getWorkerId() {
        return lock.tryLock(() -> {
            var workerId = workerIdCache.getWorkerId(getKey());
            // A missing or non-positive id means this instance has none yet, so a free id must be
            // chosen.
            if (workerId == null || workerId <= 0) {
                // Looks up the id behind every stored instance key and drops entries that expired
                // or failed to read.
                List<Integer> workerIdUseList = workerIdCache.getAllWorkerKeys().stream()
                        .map(workerIdCache::getWorkerId) // 获取缓存中的 workerId
                        .filter(Objects::nonNull)
                        .mapToInt(x -> x)
                        .sorted()
                        .boxed()
                        .toList();

                boolean assigned = false;
                // Takes the smallest unused id; with ids 1, 2 and 4 in use, 3 is stored and
                // returned.
                for (int i = 1; i < 68; i++) {
                    if (!workerIdUseList.contains(i)) {
                        assigned = true;
                        workerId = workerIdCache.putWorkerId(getKey(), i);
                        break;
                    }
                }
                if (!assigned) {
                    throw new RuntimeException("workerId 超过最大值");
                }
            } else {
                // An existing id is kept, and only its expiry is renewed.
                workerIdCache.putWorkerId(getKey(), workerId);
            }
            return workerId;
        });
    }

    public void updateWorkerIdTTL(Integer staticId) {
        if (staticId != null && workerIdCache != null) {
            // If the entry expired, the id assigned at startup is written back rather than a new
            // one being picked.
            var workerId = workerIdCache.getWorkerId(getKey());
            if (workerId == null) {
                workerId = staticId;
            }
            workerIdCache.putWorkerId(getKey(), workerId);
        }
    }
}
