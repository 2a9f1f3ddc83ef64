/*
 * Fluent builder that collects the application, report URL, logo listener, layout services,
 * listeners, database helper and default form listeners for ProjectManager. Each setter stores one
 * value and returns the builder for chaining, and addDefaultFormListener appends to a list. create
 * passes everything to a new ProjectManager and installs it as the shared instance. Anything never
 * set reaches the manager as null.
 */
package com.ixmenex.common.project;

import android.view.View;

import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.service.AdminLayoutService;
import com.ixmenex.common.project.service.IntroLayoutService;
import com.ixmenex.common.project.service.LoginLayoutService;

import java.util.ArrayList;
import java.util.List;

public class ProjectManagerBuilder {
    private AbstApp mApp;
    private String mExceptionReportUrl;
    private View.OnLongClickListener mLogoLongClickListener;
    private DbHelper mDbHelper;

    private IntroLayoutService mIntroLayoutService = null;
    private LoginLayoutService mLoginLayoutService;
    private AdminLayoutService mAdminLayoutService;

    private OnProjectListener mOnProjectListener;
    private OnScannerSettingListener mOnScannerSettingListener;

    /**
     * Starts empty and non-null, so the manager's listener lookup can iterate it even when nothing
     * was added.
     */
    private List<DefaultFormListener> mDefaultFormListenerList = new ArrayList<>();

    public ProjectManagerBuilder(AbstApp app) {
        mApp = app;
    }

    public ProjectManagerBuilder setExceptionReportUrl(String exceptionReportUrl) {
        mExceptionReportUrl = exceptionReportUrl;
        return this;
    }

    public ProjectManagerBuilder setLogoLongClickListener(View.OnLongClickListener logoLongClickListener) {
        mLogoLongClickListener = logoLongClickListener;
        return this;
    }

    public ProjectManagerBuilder setIntroLayoutService(IntroLayoutService introLayoutService) {
        mIntroLayoutService = introLayoutService;
        return this;
    }

    /**
     * The value is stored as a LoginLayoutService but handed to the manager as its LayoutService.
     */
    public ProjectManagerBuilder setLoginLayoutService(LoginLayoutService loginLayoutService) {
        mLoginLayoutService = loginLayoutService;
        return this;
    }

    public ProjectManagerBuilder setAdminLayoutService(AdminLayoutService adminLayoutService) {
        mAdminLayoutService = adminLayoutService;
        return this;
    }

    public ProjectManagerBuilder setOnProjectListener(OnProjectListener projectListener) {
        mOnProjectListener = projectListener;
        return this;
    }

    public ProjectManagerBuilder setOnScannerSettingListener(OnScannerSettingListener onScannerSettingListener) {
        mOnScannerSettingListener = onScannerSettingListener;
        return this;
    }

    public ProjectManagerBuilder setDbHelper(DbHelper dbHelper) {
        mDbHelper = dbHelper;
        return this;
    }

    public ProjectManagerBuilder addDefaultFormListener(DefaultFormListener defaultFormListener) {
        mDefaultFormListenerList.add(defaultFormListener);
        return this;
    }

    /**
     * Replaces any earlier instance, dropping its query cache. The listener list is passed as the
     * same object, so listeners added to this builder afterwards are still seen by the new
     * manager.
     */
    public void create() {
        ProjectManager.mInstance = new ProjectManager(mApp, mExceptionReportUrl, mLogoLongClickListener, mIntroLayoutService, mLoginLayoutService, mAdminLayoutService, mOnProjectListener, mOnScannerSettingListener, mDefaultFormListenerList, mDbHelper);
    }
}
