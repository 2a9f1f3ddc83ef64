package com.ixmenex.ncat.webservice.Model;

/**
 * 패킹할 피킹 전표
 * SUCCESS	패킹 상태 Y,N
 */
public class Pick_Bill {
    public String DT_DELIVERYPICK;
    public String CD_DELIVERYPICKBILL;
    public String CD_SHOP;
    public String DS_SHOP;
    public String CD_SUBSHOP;
    public String DS_SUBCLASS;
    public Integer QT_DELIVERYPICKTOT;
    public String SUCCESS;
}
