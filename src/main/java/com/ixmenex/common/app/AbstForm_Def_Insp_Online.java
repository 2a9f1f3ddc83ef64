/*
 * Runs an online inspection screen: a bill barcode is looked up on a server, then RFID tags are
 * scanned into a shared product list that two switchable list adapters and an optional count view
 * render. Scanned barcodes go through searchBill, whose success hook and setProductList are left
 * to subclasses. RFID reads are added to mProductList only after the bill field has been disabled.
 * The bottom buttons clear, save, delete or close, and onCustomerDepartChanged resets the view,
 * list and scanner back to an empty form.
 */
package com.ixmenex.common.app;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * PRODUCT_INFO is the per-product detail whose CODES give each row's target quantity, and
 * BILL_INFO is the body returned by the bill search call.
 */
public abstract class AbstForm_Def_Insp_Online<PRODUCT_INFO extends Info_Codes, BILL_INFO extends Info> extends AbstSubMenuFragment {
	/**
	 * Shared by the scanner callbacks, both list adapters and the count view, so clearing it must
	 * go together with clearing mListView, as onCustomerDepartChanged does.
	 */
	protected ProductList<PRODUCT_INFO> mProductList = new ProductList<>();
	protected UsCountView mCountView;
	protected View mMasterView;
	protected UsRadioGroup mRgTpView;
	protected UsEditText mEtBill;
	protected UsDateView mDvBill;
	protected UsListView mListView;

	protected abstract View getMasterView(LayoutInflater inflater);
	protected abstract Product.Field getProductField();
	@StringRes protected abstract int getQtTargetHeaderColumnTitleRes();
	@StringRes protected abstract int getQtHeaderColumnTitleRes();

	
	protected abstract Call<BILL_INFO> getCallSearchBill(String barcode);
	protected void onSearchBillRequestSuccess(BILL_INFO result) {}

	protected abstract Call<Info_Apply> getCallDelete();


	protected abstract void setProductList(BILL_INFO result);
	protected void onBillButtonClick(View v) {}
	protected void onAfterViews(View v) {}

	@StringRes protected int getCountViewInspTitle() { return R.string.common_insp; }
	@StringRes protected int getCountViewTargetTitle() { return R.string.common_enter; }
	protected boolean useStatusView() { return true; }

	/**
	 * Sets continuous reading with only-new-tag filtering, so a tag held in range is reported once
	 * rather than repeatedly.
	 */
	@Override
	public final boolean initializeScanner(boolean startStop) {
		super.initializeScanner(startStop);
		ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
		ScannerHelper.SetContinousReading(true);
		ScannerHelper.SetOnlyNewTag(true);
		return true;
	}

	@SuppressWarnings("unchecked")
	public final View getContentView(LayoutInflater inflater) {
		// The clear button asks for confirmation only when products have been scanned; an empty
		// list resets at once.
		setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, view -> {
			if(mProductList.size() != 0) {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) this::onCustomerDepartChanged).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
			} else {
				onCustomerDepartChanged();
			}
		});
		setBtnTitle(R.id.submenu_btn2, R.string.btn_save, view -> {
			if(mListView.rows().size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
			} else {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) this::save).setMsg(R.string.msg_confirm_save).setNegativeButton().show();
			}
		});
		setBtnTitle(R.id.submenu_btn3, R.string.btn_delete, view -> {
			if(mListView.rows().size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
			} else {
				delete();
			}
		});
		// Close checks the list view's count rather than the product list, and asks before leaving
		// when any row is shown.
		setBtnTitle(R.id.submenu_btn4, R.string.btn_close, view -> {
			if(mListView.getCount() != 0) {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.replaceInitFragment()).setMsg(R.string.msg_confirm_close).setNegativeButton().show();
			} else {
				root.replaceInitFragment();
			}
		});
		// Save and delete start disabled; onCustomerDepartChanged disables them again after every
		// reset.
		findBottomBtn(R.id.submenu_btn2).setEnabled(false);
		findBottomBtn(R.id.submenu_btn3).setEnabled(false);

		final LinearLayout baseLayout = new LinearLayout(root);
		baseLayout.setOrientation(LinearLayout.VERTICAL);

		// The master view supplied by the subclass must contain rg_tp_view, dv_bill and et_bill,
		// because they are looked up by id below.
		baseLayout.addView(mMasterView = getMasterView(inflater));

		// When useStatusView returns false, mCountView stays null; every later use checks for null
		// first.
		if(useStatusView()) {
			mCountView = new UsCountView(root);
			mCountView.setInspTitle(getCountViewInspTitle());
			mCountView.setTargetTitle(getCountViewTargetTitle());
			setScannerStatusView(mCountView);
			baseLayout.addView(mCountView);
		}

		mListView = new UsListView(root);
		// A height of zero with weight 1 lets the list fill whatever vertical space the master and
		// count views leave.
		mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		baseLayout.addView(mListView);

		mRgTpView = mMasterView.findViewById(R.id.rg_tp_view);
		// The checked radio id is passed straight to changeAdapter, so the radio button ids must
		// match the keys rb_display_style and rb_display_rfid used to register the adapters.
		mRgTpView.setOnCheckedChangeListener((group, checkedId) -> mListView.changeAdapter(checkedId));

		mDvBill = mMasterView.findViewById(R.id.dv_bill);

		mEtBill = mMasterView.findViewById(R.id.et_bill);
		mEtBill.setOnKeyEnterDownListener(this::searchBill);
		mEtBill.setOnButtonClickListener(this::onBillButtonClick);

		// The style adapter shows one row per product, keyed by the value of getProductField, with
		// target and scanned quantities.
		mListView.setAdapter(R.id.rb_display_style, new UsListView.OnProductAdapterInitialize<PRODUCT_INFO>(mProductList, mCountView) {
			public void onInitialize(UsListAdapter adapter) {
				adapter
						.addHeader(DefHeader.Index)
						.addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START))
						.addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
						.addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes())
						.isHaveFooter(true)
				;
			}

			public void displayProduct(UsListAdapter adapter, Product<PRODUCT_INFO> product) {
				String code_fld = product.get(getProductField());
				Row row = adapter.row(code_fld);
				// Rows are found by their tag, so redisplaying a product updates its existing row
				// instead of adding a duplicate.
				if(row == null) {
					row = adapter.newRow();
					row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product));
					row.setTag(code_fld);
				}
				// The target column is the number of codes in the product's INFO; for example,
				// INFO holding 3 codes shows 3, and a product with no INFO shows 0.
				row.cell(DefHeader.QT_TARGET).setIntText(product.INFO == null ? 0 : product.INFO.CODES.size());
				row.cell(DefHeader.QTY).setIntText(product.qty);

				if(mCountView != null) {
					mCountView.setInsp(mProductList.sizeOfQty());
				}
			}
		});
		// The RFID adapter shows one row per scanned tag uid instead of one per product.
		mListView.addAdapter(R.id.rb_display_rfid, new UsListView.OnProductAdapterInitialize<PRODUCT_INFO>(mProductList, mCountView) {
			public void onInitialize(UsListAdapter adapter) {
				adapter
						.addHeader(DefHeader.Index, Properties.build().setWidth(29))
						.addHeader(DefHeader.CD_PROD)
						.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
				;
			}

			public void displayProduct(UsListAdapter adapter, Product<PRODUCT_INFO> product) {

				// Each code already present as a row tag is skipped, so only uids not yet shown
				// add rows.
				for(String code_fld : product.getCodes()) {
					Row row = adapter.row(code_fld);
					if(row == null) {
						row = adapter.newRow();
						row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product));
						row.cell(DefHeader.CD_RFIDUID).setText(code_fld);
						row.setTag(code_fld);
					}
				}

				if(mCountView != null) {
					mCountView.setInsp(mProductList.sizeOfQty());
				}
			}
		});

		onAfterViews(mBaseView);

		return baseLayout;
	}



	/**
	 * Returns the form to its empty state: the bill field is cleared, the date is reset to today
	 * and enabled, and the list, products, counts and scanner buffer are emptied.
	 */
	protected void onCustomerDepartChanged() {

		mEtBill.clear();

		mDvBill.setToday();
		mDvBill.setEnabled(true);

		mListView.clear();
		mProductList.clear();

		if(mCountView != null) {
			mCountView.clear();
		}

		ScannerHelper.Clear();

		findBottomBtn(R.id.submenu_btn2).setEnabled(false);
		findBottomBtn(R.id.submenu_btn3).setEnabled(false);
	}

	/**
	 * Beeps, then searches the scanned bill, first asking for confirmation when products are
	 * already loaded.
	 */
	public void onScannerBarcode(String result) {
		ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
		if(mProductList.size() != 0) {
			UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(result)).setMsg(R.string.msg_init_yn2).setNegativeButton().show();
		} else {
			searchBill(result);
		}
	}

	/**
	 * RFID reads are refused while the bill field is still enabled; the scanner is then stopped
	 * and false returned so the tag is not counted.
	 */
	public boolean onScannerRfidcode(String uid) {
		Integer resMsgId = null;
		if(mEtBill.isEnabled()) {
			resMsgId = R.string.msg_input_box_num;
		}

		if(resMsgId == null) {
			// Each uid is added as an RFID product keyed on PRODUCT_DEGREE_CODE, and the returned
			// object is handed to the active adapter for display.
			mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, uid));
			return true;
		} else {
			UsToast.show(root, resMsgId.intValue());
			ScannerHelper.Stop();
			return false;
		}
	}

	public final void searchBill(String barcode) {
		// The network call runs in doInBackground and the result is handled in onPostExecute.
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<BILL_INFO>>() {
			@Override
			public Response<BILL_INFO> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				return getCallSearchBill(barcode).execute();
			}

			@Override
			public void onPostExecute(Response<BILL_INFO> result) {
				// A null response is ignored without any message.
				if(result == null) return;
				if(result.isSuccessful()) {
					onSearchBillRequestSuccess(result.body());
				} else {
					try {
						// On an HTTP error, the error body text is shown as a toast; a failure to
						// read it is only printed.
						UsToast.show(root, result.errorBody().string());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public final void save() {

	}

	/**
	 * The delete call's DS_MSG is shown, and the form resets only when the server's YN_APPLY is
	 * true.
	 */
	public final void delete() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				Response<Info_Apply> response = getCallDelete().execute();
				if(response.isSuccessful()) {
					UsToast.show(root, response.body().DS_MSG);
					return response.body().YN_APPLY;
				} else {
					UsToast.show(root, response.errorBody().string());
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean isSuccessful) {
				// The null check avoids unboxing a null Boolean when the background step produced
				// no result.
				if(isSuccessful != null && isSuccessful) {
					onCustomerDepartChanged();
				}
			}
		});
	}
}
