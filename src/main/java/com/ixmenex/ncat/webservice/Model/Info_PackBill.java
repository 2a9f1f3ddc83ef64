/*
 * Web service model with pick date, pick bill, shop and sub-shop codes.
 */
package com.ixmenex.ncat.webservice.Model;

/**
 * 패킹 저장 요청
 */
public class Info_PackBill {
    public String DT_DELIVERYPICK;
    public String CD_DELIVERYPICKBILL;
    public String CD_SHOP;
    public String CD_SUBSHOP;
}
