/*
 * Declares the app's named preference entries as shared static objects and supplies the
 * SharedPreferences files they use. On every get or set, each entry asks getPreference for its
 * file, which is opened once through the Application given to init and then cached by name; init
 * must therefore run before any entry is touched. setDownload, isLastDownloadUserSame and
 * removeDownload treat four entries as one record of who last downloaded. RestoreSubMenu keeps one
 * JSON snapshot per screen, user and customer in a file of its own.
 */
package com.ixmenex.common.utils.preference;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;

import java.util.HashMap;
import java.util.Map;

public class DefPref {

    public static TypeSafePrefObj.IntValue LAST_DOWNLOAD_PERCENTAGE = new TypeSafePrefObj.IntValue(
            "LAST_DOWNLOAD_PERCENTAGE", 0);

    public static TypeSafePrefObj.IntValue LAST_DOWNLOAD_BASE_DATE = new TypeSafePrefObj.IntValue(
            "LAST_DOWNLOAD_BASE_DATE", 29);
    public static TypeSafePrefObj.StringValue LAST_UPDATE = new TypeSafePrefObj.StringValue(
            "LAST_UPDATE");
    public static TypeSafePrefObj.StringValue LAST_DOWNLOAD_CD_DEPART = new TypeSafePrefObj.StringValue(
            "LAST_DOWNLOAD_CD_DEPART");
    public static TypeSafePrefObj.StringValue LAST_DOWNLOAD_CD_CUSTOMER = new TypeSafePrefObj.StringValue(
            "LAST_DOWNLOAD_CD_CUSTOMER");
    public static TypeSafePrefObj.StringValue LAST_DOWNLOAD_CD_USER = new TypeSafePrefObj.StringValue(
            "LAST_DOWNLOAD_CD_USER");

    /**
     * Stamps the current display date and copies the department, customer and user codes from
     * DefSetting, so isLastDownloadUserSame can compare against them later.
     */
    public static void setDownload() {
        LAST_UPDATE.set(DefCommon.getDetailDisplayDate(null));
        LAST_DOWNLOAD_CD_DEPART.set(DefSetting.CD_DEPART);
        LAST_DOWNLOAD_CD_CUSTOMER.set(DefSetting.CD_CUSTOMER);
        LAST_DOWNLOAD_CD_USER.set(DefSetting.CD_USER);
    }

    /**
     * True only when all three stored codes equal the current DefSetting codes. Before any
     * setDownload, or after removeDownload, the stored values are null and the result is false.
     */
    public static boolean isLastDownloadUserSame() {
        return DefSetting.CD_DEPART.equals(LAST_DOWNLOAD_CD_DEPART.get())
                && DefSetting.CD_CUSTOMER.equals(LAST_DOWNLOAD_CD_CUSTOMER.get())
                && DefSetting.CD_USER.equals(LAST_DOWNLOAD_CD_USER.get());
    }

    /**
     * Removes the same four keys setDownload writes, so the download record is cleared as a whole.
     */
    public static void removeDownload() {
        LAST_UPDATE.remove();
        LAST_DOWNLOAD_CD_DEPART.remove();
        LAST_DOWNLOAD_CD_CUSTOMER.remove();
        LAST_DOWNLOAD_CD_USER.remove();
    }

    public static TypeSafePrefObj.BoolValue CHECK_SAVE_ID = new TypeSafePrefObj.BoolValue(
            "CHECK_SAVE_ID", false);
    public static TypeSafePrefObj.BoolValue CHECK_AUTO_LOGIN = new TypeSafePrefObj.BoolValue(
            "CHECK_AUTO_LOGIN", false);
    public static TypeSafePrefObj.BoolValue DONT_ASK_SETTING_WHEN_PRINGTING = new TypeSafePrefObj.BoolValue(
            "DONT_ASK_SETTING_WHEN_PRINGTING", false);

    public static TypeSafePrefObj.StringValue LAST_LOGIN_ID = new TypeSafePrefObj.StringValue(
            "LAST_LOGIN_ID");
    public static TypeSafePrefObj.StringValue LAST_LOGIN_PS = new TypeSafePrefObj.StringValue(
            "LAST_LOGIN_PS");
    public static TypeSafePrefObj.Json<CustomerDepart> LAST_LOGIN_CUSTOMER_DEPART = new TypeSafePrefObj.Json<CustomerDepart>(
            CustomerDepart.class, "LAST_LOGIN_CUSTOMER_DEPART");

    public static TypeSafePrefObj.CdsValue LAST_SELECTED_DEPART = new TypeSafePrefObj.CdsValue(
            "LAST_SELECTED_DEPART");

    public static TypeSafePrefObj.CdsValue LAST_CONNECTED_SCANNER = new TypeSafePrefObj.CdsValue(
            "LAST_CONNECTED_SCANNER");
    public static TypeSafePrefObj.CdsValue LAST_CONNECTED_PRINTER = new TypeSafePrefObj.CdsValue(
            "LAST_CONNECTED_PRINTER", new CDS("192.168.0.*", "9100"));

    public static TypeSafePrefObj.IntValue LAST_INQUIRY_BASE_WEEK = new TypeSafePrefObj.IntValue(
            "LAST_INQUIRY_BASE_WEEK", 7);

    public static TypeSafePrefObj.StringValue START_READER_CONNECTION_TIME = new TypeSafePrefObj.StringValue(
            "START_READER_CONNECTION_TIME", "0");
    public static TypeSafePrefObj.StringValue END_READER_CONNECTION_TIME = new TypeSafePrefObj.StringValue(
            "END_READER_CONNECTION_TIME", "0");
    public static TypeSafePrefObj.IntValue TRY_CONNECTION_TIMES = new TypeSafePrefObj.IntValue(
            "TRY_CONNECTION_TIMES", 0);
    public static TypeSafePrefObj.IntValue FAIL_CONNECTION_TIMES = new TypeSafePrefObj.IntValue(
            "FAIL_CONNECTION_TIMES", 0);
    public static TypeSafePrefObj.IntValue DISCONNECT_TIMES = new TypeSafePrefObj.IntValue(
            "DISCONNECT_TIMES", 0);
    public static TypeSafePrefObj.StringValue LAST_READER_MODE = new TypeSafePrefObj.StringValue(
            "LAST_READER_MODE", MODE.RFID.name());
    /**
     * Declared without a default, so get() returns null until a value is stored.
     */
    public static TypeSafePrefObj.IntValue BLUEBIRD_REGION = new TypeSafePrefObj.IntValue(
            "BLUEBIRD_REGION");

    public static TypeSafePrefObj.CdsValue LAST_SELECTED_FITTING_FLOOR = new TypeSafePrefObj.CdsValue(
            "LAST_SELECTED_FITTING_FLOOR");

    /**
     * Set by init; getPreference dereferences it whenever it opens a file that is not yet cached.
     */
    private static Application mApplication;

    public static void init(Application application) {
        mApplication = application;
    }

    /**
     * Caches opened files by name, so each name is opened through the Application only once and
     * the same instance is returned afterwards.
     */
    private static Map<String, SharedPreferences> preferencesMap = new HashMap<String, SharedPreferences>();

    protected static SharedPreferences getPreference(String preferenceName) {
        if (preferencesMap.containsKey(preferenceName)) {
            return preferencesMap.get(preferenceName);
        } else {
            SharedPreferences pref = mApplication.getSharedPreferences(preferenceName,
                    Activity.MODE_PRIVATE);
            preferencesMap.put(preferenceName, pref);
            return pref;
        }
    }

    /**
     * Saves a sub menu's state so it can be restored once: setCurrentState writes it, and
     * getLastState reads it and then deletes it.
     */
    public static class RestoreSubMenu {
        /**
         * 현재 상태를 저장하며, JsonObject에 "RESTORE_DATE" 필드를 자동으로 추가.
         */
        public static void setCurrentState(FormSub formSub, JsonObject object) {
            if (object == null) {
                return;
            }

            if (formSub == null) {
                return;
            }

            String restoreDate = DefCommon.getDetailDisplayDate(null);

            // Adds the property to the caller's own object before storing it, so the caller also
            // sees RESTORE_DATE afterwards.
            object.addProperty("RESTORE_DATE", restoreDate);
            perform(formSub).set(object);
        }

        public static boolean existLastState(FormSub formSub) {
            return perform(formSub).exist();
        }

        public static JsonObject getLastState(FormSub formSub) {
            if (formSub == null) {
                return null;
            }

            JsonObject object = perform(formSub).get();

            // Removing the state right after reading makes the restore one-shot; a second call
            // finds no key and returns the default, which is null.
            removeLastState(formSub);

            return object;
        }

        public static void removeLastState(FormSub formSub) {
            if (formSub == null) {
                return;
            }

            perform(formSub).remove();
        }

        /**
         * A single shared entry in the file "UsPref.RestoreSubMenu" with a null key and a null
         * default; perform sets the key before every use.
         */
        private static TypeSafePrefObj.JsonValue pref = new TypeSafePrefObj.JsonValue(
                TypeSafePrefObj.DEFALT_PREF_NAME + "." + RestoreSubMenu.class.getSimpleName(), null, null);

        private static TypeSafePrefObj.JsonValue perform(FormSub formSub) {
            // Builds the key from the screen's name plus the current user and customer codes; for
            // example, name A, user u1 and customer c1 give "A.u1.c1". Because each call
            // overwrites the shared object, use the returned entry before calling perform again.
            pref.key = formSub.name() + "." + DefSetting.CD_USER + "." + DefSetting.CD_CUSTOMER;
            return pref;
        }
    }
}
