/*
 * Holds style, color and size codes with an optional stock quantity.
 */
package com.ixmenex.common.model;

/**
 * 스타일/컬러/사이즈 + 재고수량
 */
public class StyleColorSize {
    public String CD_STYLE;
    public String CD_COLOR;
    public String CD_SIZE;
    public Integer QT_STOCK;

    /**
     * QT_STOCK is left null by this constructor.
     */
    public StyleColorSize(String CD_STYLE, String CD_COLOR, String CD_SIZE) {
        this.CD_STYLE = CD_STYLE;
        this.CD_COLOR = CD_COLOR;
        this.CD_SIZE = CD_SIZE;
    }
}
