package com.ixmenex.common.model;

/**
 * CD_WAREHOUSE	창고코드
 * DS_WAREHOUSE	창고명
 */
public class WareHouse {
    public String CD_WAREHOUSE;
    public String DS_WAREHOUSE;
}
