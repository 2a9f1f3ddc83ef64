/*
 * Holds the logged-in session as mutable static fields that any code in the process reads and
 * writes: company, department, user, customer, device and version values, role flags and the brand
 * logo bitmap. The class is abstract with only static members, so it cannot be instantiated
 * directly. clear() resets most fields and calls recycleBrandLogo() to free the logo.
 */
package com.ixmenex.common.utils;

import android.graphics.Bitmap;

import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.CustomerDepart;

public abstract class DefSetting {
    public static String CD_COMPANY = "NCAT";
    public static String CD_DEPART = "";

    public static String DS_DEPART = null;

    @Deprecated
    public static String CD_SHOP = "";
    public static String EQUIP_NUM = "";

    @Deprecated
    public static String CD_SUPPLIER_WH = "";

    @Deprecated
    public static String CD_BRAND = "";
    @Deprecated
    public static String DS_BRAND = "";

    public static boolean YN_RFID_BRAND = true;
    public static Bitmap BRAND_LOGO;

    public static String CD_USER = "";
    public static String DS_USER = "";
    public static String USER_PASSWORD = "";
    @Deprecated
    public static String TP_USERTYPE = "";

    public static String MACHINE_GUBUN = "1";
    public static String MACHINE_SERIAL = "";

    public static String CD_CUSTOMER;
    public static String DS_CUSTOMER;
    public static String TP_CUSTOMER;
    public static String CD_DOWNLOADED_DEPART_LOGO = "";

    public static boolean IS_ADMIN;
    public static boolean IS_MANAGER;
    public static UsList<CustomerDepart> ASSIGNED_CUSTOMER_DEPARTS;
    public static String TP_ACCESS;

    public static String TP_KILL;

    public static String DM_SERVERTIME;

    public static int CD_VERSION = 49;
    public static String DS_VERSION = "3.87";

    public static String DS_PHONENUM = "";

    public static double APP_INCHES;
    public static Integer TOTAL_READ_TIMES;
    public static long APP_LAST_ACTION;

    public static boolean IS_ZEBRA_ATTACHED;
    public static boolean IS_10MB_CHECKED;

    /**
     * Leaves DS_USER, DS_CUSTOMER, MACHINE_GUBUN, MACHINE_SERIAL, CD_VERSION, DS_VERSION,
     * DS_PHONENUM, APP_INCHES, DS_SHOP, DS_SUPPLIER_WH and DS_SUBMENU untouched, so they keep
     * their last values; TOTAL_READ_TIMES starts null and becomes 0 only here.
     */
    public static void clear() {
        CD_COMPANY = "NCAT";
        CD_DEPART = "";
        DS_DEPART = null;
        CD_SHOP = "";
        CD_SUPPLIER_WH = "";
        EQUIP_NUM = "";
        CD_BRAND = "";
        DS_BRAND = "";
        YN_RFID_BRAND = true;
        CD_USER = "";
        USER_PASSWORD = "";
        TP_USERTYPE = "";
        DS_MAINMENU = "";
        TP_CUSTOMER = null;
        CD_CUSTOMER = null;

        IS_ADMIN = false;
        IS_MANAGER = false;
        ASSIGNED_CUSTOMER_DEPARTS = null;
        TP_ACCESS = null;

        TP_KILL = null;

        TOTAL_READ_TIMES = 0;
        APP_LAST_ACTION = 0;

        recycleBrandLogo();
        IS_ZEBRA_ATTACHED = false;
        IS_10MB_CHECKED = false;
        DM_SERVERTIME = "";
    }

    @Deprecated
    public static String DS_MAINMENU = "";
    @Deprecated
    public static String DS_SHOP = "";
    @Deprecated
    public static String DS_SUPPLIER_WH = "";
    @Deprecated
    public static String DS_SUBMENU = "";

    /**
     * Recycling frees the bitmap's pixels and nulling the field stops later readers from drawing a
     * recycled bitmap; the null check makes repeated calls harmless, and CD_DOWNLOADED_DEPART_LOGO
     * is reset even when no bitmap existed.
     */
    public static void recycleBrandLogo() {
        if (BRAND_LOGO != null) {
            BRAND_LOGO.recycle();
            BRAND_LOGO = null;
        }

        CD_DOWNLOADED_DEPART_LOGO = "";
    }
}
