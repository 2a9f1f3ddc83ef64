/*
 * Joins origin, barcode and field-number commands and closes the field with ^FS. Rendering the
 * field number registers its name on the builder, so toLabel fills this barcode under that name.
 */
package com.ixmenex.printer.template;

/**
 * 바코드 필드: 위치 + 바코드 + 필드 번호
 */
public class PW_Barcode implements LabelCommand {
    private final PC_FieldOrigin mOrigin;
    private final PC_Barcode mBarcode;
    private final PC_FieldNumber mField;

    public PW_Barcode(PC_FieldOrigin origin, PC_Barcode barcode, PC_FieldNumber field) {
        mOrigin = origin;
        mBarcode = barcode;
        mField = field;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return mOrigin.toZpl(label) + mBarcode.toZpl(label) + mField.toZpl(label) + "^FS";
    }
}
