/*
 * Adds context to each crash report ACRA builds. It adds the DefSetting session fields, a fixed
 * flavor tag and the current network status string. It also adds the simple class names of the
 * last resumed activity and, when that activity is a MenuActivity, its current fragment.
 */
package com.ixmenex.common.utils;

import android.app.Activity;
import android.content.Context;

import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.MenuActivity;

import org.acra.builder.ReportBuilder;
import org.acra.builder.ReportPrimer;

public class UsACRAReportPrimer implements ReportPrimer {
    @Override
    public void primeReport(Context context, ReportBuilder builder) {
        // Stays null unless ACRA passes the application object as an AbstApp, in which case the
        // last resumed activity is taken from it.
        Activity lastResumeActivity = null;
        if(context != null && context instanceof AbstApp)
            lastResumeActivity = ((AbstApp) context).getLastResumeActivity();

        // DefSetting values are read when the report is built, so they show the state at crash
        // time. LAST_ACTIVITY is the string "null" when no activity is known, and LAST_FRAGMENT is
        // "null" also for any activity that is not a MenuActivity.
        builder.customData("CD_COMPANY", DefSetting.CD_COMPANY)
                .customData("CD_BRAND", DefSetting.CD_BRAND)
                .customData("CD_DEPART", DefSetting.CD_DEPART)
                .customData("TP_USERTYPE", DefSetting.TP_USERTYPE)
                .customData("CD_SUPPLIER_WH", DefSetting.CD_SUPPLIER_WH)
                .customData("CD_SHOP", DefSetting.CD_SHOP)
                .customData("DS_SHOP", DefSetting.DS_SHOP)
                .customData("CD_USER", DefSetting.CD_USER)
                .customData("CD_CUSTOMER", DefSetting.CD_CUSTOMER)
                .customData("TP_FLAVOR", "nCat")
                .customData("MACHINE_GUBUN", DefSetting.MACHINE_GUBUN)
                .customData("MACHINE_SERIAL", DefSetting.MACHINE_SERIAL)
                .customData("MACHINE", DefSetting.EQUIP_NUM)
                .customData("DS_MAINMENU", DefSetting.DS_MAINMENU)
                .customData("DS_SUBMENU", DefSetting.DS_SUBMENU)
                .customData("NETWORK_STATUS", DefCommon.getNetworkStatusString(context))
                .customData("LAST_ACTIVITY", lastResumeActivity == null ? "null" : lastResumeActivity.getClass().getSimpleName())
                .customData("LAST_FRAGMENT",  lastResumeActivity == null || !(lastResumeActivity instanceof MenuActivity) ? "null" : ((MenuActivity)lastResumeActivity).getFragment().getClass().getSimpleName());
    }

}
