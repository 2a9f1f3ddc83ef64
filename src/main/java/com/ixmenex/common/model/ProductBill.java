package com.ixmenex.common.model;

import com.ixmenex.common.domain.ProductList;

/**
 * 제품 전표: INFO 전표 정보, PRODUCTS 제품 리스트
 */
public class ProductBill<I, P> {
    public String DT_BILL;
    public String CD_BILL;
    public String DS_BILL;
    public String TP_BILL;
    public Integer TOTAL_QTY;
    public I INFO;
    public ProductList<P> PRODUCTS = new ProductList<>();
}
