package com.ixmenex.common.model;

/**
 * CD_CUSTOMER	거래처코드
 * DS_CUSTOMER	거래처명
 */
public class Customer {
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
}
