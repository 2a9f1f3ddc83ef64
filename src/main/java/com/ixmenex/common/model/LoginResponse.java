package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

/**
 * CD_COMPANY	회사코드
 * DS_COMPANY	회사명
 * TP_CUSTOMER	회사타입
 * DS_USER	사용자명
 * DM_SERVERTIME	서버시작시간
 * DS_MACHINE	서버에서 DB가 실행되고 있는 머신명
 */
public class LoginResponse<T extends Info> {
    public String CD_COMPANY;
    public String DS_COMPANY;
    public String TP_CUSTOMER;
    public String DS_USER;
    /**
     * The type is bound to Info, so classes such as Info_QtyTarget or Uid fit here.
     */
    public T INFO; // 각 회사별 조회 정보
    public String DM_SERVERTIME;
    public String DS_MACHINE;
	public boolean YN_MASTER;	//본사인가
    /**
     * Starts as an empty list rather than null.
     */
    public UsList<CustomerDepart> ASSIGNED_CUSTOMER_DEPARTS = new UsList<>(); // 사용자에게 할당된 대행사별 정보 LIST CD_DEPART_TRANS, DS_DEPART_TRANS
}
