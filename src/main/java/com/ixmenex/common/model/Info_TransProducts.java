package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 전송 결과/요청
 * YN_APPLY	적용여부
 * DS_REMARK	비고(오류 메시지)
 * PRODUCTS	제품 리스트
 */
public class Info_TransProducts<T> implements Info {
    public boolean YN_APPLY;
    public String DS_REMARK;
    public List<T> PRODUCTS = new ArrayList<>();
}
