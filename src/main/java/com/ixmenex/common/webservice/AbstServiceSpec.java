package com.ixmenex.common.webservice;

import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * UsRetrofit 이 서비스를 만들 때 쓰는 설정: 이름, 기본 URL, Retrofit 인터페이스, 공통 헤더.
 */
public interface AbstServiceSpec {
    String getServiceName();

    String getUrl();

    Class getServiceClass();

    void requestBuild(Request.Builder builder);

    /**
     * 요청 전에 쿼리 파라미터를 고칠 때 재정의. 기본은 그대로 둔다.
     */
    default void onQueryModif(HttpUrl oldUrl, HttpUrl.Builder newUrl, Set<String> queryParamNames) {
    }

    /**
     * true 면 마지막 URL/요청/응답을 오류 보고용으로 남긴다.
     */
    default boolean logging() {
        return true;
    }
}
