/*
 * Emits ^CW with an id and a printer font path; id "K" with KFONT3 gives "^CWK,E:KFONT3.TTF",
 * which a PC_Font with id "K" then uses.
 */
package com.ixmenex.printer.template;

/**
 * ^CW 폰트 파일에 글꼴 이름(한 글자)을 붙인다
 */
public class PC_FontIdentifier implements LabelCommand {
    private final String mId;
    private final FontFile mFont;

    public PC_FontIdentifier(String id, FontFile font) {
        mId = id;
        mFont = font;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return "^CW" + mId + "," + mFont.getPath();
    }
}
