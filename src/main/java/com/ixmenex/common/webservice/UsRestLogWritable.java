package com.ixmenex.common.webservice;

import okhttp3.Interceptor;

/**
 * REST 송수신 로그를 남기는 네트워크 인터셉터 (UsRetrofit.build 의 logWrite).
 */
public interface UsRestLogWritable extends Interceptor {
}
