/*
 * Button with the same flat look as the AbstView side button: no minimum width, no vertical
 * padding, centered text, never focusable, and the abstview_btn background.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.ixmenex.R;

public class UsButton extends AppCompatButton {

	public UsButton(Context context) {
		super(context);
		init();
	}

	public UsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UsButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Runs after the superclass constructor, so these values override any minimum width, vertical
	 * padding, focusability or background given in XML.
	 */
	private void init() {
		setMinWidth(0);
		setMinimumWidth(0);
		setGravity(Gravity.CENTER);
		setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		setFocusable(false);
		setBackgroundResource(R.drawable.abstview_btn);
	}
}
