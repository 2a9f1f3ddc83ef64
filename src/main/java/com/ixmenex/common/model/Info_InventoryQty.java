package com.ixmenex.common.model;

/**
 * 재고조사 전송: QT_STOCK 재고, QTY 실사, INFO 코드 정보
 */
public class Info_InventoryQty<T> implements Info {
    public int QT_STOCK;
    public int QTY;
    public T INFO;

    public Info_InventoryQty() {
    }

    public Info_InventoryQty(T info) {
        this.INFO = info;
    }
}
