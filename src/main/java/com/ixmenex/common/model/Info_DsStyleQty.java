package com.ixmenex.common.model;

/**
 * Info_QtyTarget + DS_STYLE (대표 스타일)
 */
public class Info_DsStyleQty extends Info_QtyTarget {
    public String DS_STYLE;
}
