/*
 * Emits ^A with the font id, normal orientation, height and width; height 40, width 30 and id "K"
 * give "^AKN,40,30".
 */
package com.ixmenex.printer.template;

/**
 * ^A 글꼴 (정방향, 높이, 너비)
 */
public class PC_Font implements LabelCommand {
    private final int mHeight, mWidth;
    private final String mId;

    public PC_Font(int height, int width, String id) {
        mHeight = height;
        mWidth = width;
        mId = id;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return "^A" + mId + "N," + mHeight + "," + mWidth;
    }
}
