/*
 * Two transfer counts, QT_TRANS_NO and QT_TRANS_YES, carried as an Info payload.
 */
package com.ixmenex.common.model;

public class Info_TransQty implements Info {
	public int QT_TRANS_NO;
	public int QT_TRANS_YES;
}
