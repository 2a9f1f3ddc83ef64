package com.ixmenex.common.domain;

/**
 * 작업유형: ORDER 주문(지시) 작업, FREE 자유 작업
 */
public enum TpWork {
    ORDER, FREE
}
