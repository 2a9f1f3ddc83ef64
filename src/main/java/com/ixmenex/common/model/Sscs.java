/*
 * Product key made of a line sequence, style, color and size plus a payload of type T. It is
 * filled from arguments, from a JSON element, or from a payload alone. The JSON path takes the
 * sequence from the NO_LINE member.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * 기본기능: distribution base
 */
public class Sscs<T> implements Model_Product {
    public String SEQ;    // style match no
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    public Sscs(T info) {
        this.INFO = info;
    }

    public Sscs(String seq, String CD_STYLE, String CD_COLOR, String CD_SIZE) {
        this.SEQ = seq;
        this.CD_STYLE = CD_STYLE;
        this.CD_COLOR = CD_COLOR;
        this.CD_SIZE = CD_SIZE;
    }

    /**
     * SEQ is read from NO_LINE, not from a member named SEQ; INFO stays null.
     */
    public Sscs(JsonElement data) {
        this.SEQ = DefRest.getString(data, "NO_LINE");
        this.CD_STYLE = DefRest.getString(data, "CD_STYLE");
        this.CD_COLOR = DefRest.getString(data, "CD_COLOR");
        this.CD_SIZE = DefRest.getString(data, "CD_SIZE");
    }

    /**
     * Prints every field, including INFO through its own toString.
     */
    @Override
    public String toString() {
        return "Sscs{" +
                "SEQ='" + SEQ + '\'' +
                ", CD_STYLE='" + CD_STYLE + '\'' +
                ", CD_COLOR='" + CD_COLOR + '\'' +
                ", CD_SIZE='" + CD_SIZE + '\'' +
                ", INFO=" + INFO +
                '}';
    }
}
