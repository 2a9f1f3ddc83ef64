// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): ACCESS_OPERATION_CODE.
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_CODE {
    ACCESS_OPERATION_READ
}
