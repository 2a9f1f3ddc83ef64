/*
 * Replace hook for TextProperties that shortens an ID string to a fixed slice before display; the
 * static form lets other code apply the same shortening without a listener instance.
 */
package com.ixmenex.common.views.listview;

import org.apache.commons.lang3.StringUtils;

public class OnRfidUidReplaceListener implements TextProperties.OnReplaceListener {
    @Override
    public String replace(String newText) {
        return replaceShortUid(newText);
    }

    public static String replaceShortUid(String uid) {
        return StringUtils.equals("NCAT", "FOREST") ? uid.substring(28, 32) : StringUtils.left(uid, 12);
    }
}
