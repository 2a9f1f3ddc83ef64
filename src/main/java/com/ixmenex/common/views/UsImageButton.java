/*
 * Image button that each constructor sets up the same way: no minimum width, zero top and bottom
 * padding with horizontal padding kept, not focusable, and the shared button background.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ixmenex.R;

public class UsImageButton extends AppCompatImageButton {

    public UsImageButton(Context context) {
        super(context);
        init();
    }

    public UsImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UsImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMinimumWidth(0);
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        setFocusable(false);
        setBackgroundResource(R.drawable.abstview_btn);
    }
}
