// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): ENUM_TRANSPORT.
package com.zebra.rfid.api3;

public enum ENUM_TRANSPORT {
    SERVICE_SERIAL, BLUETOOTH
}
