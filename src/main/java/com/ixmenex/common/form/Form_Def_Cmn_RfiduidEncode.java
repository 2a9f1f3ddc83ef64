/*
 * Shows two tabbed pages for RFID UID encoding, an Exist page and a Discard page, each given this
 * fragment as its root. The form listener can disable either tab, and both are enabled by default.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixmenex.common.app.AbstPagingableSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.UsViewPager;

public class Form_Def_Cmn_RfiduidEncode extends AbstPagingableSubMenuFragment implements DefaultForm<Form_Def_Cmn_RfiduidEncode.FormListener> {


    public interface FormListener extends DefaultFormListener {
        default boolean useDiscard() {
            return true;
        }

        default boolean useExist() {
            return true;
        }
    }

    @Override
    public FormListener getDefaultInstatnt() {
        return new FormListener(){};
    }

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    protected void onAfterViews(View v) {
        // Tabs are switched off by page class, so these must match the classes added in
        // settingPages.
        if (!onDefault().useExist()) {
            setEnableTab(Form_Def_Cmn_RfiduidEncode_Exist.class, false);
        }
        if(!onDefault().useDiscard()){
            setEnableTab(Form_Def_Cmn_RfiduidEncode_Discard.class, false);
        }
    }

    @Override
    protected void settingPages(TabLayout tabLayout, UsViewPager viewPager) {
        DefSetting.CD_COMPANY.equals("K2KOREA");

        // Pages are added in this order: Exist first, then Discard.
        viewPager.add(new Form_Def_Cmn_RfiduidEncode_Exist().setRootFrag(this));
        viewPager.add(new Form_Def_Cmn_RfiduidEncode_Discard().setRootFrag(this));
    }
}
