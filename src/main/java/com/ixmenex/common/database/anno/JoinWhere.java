package com.ixmenex.common.database.anno;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * table 의 where 컬럼들과 조인 테이블의 같은 이름 컬럼을 잇는다.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface JoinWhere {
    String table();

    String[] where();
}
