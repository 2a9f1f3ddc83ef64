package com.ixmenex.common.model;

/**
 * CD_BUSINESS	업무명
 * INFO	업무별 정보
 */
public class Business<T> {
    public String CD_BUSINESS;
    public T INFO;
}
