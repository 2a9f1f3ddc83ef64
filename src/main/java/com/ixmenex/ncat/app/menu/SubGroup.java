/*
 * Defines the groups of the top-level menu, each with its own title, icon and child entries. The
 * five screen groups each wrap one matching Sub constant, with an icon that differs from the Sub's
 * own. CMN_SYSTEM holds two DefaultActionSub entries, one for scanner connection and one for
 * printer setting, and Main lists these groups in its own order.
 */
package com.ixmenex.ncat.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.DefaultActionSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum SubGroup implements AbstSubGroup {
    CMN_DOWNLOAD(R.string.sub_title_cmn_download, R.drawable.vector_file_download, Sub.CMN_DOWNLOAD),
    WMS_PICKING_DELIVERY(R.string.sub_title_wms_picking_delivery, R.drawable.ico_sell, Sub.WMS_PICKING_DELIVERY),
    WMS_PICKING_DELIVERY_STATUS(R.string.sub_title_wms_picking_delivery_status, R.drawable.ico_return, Sub.WMS_PICKING_DELIVERY_STATUS),
    WMS_PACKING_DELIVERY(R.string.sub_title_wms_packing_delivery, R.drawable.ico_import, Sub.WMS_PACKING_DELIVERY),
    WMS_REGIST_STOCK(R.string.sub_title_wms_regist_stock, R.drawable.ico_jego, Sub.WMS_REGIST_STOCK),
    WMS_TRANS(R.string.sub_title_wms_trans, R.drawable.vector_upload, Sub.WMS_TRANS),
    CMN_SYSTEM(R.string.submenu_title_cmn_system_setting, R.drawable.ico_system,
            DefaultActionSub.CMN_SCANNER_CONNECT,
            DefaultActionSub.CMN_PRINTER_SETTING
    );
    List<BaseSub> mChilds = new ArrayList<>();
    int titleRes;
    int iconRes;

    /**
     * The varargs children are copied into a new list in the given order, and a group declared
     * with no children gets an empty list.
     */
    SubGroup(int titleRes, int iconRes, BaseSub... childs) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.mChilds = new ArrayList<>(Arrays.asList(childs));
    }

    @Override
    public List<BaseSub> getSubs() {
        return mChilds;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }
}
