package com.ixmenex.common.model;

/**
 * DS_PRODUCT	제품 표시 문자열 (스타일-컬러-사이즈(차수))
 * INFO	제품별 정보
 */
public class Ds_Product<T> implements Model_Product {
    public String DS_PRODUCT;
    public T INFO;
}
