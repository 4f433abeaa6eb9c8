/*
 * Immutable description of one cache: its name, its time-to-live amount and unit, and a token
 * flag.
 */
package com.welsatro.library.cache;

import java.util.Objects;

public class CacheInfo {
    private final String name;
    private final Integer ttl;
    private final TimeUnit timeUnit;

    private final boolean token;

    public CacheInfo(String name, Integer ttl, TimeUnit timeUnit, boolean token) {
        this.name = name;
        this.ttl = ttl;
        this.timeUnit = timeUnit;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality and hashing use the name alone. Two CacheInfo objects named books with TTLs of 10
     * and 60 are equal, so a HashSet keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheInfo cacheInfo = (CacheInfo) o;
        return Objects.equals(name, cacheInfo.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public Integer getTtl() {
        return ttl;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public boolean isToken() {
        return token;
    }
}
