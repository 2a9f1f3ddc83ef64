package com.ixmenex.common.project.service;

import android.app.Activity;

import com.ixmenex.R;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.utils.DefCommon;

/**
 * 인트로 화면 Layout Service
 */
public abstract class IntroLayoutService extends LayoutService {

    /**
     * Leaves the intro for the login screen.
     */
    public static void startLoginActivity(Activity activity) {
        DefCommon.finishAndNextActivity(activity, LoginActivity.class);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_intro;
    }
}
