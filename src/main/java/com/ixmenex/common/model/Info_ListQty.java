/*
 * Pairs a UsList of T, created empty, with a quantity and a target quantity.
 */
package com.ixmenex.common.model;

import com.ixmenex.common.domain.UsList;

public class Info_ListQty<T> {
	public UsList<T> LIST = new UsList<>();
	public int QTY;
	public int QT_TARGET;
}
