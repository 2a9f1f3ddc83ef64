// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): INVENTORY_STATE (value-coded).
package com.zebra.rfid.api3;

public enum INVENTORY_STATE {
    INVENTORY_STATE_A, INVENTORY_STATE_B, INVENTORY_STATE_AB_FLIP;

    public int getValue() {
        return ordinal();
    }

    public static INVENTORY_STATE GetInventoryState(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
