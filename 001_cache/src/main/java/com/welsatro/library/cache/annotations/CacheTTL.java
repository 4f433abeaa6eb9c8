/*
 * Carries a TTL amount, its unit and a token flag, but source retention drops it at compile time,
 * so reflection never sees it.
 */
package com.welsatro.library.cache.annotations;

import com.welsatro.library.cache.TimeUnit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface CacheTTL {
    int value() default 0;

    TimeUnit timeUnit() default TimeUnit.Seconds;

    boolean isToken() default false;
}
