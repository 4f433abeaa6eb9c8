/*
 * Marks a field with its column title, header row, alternate condition title and exact-match flag;
 * SOURCE retention keeps it out of compiled classes.
 */
package com.welsatro.library.excel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
@Inherited
public @interface ExcelColumnName {
    String value();

    /**
     * 指定行
     */
    int row() default -1;

    String conditionTitle() default "";

    boolean matchAll() default false;
}
