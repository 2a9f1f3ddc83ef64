package com.ixmenex.common.model;

/**
 * QTY	수량
 * QT_FIX	확정수량
 */
public class Info_QtyFix extends Info_Qty {
    public int QT_FIX;
}
