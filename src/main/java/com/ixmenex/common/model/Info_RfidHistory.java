/*
 * One RFID history entry: description, bill date and code, customer and registration time.
 */
package com.ixmenex.common.model;

/**
 * RFID 이력
 */
public class Info_RfidHistory {
    public String DS_HISTORY;
    public String DT_BILL;
    public String CD_BILL;
    public String DS_CUSTOMER;
    public String DM_REGISTER;
}
