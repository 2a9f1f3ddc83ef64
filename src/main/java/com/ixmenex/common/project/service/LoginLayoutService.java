/*
 * Supplies the login layout and forwards the generic onCreated to the LoginActivity overload that
 * projects implement.
 */
package com.ixmenex.common.project.service;

import android.app.Activity;

import com.ixmenex.R;
import com.ixmenex.common.app.LoginActivity;

/**
 * 로그인 화면 Layout Service
 */
public abstract class LoginLayoutService extends LayoutService {

    public abstract void onCreated(LoginActivity activity);

    @Override
    public void onCreated(Activity activity) {
        // Throws ClassCastException if the activity is not a LoginActivity.
        onCreated((LoginActivity) activity);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }
}
