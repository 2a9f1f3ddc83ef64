package com.ixmenex.common.domain;

import com.google.gson.JsonObject;

/**
 * 바코드/RFID 로 만든 제품을 폼이 고치거나 바꾸거나(null 이면 버림) 하는 리스너.
 */
public interface OnConvertListener<T> {
    Product<T> onConvertRfid(String code, Product<T> product);

    Product<T> onConvertBarcode(String code, JsonObject json, Product<T> product);

    default void onAfterConvertRfidByJsonObject(String uid, JsonObject json, Product<T> product) {
    }
}
