package com.ixmenex.common.model;

/**
 * 검수 전표 수량: QT_TARGET, QTY
 */
public class Cmn_Info_Insp_Qty extends Info_QtyTarget {
}
