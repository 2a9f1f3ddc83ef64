/*
 * Holds a target total and a quantity, either set by hand or read from a JSON element's QT_TARGET
 * and QTY members.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * 기본기능: 수서
 */
public class Info_QtyTarget implements Info {
	public int QT_TARGET;	// 모든 제품 QTY 합계 QT_TARGET
    public int QTY;   		// '조회'용
    public String TEMP0;
    public String TEMP1;
    public String TEMP2;

    public Info_QtyTarget() {}

	/**
	 * Only the two counts are read from the JSON; the TEMP fields stay null.
	 */
	public Info_QtyTarget(JsonElement data) {
        this.QT_TARGET = DefRest.getInt(data, "QT_TARGET");
        this.QTY = DefRest.getInt(data, "QTY");
	}
}
