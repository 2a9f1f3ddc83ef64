package com.ixmenex.common.model;

/**
 * 재고조사 조회: QT_STOCK 재고, QTY 실사, DIFF 차이
 */
public class Info_InquiryQty extends Info_Qty {
    public int QT_STOCK;
    public int DIFF;
}
