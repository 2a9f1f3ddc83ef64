/*
 * Holds several SelectSum entries for a single method, and it is kept at runtime for reflection.
 */
package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SelectSums {
    SelectSum[] value();
}
