package com.ixmenex.ncat.webservice.Model;

/**
 * 출고 리스트 (거래처별)
 * SUCCESS	피킹 적용 상태 Y,N
 */
public class Bill {
    public String CD_SHOP;
    public String DS_SHOP;
    public String CD_BILL;
    public String SUCCESS;
    public String DS_FLOORS;
    public String CD_SUBCLASS;
}
