/*
 * Builds a paged screen holding Form_Def_Cmn_ProductInsp_ByMulti first and
 * Form_Def_Cmn_ProductInsp_BySingle second, each given this fragment as its root.
 */
package com.ixmenex.common.form;

import com.google.android.material.tabs.TabLayout;
import com.ixmenex.common.app.AbstPagingableSubMenuFragment;
import com.ixmenex.common.views.UsViewPager;

public class Form_Def_Cmn_ProductInsp extends AbstPagingableSubMenuFragment {

    @Override
    protected void settingPages(TabLayout tab, UsViewPager pager) {
        pager.add(new Form_Def_Cmn_ProductInsp_ByMulti().setRootFrag(this));
        pager.add(new Form_Def_Cmn_ProductInsp_BySingle().setRootFrag(this));
   }
}
