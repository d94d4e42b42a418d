/*
 * Field annotation carrying one required string, retained at runtime so the string can be read
 * back by reflection.
 */
package com.gardavel.multidownload.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置check检查
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Check {

    String value();

}
