package com.ixmenex.common.model;

/**
 * QTY: QT_TARGET 의 일부분으로서 제품 자체의 수량을 의미함
 */
public class Info_Qty implements Info {
	/**
	 * Defaults to 0, so an unset value and a zero count look the same.
	 */
	public int QTY;
}
