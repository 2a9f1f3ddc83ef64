package com.ixmenex.ncat.webservice.Model;

/**
 * 패킹 상세 제품 (QTYINFO 수량 정보)
 */
public class Info_Product<T> {
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T QTYINFO;
}
