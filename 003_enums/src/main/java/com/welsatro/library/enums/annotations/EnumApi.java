/*
 * Type-level marker with an optional string; source retention drops it at compilation, so
 * reflection never sees it.
 */
package com.welsatro.library.enums.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface EnumApi {
    String value() default "";
}
