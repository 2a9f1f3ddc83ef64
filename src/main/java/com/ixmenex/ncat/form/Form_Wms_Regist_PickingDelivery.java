/*
 * Builds a tabbed screen of three pages, in this order: categories, shop and register. Each page
 * is given this fragment as its root.
 */
package com.ixmenex.ncat.form;

import com.google.android.material.tabs.TabLayout;
import com.ixmenex.common.app.AbstPagingableSubMenuFragment;
import com.ixmenex.common.views.UsViewPager;

public class Form_Wms_Regist_PickingDelivery extends AbstPagingableSubMenuFragment {
    public Form_Wms_Regist_PickingDelivery() {
    }

    @Override
    protected void settingPages(TabLayout tabLayout, UsViewPager viewPager) {
        viewPager.add(
                (new Form_Wms_Regist_PickingDelivery_Categories()).setRootFrag(this)
        );
        viewPager.add(
                (new Form_Wms_Regist_PickingDelivery_Shop()).setRootFrag(this)
        );
        viewPager.add(
                (new Form_Wms_Regist_PickingDelivery_Regist()).setRootFrag(this)
        );
    }
}
