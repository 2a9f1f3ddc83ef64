package com.ixmenex.common.project.service;

import android.app.Activity;

/**
 * Supplies the layout of a project screen (intro, login, admin menu) and sets it up once shown.
 */
public abstract class LayoutService {
    public abstract int getLayoutRes();

    public abstract void onCreated(Activity activity);
}
