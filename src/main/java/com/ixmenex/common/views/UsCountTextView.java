/*
 * Shows a line of text, a total count and a toggle that starts and stops the scanner through
 * ScannerHelper, all inflated from us_counter_text_view. clear sets the total back to 0 and the
 * text back to the placeholder, and it runs once during construction.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmenex.R;
import com.ixmenex.common.scanner.ScannerHelper;

public class UsCountTextView extends LinearLayout {

	TextView mTvText;
	TextView mTvTotal;
	ToggleButton mBtnReading;

	String initialText ="STYLE - COLOR - SIZE";
	String anyText = "";
	int qtyTotal = 0;

	
	public UsCountTextView(Context context) {
		super(context);
		init();
	}

	public UsCountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	
		inflate(getContext(), R.layout.us_counter_text_view, this);
	
		mBtnReading = (ToggleButton) findViewById(R.id.readingBtn);
		// Only changes to the checked state reach the scanner; isReading changes the selected
		// state and does not fire this listener.
		mBtnReading.setOnCheckedChangeListener((buttonView, isChecked)->{
			if(isChecked)
				ScannerHelper.Start();
			else
				ScannerHelper.Stop();
        });

		mTvText = (TextView) findViewById(R.id.tv_text);
		mTvTotal = (TextView) findViewById(R.id.totalCnt);
		clear();
	}

	public void setAnyText(String anyText) {
		this.anyText = anyText;
		mTvText.setText(anyText);
	}

	public void useTvText(boolean use) {
		mTvText.setVisibility(use ? VISIBLE : GONE);
	}

	public void useReadButton(boolean use) {
		// The parent container is hidden too, so its space collapses along with the button.
		mBtnReading.setVisibility(use ? VISIBLE : GONE);
		((View)mBtnReading.getParent()).setVisibility(use ? VISIBLE : GONE);
	}

	public void useTotalCnt(boolean use) {
		mTvTotal.setVisibility(use ? VISIBLE : GONE);
		((View)mTvTotal.getParent()).setVisibility(use ? VISIBLE : GONE);
	}

	public void isReading(boolean toggle) {
		// Sets only the selected state, which changes how the toggle looks without starting or
		// stopping the scanner.
		mBtnReading.setSelected(toggle);
	}

	public void setTotal(int cnt) {
		qtyTotal = cnt;
		setIntText(mTvTotal, cnt);
	}
	
	private void setIntText(TextView tv, int cnt)
	{
		tv.setText(String.valueOf(cnt));
	}

	public void clear() {
		setTotal(0);
		setAnyText(initialText);
	}
}
