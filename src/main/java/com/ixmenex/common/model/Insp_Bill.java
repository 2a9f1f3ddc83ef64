package com.ixmenex.common.model;

/**
 * 검수 전표 (거래처 포함)
 */
public class Insp_Bill<T> extends Bill<T> {
}
