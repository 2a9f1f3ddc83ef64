package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * TP_INVENTORY	전체 재고조사 여부
 * YN_TRANS	전송여부
 * YN_RFID	RFID 작업여부
 * INFO	제품 리스트
 */
public class Info_InventoryProducts<T> implements Info {
    public boolean TP_INVENTORY;
    public boolean YN_TRANS;
    public boolean YN_RFID;
    public List<T> INFO = new ArrayList<>();
}
