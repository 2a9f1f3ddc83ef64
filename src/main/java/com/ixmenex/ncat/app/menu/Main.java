/*
 * Defines the single top-level menu of this app as an enum constant that holds a title string
 * resource, the ordered groups shown in the menu and an ordered quick-menu list. Each group wraps
 * one screen entry from Sub, except CMN_SYSTEM, which holds system actions. The quick menu lists
 * the same six screens without that system group.
 */
package com.ixmenex.ncat.app.menu;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Main implements AbstMain {
    COMMON(R.string.mainmenu_title_ncat,
            new AbstSubGroup[]{
                    SubGroup.CMN_DOWNLOAD,
                    SubGroup.WMS_PICKING_DELIVERY,
                    SubGroup.WMS_PICKING_DELIVERY_STATUS,
                    SubGroup.WMS_PACKING_DELIVERY,
                    SubGroup.WMS_REGIST_STOCK,
                    SubGroup.WMS_TRANS,
                    SubGroup.CMN_SYSTEM,
            },
            new BaseSub[]{
                    Sub.CMN_DOWNLOAD,
                    Sub.WMS_PICKING_DELIVERY,
                    Sub.WMS_PICKING_DELIVERY_STATUS,
                    Sub.WMS_PACKING_DELIVERY,
                    Sub.WMS_REGIST_STOCK,
                    Sub.WMS_TRANS,
            }),
    ;
    int titleRes;
    ArrayList<AbstSubGroup> mAryGroup;
    ArrayList<BaseSub> mAryQuickMenu;

    /**
     * Both arrays are copied into new lists, so later writes to the arrays do not reach the menu,
     * and list order follows declaration order.
     */
    Main(int titleRes, AbstSubGroup[] mAryGroup, BaseSub[] mAryQuickMenu) {
        this.titleRes = titleRes;
        this.mAryGroup = new ArrayList<>(Arrays.asList(mAryGroup));
        this.mAryQuickMenu = new ArrayList<>(Arrays.asList(mAryQuickMenu));
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public List<AbstSubGroup> getGroups() {
        return mAryGroup;
    }

    @Override
    public List<BaseSub> getQuickMenus() {
        return mAryQuickMenu;
    }
}
