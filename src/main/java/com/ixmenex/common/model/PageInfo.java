/*
 * Holds one page of results, with previous and next flags and its payload in INFO.
 */
package com.ixmenex.common.model;

/**
 * 페이지 조회 결과
 */
public class PageInfo<T> {
    public int currentPage;
    public boolean existPrev;
    public boolean existNext;
    public T INFO;
}
