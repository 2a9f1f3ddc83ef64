// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): RFIDResults.
package com.zebra.rfid.api3;

public enum RFIDResults {
    RFID_READER_NOT_CONNECTED, RFID_READER_REGION_NOT_CONFIGURED, RFID_ACCESS_TAG_NOT_FOUND
}
