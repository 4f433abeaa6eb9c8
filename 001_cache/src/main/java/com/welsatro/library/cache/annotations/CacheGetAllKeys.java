/*
 * A marked method's body never runs. CacheGetAllKeyAspect instead returns the key parts of cache
 * value that match the key SpEL expression, or all keys.
 */
package com.welsatro.library.cache.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface CacheGetAllKeys {
    String value() default "";
    String key() default "";
}
