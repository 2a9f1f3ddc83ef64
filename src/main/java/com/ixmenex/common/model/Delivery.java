package com.ixmenex.common.model;

/**
 * 출고유형
 * CD_CODE	코드
 * DS_CODE	명칭
 */
public class Delivery {
    public String CD_CODE;
    public String DS_CODE;
}
