/*
 * Holds a code and display pair, built from strings, an int, a single code or two keys of a JSON
 * element; get(Type) picks one side.
 */
package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * 코드(CODE) / 표시명(DISPLAY) 쌍. Gson 으로 저장/수신되므로 필드는 code, display 두 개뿐이다.
 */
public class CDS {
    public enum Type { CODE, DISPLAY }

    private String code;
    private String display;

    public CDS(String code, String display) {
        this.code = code;
        this.display = display;
    }

    /**
     * The int is stored as its decimal text, so getIntCode gives it back.
     */
    public CDS(int code, String display) {
        this(String.valueOf(code), display);
    }

    public CDS(String code) {
        this(code, code);
    }

    public CDS(JsonElement json, String codeKey, String displayKey) {
        this(DefRest.getString(json, codeKey), DefRest.getString(json, displayKey));
    }

    public String getCode() {
        return code;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Parses the stored text, so a non-numeric or null code throws NumberFormatException.
     */
    public Integer getIntCode() {
        return Integer.valueOf(code);
    }

    /**
     * Any type other than CODE, null included, returns display.
     */
    public String get(Type type) {
        return type == Type.CODE ? code : display;
    }
}
