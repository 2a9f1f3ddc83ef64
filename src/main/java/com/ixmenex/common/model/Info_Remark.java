/*
 * Attaches a remark text to a nested payload of any type.
 */
package com.ixmenex.common.model;

/**
 * 기본기능: 주문조회
 */
public class Info_Remark<T> implements Info {
    public String DS_REMARK;
    public T INFO;
}
