/*
 * Web service model of public string fields; any field not set stays null.
 */
package com.ixmenex.ncat.webservice.Model;

/**
 * 피킹 상세 조회 조건
 */
public class DetailBill {
    public String DT_DELIFIX;
    public String CD_BILL;
    public String TP_FIX;
    public String CD_SHOP;
    public String CD_SUBCLASS;
}
