package com.ixmenex.common.model;

/**
 * 기본기능: RFID
 * CD_SHOP	매장코드
 * DS_SHOP	매장명
 */
public class Shop {
    /**
     * Both fields stay null until set, since only the default constructor exists.
     */
    public String CD_SHOP;
    public String DS_SHOP;
}
