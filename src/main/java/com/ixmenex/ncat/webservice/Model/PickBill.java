/*
 * Web service model of one pick bill with its shop, floor, warehouse and subclass text.
 */
package com.ixmenex.ncat.webservice.Model;

/**
 * 피킹번호 조회 결과
 */
public class PickBill {
    public String DT_DELIVERYPICK;
    public String CD_DELIVERYPICKBILL;
    public String CD_SHOP;
    public String DS_SHOP;
    public String DS_FLOORS;
    public String DS_WAREHOUSE;
    public String DS_SUBCLASS;
    /**
     * Integer rather than int, so it can be null.
     */
    public Integer QTY;
}
