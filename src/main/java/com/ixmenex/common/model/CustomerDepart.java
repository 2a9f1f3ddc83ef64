/*
 * Holds the department and customer codes with names assigned to a user; Type says which pair is
 * meant.
 */
package com.ixmenex.common.model;

/**
 * 사용자에게 할당된 부서(브랜드) / 거래처(창고)
 */
public class CustomerDepart {
    public enum Type { DEPART, CUSTOMER }

    public String CD_DEPART;
    public String DS_DEPART;
    public String CD_CUSTOMER;
    public String DS_CUSTOMER;
}
