package com.ixmenex.ncat.webservice.Model;

import java.util.List;

/**
 * 출고 리스트 조회 조건
 */
public class ListBill {
    public String DT_DELIFIX;
    public String TP_FIX;
    public List<String> CATEGORIES;
}
