/*
 * Product key of style, color and size codes plus a payload of type T. The codes can come from
 * arguments or from a JSON element, and the payload can come from its own constructor. No
 * constructor fills both the codes and the payload.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * 기본기능: RFID, 수서
 */
public class Scs<T> implements Model_Product {
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    public Scs() {
    }

    public Scs(String CD_STYLE, String CD_COLOR, String CD_SIZE) {
        this.CD_STYLE = CD_STYLE;
        this.CD_COLOR = CD_COLOR;
        this.CD_SIZE = CD_SIZE;
    }

    public Scs(T infoCuid) {
        this.INFO = infoCuid;
    }

    /**
     * Reads JSON members named like the fields; INFO stays null, so a payload must be assigned
     * afterwards.
     */
    public Scs(JsonElement data) {
        this.CD_STYLE = DefRest.getString(data, "CD_STYLE");
        this.CD_COLOR = DefRest.getString(data, "CD_COLOR");
        this.CD_SIZE = DefRest.getString(data, "CD_SIZE");
    }
}
