package com.ixmenex.printer.template;

import java.util.Locale;

/**
 * ^DF 양식 저장 (프린터 RAM, 이름 8자까지)
 */
public class PC_DownloadFormat implements LabelCommand {
    private final String mName;

    public PC_DownloadFormat(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        mName = "R:" + (upper.length() > 8 ? upper.substring(0, 8) : upper) + ".ZPL";
    }

    @Override
    public String toZpl(LabelBuilder label) {
        label.setFormatName(mName);
        return "^DF" + mName + "^FS";
    }
}
