/*
 * Builds a tabbed screen. getContentView inflates a TabLayout bound to a UsViewPager, lets the
 * subclass register pages through settingPages, then gives each annotated page's tab its title and
 * icon. After that, the fragment forwards clicks, scanner events, activity results and clear
 * requests to whichever page mViewPager reports as current. mViewPager is assigned only in
 * getContentView, so every forwarding method needs the view to have been built first.
 */
package com.ixmenex.common.app;

import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.views.UsViewPager;

public abstract class AbstPagingableSubMenuFragment extends AbstSubMenuFragment implements MenuActivity.OnActivityResultListener {

	TabLayout mTabLayout;
	UsViewPager mViewPager;

	@Override
	public boolean useRemoveSearch() {
		return true;
	}

	/**
	 * 현재 Page 를 가져온다.
	 */
	public AbstPageFragment getCurrentPage() {
		return mViewPager.getCurrentPage();
	}

	/**
	 * Page 를 구성한다.
	 */
	protected abstract void settingPages(TabLayout tabLayout, UsViewPager viewPager);


	/**
	 * Tab 과 ViewPager 를 구성하고, 등록된 Page 마다 Tab 을 설정한다.
	 */
	@Override
	public final View getContentView(LayoutInflater inflater) {

		// A DefaultForm whose onDefault() yields null gets a toast and a null content view, and no
		// pager is set up.
		if (this instanceof DefaultForm && ((DefaultForm)this).onDefault() == null) {
			UsToast.show(root, "DefaultFormListener is null.");
			return null;
		}

		View contentView = inflater.inflate(R.layout.sub_pagingable, null, false);
		mTabLayout = contentView.findViewById(R.id.tabLayout);
		mViewPager = contentView.findViewById(R.id.viewPager);

		mViewPager.init(this);
		mTabLayout.setupWithViewPager(mViewPager);
		settingPages(mTabLayout, mViewPager);

		// Tabs are walked by page index, and a page without a Page annotation keeps whatever tab
		// the TabLayout already holds for it.
		for (int i = 0; i < mViewPager.pages().size(); i++) {
			Page pageAnno = mViewPager.getPageAnno(i);
			if (pageAnno == null) {
				continue;
			}
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			TextView txtTab = new TextView(getActivity());
			txtTab.setGravity(Gravity.CENTER);
			txtTab.setTextColor(getResources().getColorStateList(R.color.selector_tab_text));
			txtTab.setText(pageAnno.titleRes());
			// An iconRes of 0 means no icon. On API 17 and later the icon is placed at the start
			// edge, so it follows right-to-left layouts.
			if (pageAnno.iconRes() != 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					txtTab.setCompoundDrawablesRelativeWithIntrinsicBounds(pageAnno.iconRes(), 0, 0, 0);
				} else {
					txtTab.setCompoundDrawablesWithIntrinsicBounds(pageAnno.iconRes(), 0, 0, 0);
				}
			}
			// The touch listener set next sits on the tab's parent view. On ACTION_DOWN only, it
			// asks the current page's onTabTouch whether to consume the touch, so a page can stop
			// a switch to the touched tab.
			tab.setCustomView(txtTab);
			((View) txtTab.getParent()).setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN && mViewPager.getCurrentPage().onTabTouch(mViewPager.getPage(tab.getPosition())));
		}
		// Selection handling for the first page, index 0, is run directly once every tab exists.
		mViewPager.onPageSelected(0);
		return contentView;
	}

	@Override
	public boolean initializeScanner(boolean isOnPause) {
		// The scanner filter comes from the current page, and that page's onInitializeScanner
		// result is returned. That result is false unless the page overrides it.
		ScannerHelper.Initialize(this, getManutype().getOption(), mViewPager.getCurrentFilter());
		return mViewPager.getCurrentPage().onInitializeScanner(isOnPause);
	}

	@Override
	public void onClick(View v) {
		mViewPager.getCurrentPage().onClick(v);
	}

	@Override
	public void onScannerStart() {
		super.onScannerStart();
		mViewPager.getCurrentPage().onScannerStart();
	}

	@Override
	public void onScannerStop() {
		super.onScannerStop();
		mViewPager.getCurrentPage().onScannerStop();
	}

	/**
	 * Find and RFID callbacks return the current page's answer, which is false for a page that
	 * keeps the AbstPageFragment defaults.
	 */
	@Override
	public boolean onScannerFind(String barcode) {
		return mViewPager.getCurrentPage().onFind(barcode);
	}

	@Override
	public void onScannerBarcode(String barcode) {
		mViewPager.getCurrentPage().onReadBarcode(barcode);
	}

	@Override
	public boolean onScannerRfidcode(String rfid) {
		return mViewPager.getCurrentPage().onReadRfid(rfid);
	}

	@Override
	public void onScannerWrite(boolean isSuccess, String epc) {
		mViewPager.getCurrentPage().onScannerWrite(isSuccess, epc);
	}

	@Override
	public void onScannerWriteAccessPw(boolean isSuccess, String epc) {
		mViewPager.getCurrentPage().onScannerWriteAccessPw(isSuccess, epc);
	}

	@Override
	public void onScannerWriteKillPw(boolean isSuccess, String epc) {
		mViewPager.getCurrentPage().onScannerWriteKillPw(isSuccess, epc);
	}

	@Override
	public void onScannerTagLock(boolean isSuccess, String epc) {
		mViewPager.getCurrentPage().onScannerTagLock(isSuccess, epc);
	}

	@Override
	public boolean onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only a current page that itself implements OnActivityResultListener receives the result.
		// Its return value is discarded, and false is returned in every case.
		AbstPageFragment currentFragment = mViewPager.getCurrentPage();
		if (currentFragment instanceof MenuActivity.OnActivityResultListener) {
			((MenuActivity.OnActivityResultListener) currentFragment).onFragmentResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * 다른 Page 에서 데이터를 전달한다. {@link AbstPageFragment#onRequestPageChange(Object)}
	 */
	public void requestPageChange(Class<? extends AbstPageFragment> adapter, Object param) {
		mViewPager.set(adapter, param);
	}

	/**
	 * Page 탭을 사용 가능 여부를 설정한다.
	 */
	public void setEnableTab(Class<? extends AbstPageFragment> adapter, boolean able) {
		int index = mViewPager.getIndex(adapter);
		// An index of -1 leaves every tab untouched.
		if (index != -1) {
			View view = mTabLayout.getTabAt(index).getCustomView();
			// Both the custom TextView and its parent are toggled, because the parent is the view
			// carrying the touch listener.
			view.setEnabled(able);
			((View) view.getParent()).setEnabled(able);
		}
	}

	@Override
	protected void onCustomerDepartChanged() {
		// A customer or department change clears only the page currently shown.
		mViewPager.getCurrentPage().clear();
	}

}
