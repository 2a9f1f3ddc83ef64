package com.ixmenex.common.model;

/**
 * CD_DEPART	부서코드
 * DS_DEPART	부서명
 */
public class Depart {
    public String CD_DEPART;
    public String DS_DEPART;
}
