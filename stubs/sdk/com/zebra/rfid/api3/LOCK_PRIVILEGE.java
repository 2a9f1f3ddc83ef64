// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): LOCK_PRIVILEGE.
package com.zebra.rfid.api3;

public enum LOCK_PRIVILEGE {
    LOCK_PRIVILEGE_PERMA_LOCK
}
