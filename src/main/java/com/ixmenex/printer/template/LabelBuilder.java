/*
 * Accumulates the ZPL of added LabelCommands into one stored-format definition and renders labels
 * that recall it. While rendering, commands call back into setFormatName and fieldNumber. The
 * format name and field numbering are therefore known only after the commands are added. toFormat
 * wraps the collected text for download, and toLabel writes every numbered field from a map of
 * values.
 */
package com.ixmenex.printer.template;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ZPL 라벨 양식. 양식은 프린터에 저장(^DF)되고, 라벨은 저장된 양식을 불러(^XF) 필드(^FN)에 값을 채운다.
 */
public class LabelBuilder {
    /**
     * Holds only the command text; toFormat adds ^XA and ^XZ around it.
     */
    private final StringBuilder mFormat = new StringBuilder();
    // 필드 이름 -> ^FN 번호 (처음 나온 순서)
    private final Map<String, Integer> mFields = new LinkedHashMap<>();
    private String mFormatName;

    public LabelBuilder add(LabelCommand command) {
        mFormat.append(command.toZpl(this));
        return this;
    }

    void setFormatName(String formatName) {
        mFormatName = formatName;
    }

    /**
     * Numbers start at 1 in first-use order; for example "name", "code", "name" gives 1, 2, 1.
     */
    int fieldNumber(String name) {
        Integer number = mFields.get(name);
        if (number == null) {
            // The map grows by one per new name, so size + 1 is the next unused number.
            number = mFields.size() + 1;
            mFields.put(name, number);
        }
        return number;
    }

    public String getFormatName() {
        return mFormatName;
    }

    public String toFormat() {
        return "^XA" + mFormat + "^XZ";
    }

    public String toLabel(Map<String, Object> values) {
        // ^CI28 selects UTF-8, which matches the UTF-8 bytes PrinterExecuter sends; ^XF recalls
        // the format stored under mFormatName.
        StringBuilder zpl = new StringBuilder("^XA^CI28^XF").append(mFormatName).append("^FS");
        for (Map.Entry<String, Integer> field : mFields.entrySet()) {
            Object value = values.get(field.getKey());
            // ^FH\ makes backslash the hex escape, so backslash, caret and tilde are written as
            // \5C, \5E and \7E, with backslash replaced first so later escapes are not doubled;
            // for example "a^b" becomes "a\5Eb", and a missing key prints an empty field.
            zpl.append("^FN").append(field.getValue()).append("^FH\\^FD")
                    .append(value == null ? "" : value.toString().replace("\\", "\\5C").replace("^", "\\5E").replace("~", "\\7E"))
                    .append("^FS");
        }
        // Fields are written in numbering order, one ^FN per registered name.
        return zpl.append("^XZ").toString();
    }
}
