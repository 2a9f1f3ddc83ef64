// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): SESSION (value-coded).
package com.zebra.rfid.api3;

public enum SESSION {
    SESSION_S0, SESSION_S1, SESSION_S2, SESSION_S3;

    public int getValue() {
        return ordinal();
    }

    public static SESSION GetSession(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
