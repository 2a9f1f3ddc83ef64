/*
 * Keeps DefSetting's values and adds a clear() that delegates to DefSetting.clear().
 */
package com.ixmenex.ncat.utils;

import com.ixmenex.common.utils.DefSetting;

public class Setting extends DefSetting {

    public static void clear() {
        DefSetting.clear();
    }
}
