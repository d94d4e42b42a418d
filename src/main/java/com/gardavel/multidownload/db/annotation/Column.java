/*
 * Field annotation with two optional strings, a column name and a default value, both readable by
 * reflection at runtime.
 */
package com.gardavel.multidownload.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {

    String column() default "";
    String defaultValue() default "";

}
