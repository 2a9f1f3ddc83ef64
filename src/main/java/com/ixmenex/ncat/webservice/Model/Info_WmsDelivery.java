package com.ixmenex.ncat.webservice.Model;

/**
 * 피킹/패킹 저장 결과
 * TP_DELIVERY	PICK 또는 그 외
 */
public class Info_WmsDelivery {
    public boolean YN_APPLY;
    public String DS_REMARK;
    public String DS_CATEGORY;
    public String DS_FLOORS;
    public String TP_DELIVERY;
    public int QTY;
}
