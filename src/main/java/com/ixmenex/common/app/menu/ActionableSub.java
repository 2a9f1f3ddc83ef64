package com.ixmenex.common.app.menu;

import android.content.Context;

import com.ixmenex.common.app.MenuActivity;

/**
 * A menu entry that runs an action instead of opening a form.
 */
public interface ActionableSub extends BaseSub {
    Action getAction();

    @FunctionalInterface
    interface Action {
        /**
         * type is the activity's initial menu, extra the menu currently shown.
         */
        void onAction(Context context, MenuActivity activity, MenuType type, MenuType extra);
    }
}
