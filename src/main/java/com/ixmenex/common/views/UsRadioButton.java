/*
 * Radio button whose three constructors all call an empty init hook, so it behaves as an
 * AppCompatRadioButton; UsRadioGroup creates it for each preset option.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class UsRadioButton extends AppCompatRadioButton {

    public UsRadioButton(Context context) {
        super(context);
        init();
    }

    public UsRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UsRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
}
