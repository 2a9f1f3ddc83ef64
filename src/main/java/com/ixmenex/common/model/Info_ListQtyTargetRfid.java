package com.ixmenex.common.model;

/**
 * Info_ListQty + YN_RFID (RFID 로 읽은 제품인가)
 */
public class Info_ListQtyTargetRfid<T> extends Info_ListQty<T> {
    public boolean YN_RFID;
}
