package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import java.io.IOException;

/**
 * 조회 화면 구성, 다날뷰/바코드 리스트/상세조회/Scan 을 표준화
 */
public abstract class AbstInquiryForm extends AbstAnnotationSubMenuFragment {
	/**
	 * Built in getContentView rather than bound by annotation, so it is null until that method has
	 * run.
	 */
	protected UsListView mListView;

	@ViewById(R.id.et_bill)
	protected UsEditText mEtBill;

	@ViewById(R.id.dv_bill)
	UsDateView mDvBill;

	View mMasterView;

	/**
	 * 바코드 스캐너 초기화를 해주는 함수
	 */
	@Override
	public boolean initializeScanner(boolean isOnPause) {
		super.initializeScanner(isOnPause);
		ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
		ScannerHelper.SetContinousReading(true);
		ScannerHelper.SetOnlyNewTag(true);

		return true;
	}

	@Override
	public View getContentView(LayoutInflater inflater) {
		// Clear reuses the customer/department change handling, which empties the bill field and
		// the result list.
		setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> onCustomerDepartChanged());
		setBtnTitle(R.id.submenu_btn2, R.string.btn_search, v -> searchBarcode());
		setBtnTitle(R.id.submenu_btn3, R.string.btn_detail, v -> {
			// The row is captured once here, so the popup keeps working on this row even if the
			// selection changes later.
			Row selectedRow = mListView.getSelectedRow();
			if (selectedRow != null) {
				UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
					UsListView listView;

					@Override
					public void onLayoutInflated(UsDlgListView dialog, UsListView listview) {
						// Kept in a field because the search started from onShowingDailog
						// refreshes this list.
						this.listView = listview;
						// Runs before the popup adapter is set, so the subclass sees the dialog
						// before any columns exist.
						onAfterDetailPopup(selectedRow, dialog);
						listView.setAdapter(adapter -> onDetailPopupAdapterInitialize(root, adapter));
						listView.notifyDataSetChanged();
					}

					@Override
					public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
							@Override
							public Boolean doInBackground() throws IOException {
								return onSearchDetail(listView, selectedRow);
							}

							@Override
							protected void onPostExecute(Boolean b) {
								// A null result counts as failure, and the popup list is left
								// unchanged.
								if (b != null && b.booleanValue()) {
									listView.notifyDataSetChanged();
								}
							}
						});
					}
				}).show();
			} else {
				UsToast.show(root, R.string.msg_no_selected);
			}
		});
		setBtnTitle(R.id.submenu_btn4, R.string.btn_close, v -> root.replaceInitFragment());

		LinearLayout contentView = new LinearLayout(root);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(mMasterView = super.getContentView(inflater));

		if (mEtBill != null) {
			mEtBill.setAllCaps(true);
		}

		mListView = new UsListView(root);
		// Width matches the parent, and height 0 with weight 1 lets the list fill the space below
		// the master view.
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mListView.setAdapter(adapter -> {
			AbstInquiryForm.this.onListAdapterInitialize(root, adapter);
			// Applied after the subclass setup, so row selection is always on and the Detail
			// button can find a selected row.
			adapter.isSelectRow(true);
		});
		contentView.addView(mListView);

		// Looked up in the master view returned by the superclass, so it refers to the view
		// actually placed in this layout.
		mDvBill = mMasterView.findViewById(R.id.dv_bill);

		return contentView;
	}

	/**
	 * 현재 화면에주어진 조건에 따라 조회한다.
	 */
	private void searchBarcode() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException {
				// If there is no bill field, null is passed as the search number.
				return onSearchList(mListView, mDvBill.getFromDateText(), mDvBill.getToDateText(), mEtBill != null ? mEtBill.getText() : null);
			}

			@Override
			protected void onPostExecute(Boolean b) {
				if (b != null && b.booleanValue()) {
					onSearchListSuccess(mListView);
					// 조회 성공시에만
					mListView.notifyDataSetChanged();
				}

				ScannerHelper.playSound(b != null && b.booleanValue() ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);

			}
		});
	}

	/**
	 * 거래처 및 부서가 변경된 경우, 동작을 처리한다. 기존 결과는 삭제
	 */
	@Override
	protected void onCustomerDepartChanged() {
		if (mEtBill != null) {
			mEtBill.setText("");
		}
		// The list is cleared even when there is no bill field.
		mListView.clear();
	}

	/**
	 * 바코드를 스캔한 경우, 번호를 설정합니다.
	 */
	@Override
	public void onScannerBarcode(String txt) {
		// A scan replaces the typed number and starts a search at once.
		if (mEtBill != null) {
			mEtBill.setText(txt);
		}
		searchBarcode();
	}

	/**
	 * 조회된 ListView 값에 따른 상세 조회 Popup 화면을 구성합니다.
	 */
	abstract protected void onDetailPopupAdapterInitialize(Context context, UsListAdapter adapter);

	/**
	 * Popup 된 상세 DetailView에 대해 여러 작업을 처리합니다.
	 */
	abstract protected void onAfterDetailPopup(Row rowSelected, UsDlgListView positiveDlg);

	/**
	 * 상세 Popup 이 표시될 때, 선택된 Row 의 상세 정보를 조회합니다.<br>
	 * 백그라운드에서 호출됩니다.
	 * 
	 * @return 상세 정보 조회 성공시 true
	 * @throws IOException 통신 장애시
	 */
	abstract protected boolean onSearchDetail(UsListView popupListView, Row rowSelected) throws IOException;

	/**
	 * 조회 버튼 클릭시, 바코드를 스캔한 경우<br>
	 * 현재 화면에 주어진 조건에 따라 리스트를 구성합니다.<br>
	 * 백그라운드에서 호출됩니다.
	 * 
	 * @return ListView 구성에 성공했을시 true
	 * @throws IOException 통신 장애시
	 */
	abstract protected boolean onSearchList(UsListView listView, String dateFrom, String dateTo, String noSearch) throws IOException;

	/**
	 * Called on the UI thread after a successful search and before the list is redrawn, so changes
	 * made here show up.
	 */
	protected void onSearchListSuccess(UsListView listView) {}

	/**
	 * 조회 리스트의 Adapter 를 구성합니다.
	 */
	abstract protected void onListAdapterInitialize(Context context, UsListAdapter adapter);

}
