// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): FILTER_ACTION.
package com.zebra.rfid.api3;

public enum FILTER_ACTION {
    FILTER_ACTION_STATE_AWARE
}
