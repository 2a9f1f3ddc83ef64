/*
 * Admin main-menu layout: onCreated(Activity) keeps the activity and fills an insertion-ordered
 * map of menu to button resource through the subclass hook. Button clicks read a MenuType from the
 * view's tag and go to onClick(MenuType, Context), so onCreated must run first.
 */
package com.ixmenex.common.project.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.views.UsSpinner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 관리자 메인메뉴 Layout Service
 */
public abstract class AdminLayoutService extends LayoutService implements View.OnClickListener {

    Map<MenuType, Integer> mMenuMap;
    Activity mActivity;

    @Override
    public void onCreated(Activity activity) {
        mActivity = activity;
        // LinkedHashMap keeps buttons in the order the subclass adds them, and the map must exist
        // before the hook below writes into it.
        mMenuMap = new LinkedHashMap<>();
        setDisplayButtons(mMenuMap);
    }

    /**
     * 관리자메인메뉴 버튼 추가해주세요
     */
    protected abstract void setDisplayButtons(Map<MenuType, Integer> addedMenus);

    public abstract void onClick(MenuType menu, Context context);

    public abstract void onCreated(AdminMenuActivity adminMenuActivity, UsSpinner spn_work);

    @Override
    public void onClick(View v) {
        // The tag must be a MenuType or this cast throws; mActivity is null until
        // onCreated(Activity) has run.
        onClick((MenuType) v.getTag(), mActivity);
    }

    public Map<MenuType, Integer> getDisplayButtons(){
        // Returns the live map, not a copy, so callers see later additions.
        return mMenuMap;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_menu_admin;
    }

    public abstract String getTitleRes(Context context);
}
