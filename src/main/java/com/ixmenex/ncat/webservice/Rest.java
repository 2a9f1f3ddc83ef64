/*
 * Builds the USUNG client for UsungService from a service spec. The spec supplies a service name,
 * a base URL, the interface class, and the headers added to a request builder. Header values are
 * read from Setting's static fields and from Build.DEVICE when requestBuild runs.
 */
package com.ixmenex.ncat.webservice;

import android.os.Build;

import com.ixmenex.common.webservice.AbstServiceSpec;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.utils.Setting;

import okhttp3.Request;

public class Rest extends DefRest {

    private static AbstServiceSpec usungServiceSpec = new AbstServiceSpec() {
        @Override
        public String getServiceName() {
            return "USUNG";
        }

        @Override
        public String getUrl() {
            return "http://pda.backend.example/";
        }

        @Override
        public Class getServiceClass() {
            return UsungService.class;
        }

        @Override
        public void requestBuild(Request.Builder builder) {
            builder.addHeader("CD_COMPANY", Setting.CD_COMPANY);
            builder.addHeader("CD_DEPART", Setting.CD_DEPART);
            // The CD_USER, CD_CUSTOMER and DS_PHONE headers are sent only when their Setting value
            // is non-null. The other headers are always added.
            if (Setting.CD_USER != null) {
                builder.addHeader("CD_USER", Setting.CD_USER);
            }
            if (Setting.CD_CUSTOMER != null) {
                builder.addHeader("CD_CUSTOMER", Setting.CD_CUSTOMER);
            }
            builder.addHeader("TP_APP", "WMS");
            builder.addHeader("DS_MACHINE", Setting.EQUIP_NUM);
            builder.addHeader("DS_DEVICE", Build.DEVICE);
            builder.addHeader("CD_SERIALNUM", Setting.MACHINE_SERIAL);
            if (Setting.DS_PHONENUM != null) {
                builder.addHeader("DS_PHONE", Setting.DS_PHONENUM);
            }
            // The version code and name are literals rather than values read from the build, so
            // they change only when edited here.
            builder.addHeader("CD_VERSION", String.valueOf(49));
            builder.addHeader("DS_VERSION", "3.87");
        }
    };

    /**
     * Created during class loading after usungServiceSpec, which is declared earlier and so is
     * already assigned. The two numbers go unchanged to UsRetrofit.build.
     */
    public static UsungService USUNG = UsRetrofit.build(usungServiceSpec, 10, 60);
}
