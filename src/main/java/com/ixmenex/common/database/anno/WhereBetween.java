package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * from, to 는 값이 아니라 파라미터 키다: col BETWEEN ':from' AND ':to' (한쪽이 비면 < 또는 >).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WhereBetween {
    String column();

    String from() default "";

    String to() default "";
}
