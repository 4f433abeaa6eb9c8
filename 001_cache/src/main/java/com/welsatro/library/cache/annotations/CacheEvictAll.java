/*
 * After a marked method returns normally, CacheEvictAllAspect deletes the entries of cache value
 * that match the key SpEL expression, or all entries when key is blank.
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
public @interface CacheEvictAll {
    String value() default "";

    String key() default "";
}
