// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): STATE_AWARE_ACTION.
package com.zebra.rfid.api3;

public enum STATE_AWARE_ACTION {
    STATE_AWARE_ACTION_INV_A, STATE_AWARE_ACTION_INV_B_NOT_INV_A
}
