/*
 * Gives a field an optional text value and a verifier class, which defaults to AutoExcelVerify;
 * SOURCE retention keeps both out of compiled classes.
 */
package com.welsatro.library.excel.annotations;

import com.welsatro.library.excel.model.AutoExcelVerify;
import com.welsatro.library.excel.model.ExcelVerify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
@Inherited
public @interface ExcelVerification {
    String value() default "";

    Class<? extends ExcelVerify<?>> verify() default AutoExcelVerify.class;
}
