/*
 * Joins origin, font and field-number commands and closes the field with ^FS. For example, origin
 * (10, 20), font (40, 30, "K") and a first-used name give "^FO10,20^AKN,40,30^FN1^FS".
 */
package com.ixmenex.printer.template;

/**
 * 글자 필드: 위치 + 글꼴 + 필드 번호
 */
public class PW_Parameter implements LabelCommand {
    private final PC_FieldOrigin mOrigin;
    private final PC_Font mFont;
    private final PC_FieldNumber mField;

    public PW_Parameter(PC_FieldOrigin origin, PC_Font font, PC_FieldNumber field) {
        mOrigin = origin;
        mFont = font;
        mField = field;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return mOrigin.toZpl(label) + mFont.toZpl(label) + mField.toZpl(label) + "^FS";
    }
}
