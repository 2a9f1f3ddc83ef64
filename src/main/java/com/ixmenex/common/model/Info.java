package com.ixmenex.common.model;

/**
 * 조회 정보(INFO) 모델 표시용
 */
public interface Info {
}
