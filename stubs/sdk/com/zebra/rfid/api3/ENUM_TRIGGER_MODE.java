// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): ENUM_TRIGGER_MODE.
package com.zebra.rfid.api3;

public enum ENUM_TRIGGER_MODE {
    RFID_MODE, BARCODE_MODE
}
