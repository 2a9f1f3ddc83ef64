/*
 * Emits ^FO with x and y in dots; (30, 50) gives "^FO30,50".
 */
package com.ixmenex.printer.template;

/**
 * ^FO 필드 위치 (dot)
 */
public class PC_FieldOrigin implements LabelCommand {
    private final int mX, mY;

    public PC_FieldOrigin(int x, int y) {
        mX = x;
        mY = y;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return "^FO" + mX + "," + mY;
    }
}
