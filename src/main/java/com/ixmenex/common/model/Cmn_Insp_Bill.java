package com.ixmenex.common.model;

/**
 * 검수 전송 결과
 * YN_AUTO	자동 처리 여부
 */
public class Cmn_Insp_Bill<T> extends Bill<T> {
    public boolean YN_AUTO;
}
