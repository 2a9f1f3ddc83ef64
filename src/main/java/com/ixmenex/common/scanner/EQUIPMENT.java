/*
 * Lists the supported reader devices, each carrying whether it needs Bluetooth discovery, an
 * optional test on a Bluetooth device name, and a display label read through the getters.
 * BLUEBIRD, BLUEBIRD_BARCODE and ZEBRA supply a null filter.
 */
package com.ixmenex.common.scanner;

import com.ixmenex.common.dialog.Function;

import org.apache.commons.lang3.StringUtils;

public enum EQUIPMENT {
    SWING(true, s -> StringUtils.startsWith(s, "SWING"), "Swing-U "),
    BLUEBIRD(false, null, "BlueBird"),
    BLUEBIRD_BARCODE(false, null, "BlueBird Barcode"),
    SMS1339(true, s -> StringUtils.startsWith(s, "MS3"), "SMS-1339"),
    /**
     * Also matches "SN" names of exactly 12 characters, so "SN1234567890" passes but "SN123"
     * fails; length() runs only after startsWith succeeded, so a null name returns false.
     */
    PM3(true, s -> StringUtils.startsWith(s, "PM3") || (StringUtils.startsWith(s,"SN") && s.length() == 12), "PM3"),
    KDC200(true, s -> StringUtils.startsWith(s, "KDC200"), "KDC200"),
    KDC250(true, s -> StringUtils.startsWith(s, "KDC250"), "KDC250"),
    KDC270(true, s -> StringUtils.startsWith(s, "KDC270"), "KDC270"),
    KDC350(true, s -> StringUtils.startsWith(s, "KDC350"), "KDC350"),
    /**
     * Exact match on either name, not a prefix.
     */
    SHR200(false, s -> StringUtils.equalsAny(s, "C5000", "SHR-200"), "SHR-200"),
    ZEBRA(false, null, "ZEBRA");

    EQUIPMENT(boolean needDiscovery, Function.P1<String, Boolean> mBluetoothNameFilter, String displayName) {
        this.needDiscovery = needDiscovery;
        this.mBluetoothNameFilter = mBluetoothNameFilter;
        this.displayName = displayName;
    }

    boolean needDiscovery;
    private Function.P1<String, Boolean> mBluetoothNameFilter;
    String displayName;

    public boolean isNeedDiscovery() {
        return needDiscovery;
    }
    public Function.P1<String, Boolean> getBluetoothNameFilter() {
        return mBluetoothNameFilter;
    }
    public String getDisplayName() {
        return displayName;
    }
}
