/*
 * Service spec passed to UsRetrofit.build that supplies the Retrofit interface class and a base
 * URL of a fixed host plus an optional route prefix. It hands per-request header setup to DefRest.
 */
package com.ixmenex.common.webservice;

import okhttp3.Request;

public class UsungServiceSpec implements AbstServiceSpec {
    Class mServiceCls;
    String mRoutePrefix;

    public UsungServiceSpec(Class serviceCls) {
        mServiceCls = serviceCls;
    }

    public UsungServiceSpec(Class serviceCls, String routePfx) {
        mServiceCls = serviceCls;
        mRoutePrefix = routePfx;
    }

    @Override public String getServiceName() {
        // Gives the interface's simple class name, for example RfiduidRestService.
        return mServiceCls.getSimpleName();
    }

    @Override public String getUrl() {
        // With a null prefix the URL ends at the host's slash; a prefix must itself end in "/" for
        // Retrofit to accept it as a base URL.
        return "http://pda.example/" + (mRoutePrefix == null ? "" : mRoutePrefix);
    }

    @Override public Class getServiceClass() {
        return mServiceCls;
    }

    @Override public void requestBuild(Request.Builder builder) {
        DefRest.onRequestBuid(builder);
    }
}
