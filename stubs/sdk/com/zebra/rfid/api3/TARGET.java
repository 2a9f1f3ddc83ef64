// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): TARGET.
package com.zebra.rfid.api3;

public enum TARGET {
    TARGET_INVENTORIED_STATE_S1
}
