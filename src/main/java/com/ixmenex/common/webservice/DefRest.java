/*
 * Gathers the app's REST plumbing: shared Retrofit service instances, a hook that adds identifying
 * headers to a Request.Builder, readers for Gson JSON rows that tolerate nulls, and synchronous
 * call runners. The runners execute a Call, check the first row of the RE_RESULT array for an
 * update flag, and turn failed HTTP responses into exceptions. The getters then pull typed values
 * out of the returned rows, turning missing or JSON-null columns into defaults such as "", false,
 * -1 or null.
 */
package com.ixmenex.common.webservice;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixmenex.common.utils.DefSetting;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class DefRest {
    public static final String RESP_TABLE = "RE_RESULT";
    /**
     * This marker is written by sumStringUseRegex in place of a null or empty value.
     */
    public static final String NULL = "@NL@";
    /**
     * This separator is appended after every value in sumStringUseRegex.
     */
    private static final String PARSER = "@!$@";
    /**
     * Each service is built once during class initialisation with its own pair of numeric
     * settings. FACT_DELIVERY_INSP is the only one whose first value is 60 instead of 10, and the
     * second value is either 60 or 60 * 30 = 1800.
     */
    public static UsungBaseService USUNG_BASE = UsRetrofit.build(new UsungServiceSpec(UsungBaseService.class), 10, 60);
    public static DefUsungCommonService DEF_USUNG_COMMON = UsRetrofit.build(new UsungServiceSpec(DefUsungCommonService.class), 10, 60 * 30);
    public static FactDeliveryInspRestService FACT_DELIVERY_INSP = UsRetrofit.build(new UsungServiceSpec(FactDeliveryInspRestService.class), 60, 60 * 30);
    public static DefUsungShopService DEF_USUNG_SHOP = UsRetrofit.build(new UsungServiceSpec(DefUsungShopService.class), 10, 60 * 30);
    public static RfiduidRestService RFIDUID = UsRetrofit.build(new UsungServiceSpec(RfiduidRestService.class), 10, 60);
    public static RfiduidPublishRestService RFIDUID_PUBLISH = UsRetrofit.build(new UsungServiceSpec(RfiduidPublishRestService.class), 10, 60);
    public static FactDownloadRestService FACT_DOWNLOAD = UsRetrofit.build(new UsungServiceSpec(FactDownloadRestService.class), 10, 60 * 30);
    private static final String TAG = DefRest.class.getSimpleName();

    /**
     * Company, department, machine number and serial are always added. User, customer type,
     * customer code and phone are added only when non-empty. The app type, device type and both
     * version values are fixed literals.
     */
    protected static void onRequestBuid(Request.Builder builder) {
        builder.addHeader("CD_COMPANY", DefSetting.CD_COMPANY);
        builder.addHeader("CD_DEPART", DefSetting.CD_DEPART);
        if (!StringUtils.isEmpty(DefSetting.CD_USER)) builder.addHeader("CD_USER", DefSetting.CD_USER);
        if (!StringUtils.isEmpty(DefSetting.TP_CUSTOMER)) builder.addHeader("TP_CUSTOMER", DefSetting.TP_CUSTOMER);
        if (!StringUtils.isEmpty(DefSetting.CD_CUSTOMER)) builder.addHeader("CD_CUSTOMER", DefSetting.CD_CUSTOMER);
        builder.addHeader("TP_APP", "WMS");
        builder.addHeader("TP_DEVICE", "MOBILE");
        builder.addHeader("DS_MACHINE", DefSetting.EQUIP_NUM);
        builder.addHeader("DS_DEVICE", Build.DEVICE);
        builder.addHeader("CD_SERIALNUM", DefSetting.MACHINE_SERIAL);
        if (!StringUtils.isEmpty(DefSetting.DS_PHONENUM)) builder.addHeader("DS_PHONE", DefSetting.DS_PHONENUM);
        builder.addHeader("CD_VERSION", String.valueOf(49));
        builder.addHeader("DS_VERSION", "3.87");
    }

    /**
     * A missing or JSON-null TP_ERR reaches ErrorType.parse as an empty string.
     */
    public static ErrorType getErrorType(JsonElement element) {
        return ErrorType.parse(getString(element, "TP_ERR"));
    }

    public static boolean getYN_APPLY(JsonObject object) {
        return getBool(object, "YN_APPLY");
    }

    public static boolean getYN_APPLY(JsonElement element) {
        return getYN_APPLY(element.getAsJsonObject());
    }

    /**
     * A missing or JSON-null column gives false, and a JSON boolean is returned as it is. Any
     * other primitive is true only if its text is Y in either case, so "y" gives true while "N" or
     * "1" gives false.
     */
    public static boolean getBool(JsonObject object, String columnName) {
        JsonPrimitive jp = object.getAsJsonPrimitive(columnName);
        if (jp == null || jp.isJsonNull()) {
            return false;
        } else {
            if (jp.isBoolean()) {
                return jp.getAsBoolean();
            } else {
                return jp.getAsString().toUpperCase().equals("Y");
            }
        }
    }

    public static boolean getBool(JsonElement element, String columnName) {
        return getBool(element.getAsJsonObject(), columnName);
    }

    /**
     * A missing or JSON-null column reads as "", and numbers come back as their text, so 5 becomes
     * "5".
     */
    public static String getString(JsonObject object, String columnName) {
        JsonElement jsonElement = object.get(columnName);
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return "";
        } else {
            return jsonElement.getAsString();
        }
    }

    /**
     * With extra names, the columns' texts are joined in order with no separator and absent
     * columns add nothing; for example, A="AB", B missing and C="7" give "AB7".
     */
    public static String getString(JsonElement element, String columnName, String... columnNames) {
        if (columnNames.length == 0) {
            return getString(element.getAsJsonObject(), columnName);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(element.getAsJsonObject(), columnName));
            for (String name : columnNames) {
                builder.append(getString(element.getAsJsonObject(), name));
            }
            return builder.toString();
        }
    }

    public static String getStringIfNotNull(JsonObject object, String columnName) {
        JsonElement jsonElement = object.get(columnName);
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        } else {
            return jsonElement.getAsString();
        }
    }

    /**
     * Joins like getString but returns null when the joined text is empty, which happens when
     * every column is missing, JSON-null or an empty string.
     */
    public static String getStringIfNotNull(JsonElement element, String columnName, String... columnNames) {
        if (columnNames.length == 0) {
            return getStringIfNotNull(element.getAsJsonObject(), columnName);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(StringUtils.defaultString(getStringIfNotNull(element.getAsJsonObject(), columnName)));
            for (String name : columnNames) {
                builder.append(StringUtils.defaultString(getStringIfNotNull(element.getAsJsonObject(), name)));
            }
            return builder.length() == 0 ? null : builder.toString();
        }
    }

    public static JsonArray getArray(JsonElement element, String name) {
        return element.getAsJsonObject().getAsJsonArray(name);
    }

    /**
     * Returns -1 for a missing, JSON-null or empty-string column. A numeric string such as "42" is
     * parsed to 42, while non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    public static long getLong(JsonElement element, String columnName) {
        JsonElement re = element.getAsJsonObject().get(columnName);
        long result = -1;
        if (re != null && !re.isJsonNull()) {
            if (re.getAsJsonPrimitive().isNumber()) {
                result = re.getAsLong();
            } else if (!re.getAsString().isEmpty()) {
                result = Long.parseLong(re.getAsString());
            }
        }
        return result;
    }

    /**
     * Follows the same rules as getLong, giving -1 for an absent or empty column and parsing text
     * otherwise.
     */
    public static int getInt(JsonObject object, String columnName) {
        JsonElement re = object.get(columnName);
        int result = -1;
        if (re != null && !re.isJsonNull()) {
            if (re.getAsJsonPrimitive().isNumber()) {
                result = re.getAsInt();
            } else if (!re.getAsString().isEmpty()) {
                result = Integer.parseInt(re.getAsString());
            }
        }
        return result;
    }

    public static int getInt(JsonElement element, String columnName) {
        return getInt(element.getAsJsonObject(), columnName);
    }

    @NonNull
    public static String sumStringUseRegex(Object... columnNames) {
        StringBuilder colName = new StringBuilder();
        for (int i = 0; i < columnNames.length; i++) {
            colName.append(columnNames[i] == null || columnNames[i].toString().isEmpty() ? NULL : columnNames[i]).append(PARSER);
        }
        return colName.toString();
    }

    public static boolean contains(JsonElement element, String columnName) {
        return element.getAsJsonObject().has(columnName);
    }

    /**
     * True only when the column exists and its value is not JSON null, so a present but null
     * column counts as missing.
     */
    public static boolean isNotNull(JsonElement element, String columnName) {
        return element.getAsJsonObject().has(columnName) && !element.getAsJsonObject().get(columnName).isJsonNull();
    }

    /**
     * Stops at the first missing or null column, so the result is true only if every named column
     * holds a value.
     */
    public static boolean isNoneNull(JsonElement element, String columnName, String... columnNames) {
        if (columnNames.length == 0) {
            return isNotNull(element, columnName);
        } else {
            if (!isNotNull(element, columnName)) return false;
            for (String name : columnNames) {
                if (!isNotNull(element, name)) return false;
            }
        }
        return true;
    }


    public static JsonObject execute(Call<JsonObject> request) throws IOException, UsRetrofit.ResponseException {
        final Response<JsonObject> response = request.execute();
        if (response.isSuccessful()) {
            // Only the first row's YN_APPLY is checked. The value U raises NeedUpdateException
            // carrying that row's UPDATE_URL, while any other value, a missing table or an empty
            // table lets the body be returned.
            JsonArray ra = response.body().getAsJsonArray(RESP_TABLE);
            if (ra != null && ra.size() > 0) {
                String ynApply = getString(ra.get(0), "YN_APPLY");
                if (ynApply.equals("U")) {
                    final String updateUrl = getString(ra.get(0), "UPDATE_URL");
                    throw new UsRetrofit.NeedUpdateException(updateUrl);
                }
            }
            return response.body();
        } else {
            // For HTTPS hosts whose names contain either listed substring, the ResponseException
            // is first passed to UsRetrofit.handleException. The caller then receives a
            // CustomResponseException holding a fixed message and the status code; every other
            // failure throws ResponseException directly.
            HttpUrl httpUrl = response.raw().request().url();
            if (httpUrl.isHttps() && (httpUrl.host().contains("shoplink") || httpUrl.host().contains("rfidapi")))  {
                UsRetrofit.handleException(new UsRetrofit.ResponseException(response));
                throw new UsRetrofit.CustomResponseException("[ 샵링크 데이터 처리 오류 - " + response.code() + " ]");
            } else {
                throw new UsRetrofit.ResponseException(response);
            }
        }
    }

    public static JsonArray executeRespAry(Call<JsonObject> request) throws IOException, UsRetrofit.ResponseException {
        return execute(request).getAsJsonArray(RESP_TABLE);
    }

    /**
     * Expects RE_RESULT to hold at least one row and returns the first row as an object.
     */
    public static JsonObject executeRespObj(Call<JsonObject> request) throws IOException, UsRetrofit.ResponseException {
        return executeRespAry(request).get(0).getAsJsonObject();
    }

    /**
     * Reads the whole body into a string and rewraps any IOException in the unchecked
     * JsonIOException, so callers need not declare it.
     */
    public static JsonObject parseToJson(ResponseBody body) {
        try {
            return new JsonParser().parse(body.string()).getAsJsonObject();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
