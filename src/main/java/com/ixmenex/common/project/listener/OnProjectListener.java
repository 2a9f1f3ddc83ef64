package com.ixmenex.common.project.listener;

import android.content.Context;
import android.widget.ImageView;

import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.webservice.UsRetrofit;

/**
 * Project-level callbacks. Defaulted methods do nothing unless overridden, except
 * confirmReplaceMenu, which returns true.
 */
public interface OnProjectListener {
    /**
     * Project에서 나만의 데이터베이스 (사용자 DB / Local db) 를 생성시 필요한 기초작업을 수행한다.
     */
    @Deprecated
    boolean initReadingResource(Context context);

    /**
     * 통합형 화면생성 메뉴(메인)들을 한번에 처리하기 위한  테이블 생성 메소드
     */
    @Deprecated
    default void createTables(Context context) {}

    default void onCustomerDepartsChanged(CustomerDepart customerDepart) {}

    void setBrandLogo(Context context, ImageView imgLogo);

    default boolean confirmReplaceMenu(MenuActivity activity, MenuType menuType) {
        return true;
    }

    default void onExceptionLogging(Exception e) {}

    /**
     * Implementations must provide the check for old local data.
     */
    void checkOldDatas(Context context);

    default void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener listener) {}
}
