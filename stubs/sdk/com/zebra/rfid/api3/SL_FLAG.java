// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): SL_FLAG (value-coded).
package com.zebra.rfid.api3;

public enum SL_FLAG {
    SL_FLAG_ASSERTED, SL_FLAG_DEASSERTED, SL_ALL;

    public int getValue() {
        return ordinal();
    }

    public static SL_FLAG GetSLFlag(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
