/*
 * Field annotation with a required foreign string and an optional column string, retained for
 * runtime reflection.
 */
package com.gardavel.multidownload.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 外键字段
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Foreign {

    String column() default "";

    String foreign();

}
