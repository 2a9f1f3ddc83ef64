/*
 * Sequence, style, degree, color and size plus a payload of type T, built from a payload or from a
 * JSON element.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

/**
 * 기본기능: distribution base
 */
public class Ssdcs<T> implements Model_Product {
	public String SEQ;    // style match no
    public String CD_STYLE;
	public String DS_DEGREE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    public Ssdcs(T info) {
        this.INFO = info;
    }

    public Ssdcs(JsonElement data) {
    	String seq = DefRest.getString(data, "NO_LINE");
    	// Falls back to NO_SEQ only when NO_LINE is null or empty. For example, NO_LINE "" with
    	// NO_SEQ "3" gives SEQ "3", while NO_LINE "7" gives SEQ "7".
    	this.SEQ = StringUtils.isNotEmpty(seq) ? seq : DefRest.getString(data, "NO_SEQ");
        this.CD_STYLE = DefRest.getString(data, "CD_STYLE");
        this.DS_DEGREE = DefRest.getString(data, "DS_DEGREE");
        this.CD_COLOR = DefRest.getString(data, "CD_COLOR");
        this.CD_SIZE = DefRest.getString(data, "CD_SIZE");
    }
}
