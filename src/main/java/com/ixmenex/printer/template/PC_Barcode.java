/*
 * Base for barcode commands; it emits ^BY with the module width, which subclasses put before their
 * own barcode command.
 */
package com.ixmenex.printer.template;

/**
 * 바코드 공통: ^BY 모듈 너비
 */
public abstract class PC_Barcode implements LabelCommand {
    protected int mWidth;

    /**
     * Width stays 0 unless set.
     */
    public PC_Barcode width(int width) {
        mWidth = width;
        return this;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return "^BY" + mWidth;
    }
}
