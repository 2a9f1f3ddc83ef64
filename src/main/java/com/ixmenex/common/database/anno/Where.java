/*
 * Marks a method parameter, kept at run time for reflection, as a WHERE condition on the name in
 * value; type picks NORMAL, LIKE or IN matching.
 */
package com.ixmenex.common.database.anno;

import com.ixmenex.common.database.Direction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Where {
    String value();

    Type type() default Type.NORMAL;

    Direction direction() default Direction.BOTH;

    boolean equal() default true;

    boolean autoAdd() default true;

    enum Type { NORMAL, LIKE, IN }
}
