package com.ixmenex.printer.template;

/**
 * ^FN 필드 번호. 같은 이름은 같은 번호를 쓴다.
 */
public class PC_FieldNumber implements LabelCommand {
    private final String mName;

    public PC_FieldNumber(String name) {
        mName = name;
    }

    @Override
    public String toZpl(LabelBuilder label) {
        return "^FN" + label.fieldNumber(mName);
    }
}
