package com.ixmenex.common.domain;

/**
 * 제품 변환(바코드/RFID → 제품) 실패. 메시지는 UsAsync 에서 그대로 토스트된다.
 */
public class ProductConvertException extends RuntimeException {
}
