/*
 * Holds an RFID state as a description with history and status type codes.
 */
package com.ixmenex.common.model;

/**
 * RFID 상태
 */
public class Info_RfidStatus {
    public String DS_HISTORY;
    public String TP_HISTORY;
    public String TP_STATUS;
}
