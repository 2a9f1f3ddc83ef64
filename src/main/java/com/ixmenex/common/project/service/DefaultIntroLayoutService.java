/*
 * Intro-screen startup: without a network connection it goes straight to login. Otherwise a
 * background version check runs, an error body from a failed response is shown in a dialog, and
 * login is started after the check. Subclasses supply the version-check call and may override the
 * no-auth finish hook.
 */
package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Context;

import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public abstract class DefaultIntroLayoutService extends IntroLayoutService {

    @Override
    public void onCreated(final Activity activity) {

        if(StringUtils.equalsAny("NCAT", "IXMENEX", "NIKE")) {
            finishActivityWithoutAuth(activity);
        }
        else {
            // Without a connection the version check is skipped.
            if (!DefCommon.isNetworkConnected(activity)) {
                startLoginActivity(activity);
            } else {
                UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        Response res = DefaultIntroLayoutService.this.getVersionCheckResponse();
                        if (res.isSuccessful()) {
                            return true;
                        } else {
                            UsDlgSimple.build(activity)
                                    .setMsg(res.errorBody().string())
                                    .show();
                        }

                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Login starts after the check whether it passed or not; a failure was
                        // already shown in a dialog.
                        startLoginActivity(activity);
                    }

                    @Override
                    public boolean onException(Context context, Exception e) {
                        return super.onException(context, e);
                    }
                });
            }
        }
    }

    /**
     * Empty by default; subclasses may override it to close the intro without login.
     */
    protected void finishActivityWithoutAuth(Activity activity) {}

    /**
     * Called on the background thread; a successful response counts as a passed version check.
     */
    public abstract Response getVersionCheckResponse() throws IOException;
}
