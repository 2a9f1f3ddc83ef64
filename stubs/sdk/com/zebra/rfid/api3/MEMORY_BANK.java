// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): MEMORY_BANK.
package com.zebra.rfid.api3;

public enum MEMORY_BANK {
    MEMORY_BANK_RESERVED, MEMORY_BANK_EPC, MEMORY_BANK_TID
}
