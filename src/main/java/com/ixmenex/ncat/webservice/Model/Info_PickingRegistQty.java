package com.ixmenex.ncat.webservice.Model;

/**
 * 피킹 등록 제품 정보
 * CD_TEMPCODE2	보조코드, DS_LOCATION 로케이션, CD_SUBCLASS 소분류
 * QT_STOCK 재고, QT_DELIFIX 출고확정, QT_DELIFIX_TOT 출고확정 합계, QT_PACK 팩 입수
 * is* : 화면에서만 쓰는 확인 상태
 */
public class Info_PickingRegistQty {
    public String CD_TEMPCODE2;
    public String DS_LOCATION;
    public String CD_SUBCLASS;
    public int QT_STOCK;
    public int QT_DELIFIX;
    public int QT_DELIFIX_TOT;
    public int QT_PACK;

    public boolean isCheck;
    public boolean isCheckProd;
    public boolean isCheckedOverDelifix;
    public boolean isCheckedOverStock;
}
