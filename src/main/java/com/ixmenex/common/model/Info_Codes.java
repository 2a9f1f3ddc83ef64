package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * CODES	RFID 코드 리스트
 */
public class Info_Codes implements Info {
    public List<String> CODES = new ArrayList<>();
}
