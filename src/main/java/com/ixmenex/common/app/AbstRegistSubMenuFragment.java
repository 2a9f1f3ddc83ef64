/*
 * Base for registration screens that stack the subclass's master layout, an optional UsCountView
 * scanner status bar and a list filling the remaining height. Scanner setup and layout are both
 * final, so subclasses shape the screen only through the master layout and the title and
 * status-view hooks. mDvBill and mEtBill are looked up in the master layout by id and stay null if
 * it lacks those ids.
 */
package com.ixmenex.common.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;

public abstract class AbstRegistSubMenuFragment<PRODUCT_INFO> extends AbstAnnotationSubMenuFragment {

	protected View mMasterView;
	protected UsCountView mCountView;
	protected UsListView mListView;

	protected UsEditText mEtBill;
	protected UsDateView mDvBill;

	protected ProductList<PRODUCT_INFO> mProductList = new ProductList<>();

	@Override
	public final boolean initializeScanner(boolean isOnPause) {
		// The scanner uses the project's default filter, reads continuously and reports only new
		// tags, and setup always reports success.
		super.initializeScanner(isOnPause);
		ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
		ScannerHelper.SetContinousReading(true);
		ScannerHelper.SetOnlyNewTag(true);

		return true;
	}

	@Override
	public final View getContentView(LayoutInflater inflater) {

		LinearLayout contentView = new LinearLayout(root);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(mMasterView = super.getContentView(inflater));

		if (useStatusView()) {
			mCountView = new UsCountView(root);
			mCountView.setInspTitle(getCountViewInspTitle());
			mCountView.setTargetTitle(getCountViewTargetTitle());
			// The count view is created and registered as the scanner status view only when
			// useStatusView() is true. Otherwise mCountView stays null.
			setScannerStatusView(mCountView);
			contentView.addView(mCountView);
		}

		mListView = new UsListView(root);
		// A height of 0 with weight 1 makes the list take whatever space the master and count
		// views leave.
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		contentView.addView(mListView);

		mDvBill = mMasterView.findViewById(R.id.dv_bill);
		mEtBill = mMasterView.findViewById(R.id.et_bill);

		return contentView;
	}

	/**
	 * 작업일자 변경 가능 여부를 반환한다.
	 */
	protected boolean canModifyWorkDate() {
		return true;
	}

	/**
	 * {@link UsCountView} 의 검사 항목 타이틀을 정의한다.
	 */
	protected int getCountViewInspTitle() {
		return R.string.common_insp;
	}

	/**
	 * {@link UsCountView} 의 대상 항목 타이틀을 정의한다.
	 */
	protected int getCountViewTargetTitle() {
		return R.string.common_enter;
	}

	/**
	 * @return {@link UsCountView} 를 화면에 배치하지 않으려면 false
	 */
	protected boolean useStatusView() {
		return true;
	}
}
