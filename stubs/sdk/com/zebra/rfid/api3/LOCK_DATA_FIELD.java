// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): LOCK_DATA_FIELD.
package com.zebra.rfid.api3;

public enum LOCK_DATA_FIELD {
    LOCK_EPC_MEMORY
}
