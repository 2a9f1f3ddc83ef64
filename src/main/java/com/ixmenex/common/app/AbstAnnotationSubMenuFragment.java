/*
 * Submenu fragment whose content view is built by AnnotationFragment.createViewByAnnotation from
 * the concrete subclass's class and instance.
 */
package com.ixmenex.common.app;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 레이아웃을 자동 생성하기 위한 서브메뉴 Fragment
 */
public abstract class AbstAnnotationSubMenuFragment extends AbstRestoreableSubMenuFragment {

    @Override
    public View getContentView(LayoutInflater inflater) {
        return AnnotationFragment.createViewByAnnotation(getActivity(), this.getClass(), this);
    }
}
