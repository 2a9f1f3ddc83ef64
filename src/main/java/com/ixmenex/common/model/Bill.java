/*
 * Holds one bill: its date and number, an optional target date and number, a product list, a
 * payload of type T, and customer, transfer and work fields. Each constructor sets only the key
 * pair, both pairs, or the payload, and leaves every other field null. PRODUCTS is the one field
 * that always starts non-null.
 */
package com.ixmenex.common.model;

import com.ixmenex.common.domain.ProductList;

/**
 * 빌지
 * DT_BILL              일자
 * CD_BILL              빌지번호
 * PRODUCTS             제품 리스트
 */
public class Bill<T> {
    public String DT_BILL;          // String
    public String CD_BILL;          // String
    public String DT_TARGET;        // String
    public String CD_TARGET;        // String
    /**
     * Created empty for every instance, whichever constructor runs, so callers can add products
     * without a null check.
     */
    public ProductList<T> PRODUCTS = new ProductList<>();
    public T INFO;


    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
    public String DT_TRANS;
    public String DT_WORK;
    public String DS_BILL;
    public String TP_BILL;
    /**
     * Boxed, so it stays null until set, unlike the int quantities in the Info_ types.
     */
    public Integer TOTAL_QTY;
    public String TEMP0;
    public String TEMP1; // 임시
    public String TEMP2; // 임시
    public String DS_TARGET;
    public Boolean YN_RFID;

    public Bill() { }

    public Bill(String dtBill, String cdBill) {
        this.DT_BILL = dtBill;
        this.CD_BILL = cdBill;
    }

    public Bill(String dtBill, String cdBill, String dtTarget, String cdTarget) {
        this.DT_BILL = dtBill;
        this.CD_BILL = cdBill;
        this.DT_TARGET = dtTarget;
        this.CD_TARGET = cdTarget;
    }

    public Bill(T info) {
        this.INFO = info;
    }
}
