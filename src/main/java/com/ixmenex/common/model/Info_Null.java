package com.ixmenex.common.model;

/**
 * 조회 정보 없음
 */
public class Info_Null implements Info {
}
