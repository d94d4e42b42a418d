/*
 * Marker for a field with an optional column name, retained at runtime and allowed only on fields.
 */
package com.gardavel.multidownload.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Id {

    String column() default "";

}
