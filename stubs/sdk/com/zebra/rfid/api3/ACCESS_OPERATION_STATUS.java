// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): ACCESS_OPERATION_STATUS.
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_STATUS {
    ACCESS_SUCCESS
}
