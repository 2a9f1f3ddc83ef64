/*
 * Describes one joined table inside a QuerySelect: its select, group and order columns, its join
 * conditions and its equality filters. The empty Target means it can only appear as a member of
 * another annotation.
 */
package com.ixmenex.common.database.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Join {
    String table();

    String[] select() default {};

    String[] group() default {};

    String[] order() default {};

    JoinWhere[] joinWheres() default {};

    String[] whereEqual() default {};
}
