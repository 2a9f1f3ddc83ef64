package com.ixmenex.common.model;

/**
 * 제품(스타일/컬러/사이즈) 모델 표시용
 */
public interface Model_Product {
}
