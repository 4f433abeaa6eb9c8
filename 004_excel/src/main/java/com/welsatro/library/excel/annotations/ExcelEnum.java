/*
 * Memberless field marker; its SOURCE retention means compiled classes carry no trace of it.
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
public @interface ExcelEnum {
}
