package com.ixmenex.common.database.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 주 테이블은 A, joins 는 순서대로 B, C... 로 별칭된다. limit 0 은 제한 없음.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QuerySelect {
    String table();

    String[] select() default {"*"};

    Join[] joins() default {};

    String[] group() default {};

    String[] whereEqual() default {};

    String[] order() default {};

    int limit() default 0;
}
