/*
 * Emits ^BY with the width, then ^BC with normal orientation and the height; width 2 and height 80
 * give "^BY2^BCN,80,N,N,N".
 */
package com.ixmenex.printer.template;

/**
 * ^BC Code 128 (정방향, 높이, 해석 줄 없음)
 */
public class PC_Barcode128 extends PC_Barcode {
    private int mHeight;

    public PC_Barcode128 height(int height) {
        mHeight = height;
        return this;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return super.toZpl(label) + "^BCN," + mHeight + ",N,N,N";
    }
}
