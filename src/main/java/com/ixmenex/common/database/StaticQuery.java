package com.ixmenex.common.database;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 쿼리 인터페이스의 구현을 만든다. 호출마다 반환형의 실행기를 새로 만들어 인수를 넘긴다
 * (실행기는 호출별 상태를 가지므로 공유하지 않는다).
 */
public class StaticQuery {

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                ((AbstQueryExecuter) method.getReturnType().getConstructor(Method.class).newInstance(method)).replaceArgs(args));
    }
}
