/*
 * Sets one sort column and its direction on a method, ascending unless given otherwise. It is kept
 * at runtime so reflection can read it.
 */
package com.ixmenex.common.database.anno;

import com.ixmenex.common.utils.Order;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OrderBy {
    String column();

    Order order() default Order.ASC;
}
