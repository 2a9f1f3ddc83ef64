/*
 * Adds two typed preference keys to DefPref: a string for LAST_UPDATE_BRAND_CODE and a CdsValue
 * for LAST_SELECT_WAREHOUSE.
 */
package com.ixmenex.ncat.utils;

import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;

public class UsPref extends DefPref {

    public static TypeSafePrefObj.StringValue LAST_UPDATE_BRAND_CODE = new TypeSafePrefObj.StringValue("LAST_UPDATE_BRAND_CODE");
    public static TypeSafePrefObj.CdsValue LAST_SELECT_WAREHOUSE = new TypeSafePrefObj.CdsValue("LAST_SELECT_WAREHOUSE");
}
