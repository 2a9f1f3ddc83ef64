/*
 * Transfer request listing products, each carrying its RFID codes in an Info_Codes.
 */
package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * PRODUCTS	전송 제품 리스트
 */
public class Info_Products implements Info {
    public List<Scs<Info_Codes>> PRODUCTS = new ArrayList<>();
}
