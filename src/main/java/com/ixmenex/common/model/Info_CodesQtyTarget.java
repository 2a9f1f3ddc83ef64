package com.ixmenex.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * QTY: QT_TARGET 의 일부분으로서 제품 자체의 수량을 의미함
 */
public class Info_CodesQtyTarget extends Info_Codes {
    /**
     * CODES starts empty, and QTY and QT_TARGET default to 0 until set.
     */
    public List<String> CODES = new ArrayList<>();
    public int QTY;
    public int QT_TARGET;
}
