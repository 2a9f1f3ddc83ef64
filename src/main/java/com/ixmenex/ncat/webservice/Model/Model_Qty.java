package com.ixmenex.ncat.webservice.Model;

/**
 * QT_DELIVERYPICK	피킹 수량
 */
public class Model_Qty {
    public Integer QT_DELIVERYPICK;
}
