/*
 * Inventory bill header with transfer and RFID flags; stock and counted quantities may be null.
 */
package com.ixmenex.common.model;

/**
 * 재고조사 전표
 */
public class Inventory_Bill {
    public String DT_INVENTORY;
    public String CD_INVENTORY;
    public String TP_STOCK;
    public boolean YN_TRANS;
    public boolean YN_RFID;
    public Integer QT_STOCK;
    public Integer QTY;
}
