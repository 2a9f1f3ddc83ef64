package com.ixmenex.common.app.menu;

import com.ixmenex.common.scanner.option.AbstFormScannerOption;

/**
 * A menu entry that opens a form fragment (public no-arg constructor).
 */
public interface FormSub extends BaseSub {
    Class getFragmentClass();

    AbstFormScannerOption getOption();

    MenuState state();

    String name();

    default String getSubmenu() {
        return null;
    }
}
