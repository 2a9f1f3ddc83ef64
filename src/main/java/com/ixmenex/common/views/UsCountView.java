/*
 * Displays scanner counters: a running total, an optional target and inspected pair, and optional
 * validation success and error counts, all inflated from us_counter_view. The toggle starts and
 * stops the scanner, and the ProductList validation callbacks write the success and error counts,
 * moving to the main thread when they are called from another one. The total, target and inspected
 * counts are kept in fields so the add methods can increment them, while success and error are
 * only written to the screen. The separator stays visible while either the detail section or the
 * validate section is shown.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmenex.R;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.scanner.ScannerHelper;

/**
 * 카운터
 * 1. 현재 작업 수량<Br>
 *    - 표시 UI{@link #mTvTotal} : TextView
 * 2. 목표 수량 / 검수 수량<Br>
 *    - {@link #useDetailCount(boolean)}<Br>
 *    - 표시 UI{@link #mLayoutDetailTitle} {@link #mLayoutDetailCnt} : LinearLayout ~ TextView
 * 3. 검증 결과 수량<Br>
 *    - {@link #useValidateCount(boolean)}<Br>
 *    - 표시 UI{@link #mLayoutValidateCnt} : please see {@link #mTvValidateSuccess} {@link #mTvValidateError}
 * * */
public class UsCountView extends LinearLayout implements ProductList.OnValidateResultListener {

	/**
	 * 스캐너 리딩 시작/정지*/
	ToggleButton mBtnReading;
	/**
	 * 총 카운트*/
	TextView mTvTotal;
	/** 목표/검수 수량 타이틀 레이아웃 */
	LinearLayout mLayoutDetailTitle;
	/** 목표/검수 수량 레이아웃 */
	LinearLayout mLayoutDetailCnt;
	/** 목표 수량 Title */
	TextView mTvDesiredTitle;
	/** 검수 수량 Title */
	TextView mTvInspTitle;
	/** 목표 수량 TextView */
	TextView mTvDesiredQty;
	/** 검수 수량 TextView */
	TextView mTvInspQty;
	/** 검증 타이틀 레이아웃 */
	LinearLayout mLayoutValidateTitle;
	/** 검증 레이아웃 */
	LinearLayout mLayoutValidateCnt;
	/** 검증 OK */
	TextView mTvValidateSuccess;
	/** 검증 에러 */
	TextView mTvValidateError;

	/** 상세/검증 영역 구분선 - 둘 중 하나라도 보이면 표시 */
	View mDetailSep;
	
	/**
	 * 총 카운트*/
	int qtyTotal = 0;
	/** 검수 카운트 */
	int qtyInsp = 0;
	/** 목표 수량 */
	int qtyDesired = 0;

	public UsCountView(Context context) {
		super(context);
		init(null);
	}

	public UsCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public UsCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public UsCountView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(attrs);
	}

	/**
	 * Sets only the toggle's selected state, so this call neither starts nor stops the scanner.
	 */
	public void isReading(boolean toggle) {
		mBtnReading.setSelected(toggle);
	}

	private void init(AttributeSet attrs) {

		inflate(getContext(), R.layout.us_counter_view, this);


		mBtnReading = (ToggleButton) findViewById(R.id.readingBtn);
		mBtnReading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                	ScannerHelper.Start();
                else
                	ScannerHelper.Stop();
            }
        });

		mTvTotal = (TextView) findViewById(R.id.totalCnt);

		// The detail section starts hidden, while the validate section keeps whatever visibility
		// the layout gives it.
		mLayoutDetailTitle = (LinearLayout) findViewById(R.id.counterView_detail_title);
		mLayoutDetailTitle.setVisibility(GONE);
		mLayoutDetailCnt = (LinearLayout) findViewById(R.id.counterView_detail_cnt);
		mLayoutDetailCnt.setVisibility(GONE);

		// 목표 & 검수 수량
		mTvDesiredTitle = (TextView) findViewById(R.id.counterView_detail_title_desired);
		mTvInspTitle = (TextView) findViewById(R.id.counterView_detail_title_insp);
		mTvDesiredQty = (TextView) findViewById(R.id.counterView_detail_cnt_desired);
		mTvInspQty = (TextView) findViewById(R.id.counterView_detail_cnt_insp);

		// 검증 수량
		mLayoutValidateTitle = (LinearLayout) findViewById(R.id.counterView_validate_title);
		mLayoutValidateCnt = (LinearLayout) findViewById(R.id.counterView_validate_cnt);
		mTvValidateSuccess = (TextView) findViewById(R.id.counterView_validate_cnt_ok);
		mTvValidateError = (TextView) findViewById(R.id.counterView_validate_cnt_error);

		mDetailSep = findViewById(R.id.counterView_detail_title_sep);

		// Attributes are applied in the order the loop finds them; cvInspTitle also shows the
		// detail section, so if it comes after cvUseDetailCount set to false, the section ends up
		// visible.
		if (attrs != null) {

			TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.UsCountView);

			// R.styleable.UsCountView 내 속성 인덱스
			final int N = a.getIndexCount();
			for (int i = 0; i < N; ++i)
			{
				int attr = a.getIndex(i);
				switch (attr)
				{
					case R.styleable.UsCountView_cvUseDetailCount:
						useDetailCount(a.getBoolean(attr, true));
						break;

					case R.styleable.UsCountView_cvUseValidateCount:

						useValidateCount(a.getBoolean(attr, true));
						break;

					case R.styleable.UsCountView_cvDesiredTitle:
						setTargetTitle(a.getResourceId(attr, 0));
						break;
					case R.styleable.UsCountView_cvInspTitle:
						setInspTitle(a.getResourceId(attr, 0));
						break;
				}
			}
			a.recycle();
		}
	}

	public void useDetailCount(boolean use) {
		mLayoutDetailTitle.setVisibility(use ? VISIBLE : GONE);
		mLayoutDetailCnt.setVisibility(use ? VISIBLE : GONE);

		// The separator is recomputed from both sections' current visibility, so hiding one
		// section keeps it shown while the other section is still visible.
		mDetailSep.setVisibility(
				mLayoutDetailTitle.getVisibility() == View.VISIBLE ||
				mLayoutValidateTitle.getVisibility() == View.VISIBLE ?
						View.VISIBLE : View.GONE
		);
	}

	public void useValidateCount(boolean use) {
		mLayoutValidateTitle.setVisibility(use ? VISIBLE : GONE);
		mLayoutValidateCnt.setVisibility(use ? VISIBLE : GONE);

		mDetailSep.setVisibility(
				mLayoutDetailTitle.getVisibility() == View.VISIBLE ||
				mLayoutValidateTitle.getVisibility() == View.VISIBLE ?
						View.VISIBLE : View.GONE
		);
	}

	public void setInspTitle(int res) {
		// Setting the inspected title also shows both detail layouts, and the separator keeps its
		// previous visibility.
		mLayoutDetailTitle.setVisibility(View.VISIBLE);
		mLayoutDetailCnt.setVisibility(View.VISIBLE);
		mTvInspTitle.setText(res);
	}

	public void setTargetTitle(int res) {
		mTvDesiredTitle.setText(res);
	}

	public void setTotal(int cnt) {
		qtyTotal = cnt;
		setIntText(mTvTotal, cnt);
	}

	public void addTotal(int cnt) {
		// Adds to the stored total; for example, a total of 3 with addTotal(2) calls setTotal(5),
		// and a negative cnt subtracts.
		setTotal(qtyTotal + cnt);
	}

	public void setDesired(int cnt) {
		qtyDesired = cnt;
		setIntText(mTvDesiredQty, cnt);
	}

	public void addDesired(int cnt) {
		setDesired(qtyDesired + cnt);
	}
	
	public void setInsp(int cnt) {
		qtyInsp = cnt;
		setIntText(mTvInspQty, cnt);
	}

	public void addInsp(int cnt) {
		setInsp(qtyInsp + cnt);
	}

	/**
	 * Success and error counts are not stored, so there is no add variant for them and each call
	 * replaces the shown number.
	 */
	public void setSuccess(int cnt) {
		setIntText(mTvValidateSuccess, cnt);
	}

	public void setError(int cnt) {
		setIntText(mTvValidateError, cnt);
	}

	private void setIntText(TextView tv, int cnt)
	{
		tv.setText(String.valueOf(cnt));
	}

	/**
	 * Resets every shown counter to 0 without changing the visibility of any section.
	 */
	public void clear() {
		setTotal(0);
		clearDetail();
		clearValidate();
	}

	public void clearValidate() {
		setSuccess(0);
		setError(0);
	}

	public void clearDetail() {
		setDesired(0);
		setInsp(0);
	}

	@Override
	public void onValidateStart() {
		// On the main thread the counts clear at once; otherwise the clearing is posted to the
		// main looper, so the views are only touched from the UI thread.
		if(Looper.getMainLooper() == Looper.myLooper()) {
			clearValidate();
		} else {
			new Handler(getContext().getMainLooper()).post(()->{
				clearValidate();
			});
		}
	}

	@Override
	public void onValidateEnd(int success, int error) {
		if(Looper.getMainLooper() == Looper.myLooper()) {
			setSuccess(success);
			setError(error);
		} else {
			new Handler(getContext().getMainLooper()).post(()->{
				setSuccess(success);
				setError(error);
			});
		}
	}
}
