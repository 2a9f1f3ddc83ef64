package com.ixmenex.common.model;

/**
 * 기본기능: 전출
 */
public class Info_QtyTargetFix {
	public int QT_TARGET;   // 모든 제품 QTY 합계 QT_TARGET
    public int QTY;   		// '조회'용
	/**
	 * Defaults to 0. This class does not implement Info, unlike Info_QtyTarget.
	 */
	public int QT_FIX;
}
