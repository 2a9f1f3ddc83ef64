// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): STATUS_EVENT_TYPE.
package com.zebra.rfid.api3;

public enum STATUS_EVENT_TYPE {
    HANDHELD_TRIGGER_EVENT, INVENTORY_STOP_EVENT, BATTERY_EVENT, OPERATION_END_SUMMARY_EVENT
}
