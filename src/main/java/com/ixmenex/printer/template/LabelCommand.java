package com.ixmenex.printer.template;

/**
 * 라벨 양식의 ZPL 명령
 */
public interface LabelCommand {
    String toZpl(LabelBuilder label);
}
