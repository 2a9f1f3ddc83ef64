/*
 * Lists the work screens the menu can open, and ties each one to a fragment class, a title string
 * and an icon drawable. Main uses these constants as quick-menu entries and SubGroup wraps each
 * one in a one-item group, so one constant feeds both places. The getters only return the values
 * the constructors set.
 */
package com.ixmenex.ncat.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuState;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.ncat.form.Form_Wms_Print_PickingDelivery;
import com.ixmenex.ncat.form.Form_Wms_Regist_PackingDelivery;
import com.ixmenex.ncat.form.Form_Wms_Regist_PickingDelivery;
import com.ixmenex.ncat.form.Form_Wms_Regist_Stock;
import com.ixmenex.ncat.form.Form_Wms_Trans;

public enum Sub implements FormSub {
    CMN_DOWNLOAD(Form_Def_Cmn_Download.class, R.string.sub_title_cmn_download, R.drawable.menu_down),
    WMS_PICKING_DELIVERY(Form_Wms_Regist_PickingDelivery.class, R.string.sub_title_wms_picking_delivery, R.drawable.menu_sale), // 납품 피킹 진행
    WMS_PICKING_DELIVERY_STATUS(Form_Wms_Print_PickingDelivery.class, R.string.sub_title_wms_picking_delivery_status, R.drawable.menu_delivery_insp), // 납품 피킹 현황 및 패킹작업
    WMS_PACKING_DELIVERY(Form_Wms_Regist_PackingDelivery.class, R.string.sub_title_wms_packing_delivery, R.drawable.menu_rt_out), // 납품 패킹 등록
    WMS_REGIST_STOCK(Form_Wms_Regist_Stock.class, R.string.sub_title_wms_regist_stock, R.drawable.menu_stock), // 재고등록
    WMS_TRANS(Form_Wms_Trans.class, R.string.sub_title_wms_trans, R.drawable.menu_trans), // 업로드
    ;
    /**
     * This is the fragment class the menu shows for this entry, and it must extend
     * AbstSubMenuFragment.
     */
    Class<? extends AbstSubMenuFragment> mFormCls;
    int mTitleRes;
    int mIconRes;
    /**
     * Every constant here is built with the three-argument constructor, so this stays null and
     * getOption returns null for each of them.
     */
    AbstFormScannerOption mOption;
    MenuState state;

    /**
     * With no icon argument, mIconRes keeps the int default of 0.
     */
    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
    }

    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes, int iconRes) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
        this.mIconRes = iconRes;
    }

    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes, int iconRes, String name) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
        this.mIconRes = iconRes;
    }

    /**
     * This constructor takes a scanner option in place of an icon, so the icon resource stays 0.
     */
    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes, AbstFormScannerOption option) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
        this.mOption = option;
    }

    /**
     * This constructor sets every stored field except state, while the other constructors set only
     * some of them and leave the rest at 0 or null.
     */
    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes, int iconRes, AbstFormScannerOption option) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
        this.mIconRes = iconRes;
        this.mOption = option;
    }

    Sub(Class<? extends AbstSubMenuFragment> cls, int titleRes, int iconRes, String name, AbstFormScannerOption option) {
        this.mFormCls = cls;
        this.mTitleRes = titleRes;
        this.mIconRes = iconRes;
        this.mOption = option;
    }

    @Override
    public Class getFragmentClass() {
        return mFormCls;
    }

    @Override
    public int getTitleRes() {
        return mTitleRes;
    }

    @Override
    public int getIconRes() {
        return mIconRes;
    }

    @Override
    public AbstFormScannerOption getOption() {
        return mOption;
    }

    @Override
    public MenuState state() {
        return state;
    }
}
