/*
 * Field annotation that must name two columns, a value column and a target column, kept for
 * reading by reflection at runtime.
 */
package com.gardavel.multidownload.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Finder的字段
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Finder {

    String valueColumn();
    String targetColumn();

}
