/*
 * Starts a stored format and records its name on the builder.
 */
package com.ixmenex.printer.template;

import java.util.Locale;

/**
 * ^DF 양식 저장 (프린터 RAM)
 */
public class PC_DownloadFormat implements LabelCommand {
    private final String mName;

    public PC_DownloadFormat(String name) {
        // For example "box" becomes "R:BOX.ZPL"; Locale.ROOT keeps the upper-casing independent of
        // the device language.
        mName = "R:" + name.toUpperCase(Locale.ROOT) + ".ZPL";
    }

    @Override
    public String toZpl(LabelBuilder label) {
        // Setting the name here is what gives toLabel and print a name to use, so this command
        // must be added to the builder.
        label.setFormatName(mName);
        return "^DF" + mName + "^FS";
    }
}
