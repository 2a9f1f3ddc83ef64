/*
 * Web service model holding date, bill, shop and subclass codes as strings.
 */
package com.ixmenex.ncat.webservice.Model;

/**
 * 피킹 삭제 조건
 */
public class DeleteBill {
    public String DT_DELIFIX;
    public String CD_DELIFIXBILL;
    public String CD_SHOP;
    public String CD_SUBCLASS;
}
