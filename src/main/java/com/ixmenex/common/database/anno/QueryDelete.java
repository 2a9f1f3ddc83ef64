/*
 * Marks a method that DeleteExecuter runs. The tables are deleted in array order, and the
 * whereEqual columns always join the WHERE text.
 */
package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * table 순서대로 삭제한다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QueryDelete {
    String[] table();

    String[] whereEqual() default {};
}
