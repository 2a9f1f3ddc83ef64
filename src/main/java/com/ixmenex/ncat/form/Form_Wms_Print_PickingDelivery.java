/*
 * Searches picking bills and prints a label for each checked bill. A search sends the date range,
 * warehouse, shop and optional bill code to the server and fills the list with one row per
 * returned bill. Printing reads those rows back, reformats the date and cuts the shop name before
 * sending the label fields. The warehouse and shop spinners load their entries from the server
 * through touch-initialize listeners. The clear button resets the list, filters and spinners, and
 * getCollection exposes the rows for ConfirmCloseable.
 */
package com.ixmenex.ncat.form;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.Shop;
import com.ixmenex.common.model.WareHouse;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.utils.Const;
import com.ixmenex.ncat.webservice.Model.PickBill;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class Form_Wms_Print_PickingDelivery extends AbstSubMenuFragment implements ConfirmCloseable {
	UsDateView mPickingDate;
	UsEditText mEtPickingBill;
	UsSpinner mSpnWarehouse;
	UsSpinner mSpnShop;
	UsImageButton mBtnsearch;
	UsListView mListView;
	ConstraintLayout mClMst;

	@Override
	public View getContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.form_wms_picking_delivery_status, null, false);

		// Clear reuses the same reset as onCustomerDepartChanged.
		setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> onCustomerDepartChanged());
		setBtnTitle(R.id.submenu_btn2, R.string.btn_printing, v -> {
			// This guard fires only when rows exist but none is checked. An empty list fails it
			// and is caught by the next check instead.
			if (mListView.getCheckedRow().size() == 0 && mListView.getCount() > 0) {
				UsToast.show(root, R.string.msg_select_bill_print);
				return;
			}

			if (mListView.getCount() == 0) {
				UsToast.show(root, R.string.msg_not_list);
				return;
			}

			print();

		});
		setBtnTitle(R.id.submenu_btn3, R.string.btn_close, v -> {
			if (mListView.getCount() > 0) {
				// Leaving with rows on screen asks first, so loaded bills are not discarded
				// silently.
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
					root.replaceInitFragment();
				}).setMsg(R.string.msg_close_yn).setNegativeButton().show();
			} else {
				root.replaceInitFragment();
			}
		});

		mPickingDate = view.findViewById(R.id.dt_work);
		mPickingDate.setToday(Calendar.DAY_OF_MONTH, -1);
		mEtPickingBill = view.findViewById(R.id.et_pickingBill);
		mSpnWarehouse = view.findViewById(R.id.spn_warehouse);
		mSpnShop = view.findViewById(R.id.spn_shop);
		mBtnsearch = view.findViewById(R.id.btn_search);
		mClMst = view.findViewById(R.id.form_mst);

		// The warehouse entries come from common_warehouse. On success each entry is added as code
		// and description and true is returned; on failure the error body is shown as a toast and
		// false is returned.
		mSpnWarehouse.setOnInitializeTouchListener((context, spn) -> {
			Response<List<WareHouse>> response = Rest.USUNG.common_warehouse().execute();
			if (response.isSuccessful()) {
				for (WareHouse warehouse : response.body()) {
					mSpnWarehouse.add(new CDS(warehouse.CD_WAREHOUSE, warehouse.DS_WAREHOUSE));
				}
				return true;
			} else {
				UsToast.show(context, response.errorBody().string());
			}
			return false;
		});

		// Same loading pattern as the warehouse spinner, using common_shop.
		mSpnShop.setOnInitializeTouchListener((context, spn) -> {
			Response<List<Shop>> response = Rest.USUNG.common_shop().execute();
			if (response.isSuccessful()) {
				for (Shop shop : response.body()) {
					mSpnShop.add(new CDS(shop.CD_SHOP, shop.DS_SHOP));
				}
				return true;
			} else {
				UsToast.show(context, response.errorBody().string());
			}
			return false;
		});

		mBtnsearch.setOnClickListener(v -> search());

		mListView = view.findViewById(R.id.listView);
		// Columns are declared here. Search rows are created directly through mListView.newRow, so
		// onNewDisplay only serves adapter-driven displays.
		mListView.setAdapter(new UsListView.OnAdapterInitialize<JsonObject>() {

			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(Header.CHECK)
						.addHeader(Header.DT_PICKING, Properties.build().setWidth(80))
						.addHeader(Header.CD_PICKING_DELIBILL)
						.addHeader(Header.CD_SHOP, Properties.build().setWidth(75))
						.addHeader(Header.DS_SHOP, Properties.build().setWidth(100))
						.addHeader(Header.DS_FLOORS)
						.addHeader(Header.DS_WAREHOUSE, Properties.build().setWidth(110))
						.addHeader(Header.DS_CATEGORY)
						.addHeader(Header.QT)
						.isHaveFooter(true);
			}

			@Override
			public void onNewDisplay(UsListAdapter adapter, JsonObject json) {
				adapter.newRow();
			}
		});

		return view;
	}

	private void search() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

			@Override
			protected void onPreExecute() {
				// Clearing first means a failed search leaves an empty list instead of stale
				// bills.
				mListView.clear();
			}

			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				// "N" is sent for each filter left unset: no warehouse chosen, no shop chosen, or
				// empty bill text. A date-only search therefore sends "N" three times.
				Response<List<PickBill>> response = Rest.USUNG.wmsPicking_searchPick(mPickingDate.getFromDateText(), mPickingDate.getToDateText(),
						mSpnWarehouse.getSelectedCDS() == null ? "N" : mSpnWarehouse.getSelectedCDS().getCode(), mSpnShop.getSelectedCDS() == null ? "N" : mSpnShop.getSelectedCDS().getCode(), !mEtPickingBill.getText().equals("") ? mEtPickingBill.getText() : "N")
						.execute();
				if (response.isSuccessful()) {
					for (PickBill pickBill : response.body()) {
						Row row = mListView.newRow();
						row.cell(Header.DT_PICKING).setText(pickBill.DT_DELIVERYPICK);
						row.cell(Header.CD_PICKING_DELIBILL).setText(pickBill.CD_DELIVERYPICKBILL);
						row.cell(Header.CD_SHOP).setText(pickBill.CD_SHOP);
						row.cell(Header.DS_SHOP).setText(pickBill.DS_SHOP);
						row.cell(Header.DS_FLOORS).setText(pickBill.DS_FLOORS);
						row.cell(Header.DS_WAREHOUSE).setText(pickBill.DS_WAREHOUSE);
						row.cell(Header.DS_CATEGORY).setText(pickBill.DS_SUBCLASS);
						row.cell(Header.QT).setIntText(pickBill.QTY);
					}
					return true;
				} else {
					UsToast.show(root, response.errorBody().string());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// Null or false skips the refresh and keeps the bill text for another try.
				if (aBoolean != null && aBoolean) {
					mListView.notifyDataSetChanged();
					// The bill text is cleared only after success, so the next search starts
					// without a bill filter.
					mEtPickingBill.clear();
				}
			}
		});
	}

	@Override
	protected void onCustomerDepartChanged() {
		mListView.clear();
		mEtPickingBill.clear();
		mSpnShop.clear();
		// The shop spinner is fully cleared, while the warehouse spinner only has clearTempCds
		// applied.
		mSpnWarehouse.clearTempCds();
	}

	private void print() {

		DefCommon.printWithDirect(root, executer -> {
			// One label is printed per checked row, in list order.
			for (Row row : mListView.getCheckedRow()) {
				try {
					// The DT_PICKING cell holds yyyyMMdd text, as written by search. It is
					// re-emitted as yyyy-MM-dd for the label.
					Date date = new SimpleDateFormat("yyyyMMdd").parse(row.cell(Header.DT_PICKING).getText());
					String dateString = (new SimpleDateFormat("yyyy-MM-dd").format(date));
					// Shop names longer than 15 characters keep only their first 15. QTY is
					// written as "Qty:" followed by two spaces and the integer, and the bill code
					// is sent as DS_BARCODE.
					executer.print(Const.Label.PICKING_BIL, parameter -> parameter.newParams()
								.add("DS_SHOP", row.cell(Header.DS_SHOP).getText().length() > 15 ? row.cell(Header.DS_SHOP).getText().substring(0, 15) : row.cell(Header.DS_SHOP).getText())
								.add("DS_WAREHOUSE", row.cell(Header.DS_WAREHOUSE).getText())
								.add("DT_DATE", dateString)
								.add("DS_CATEGORY", row.cell(Header.DS_CATEGORY).getText())
								.add("QTY", "Qty: " + " " + row.cell(Header.QT).getAsInt())
								.add("DS_BARCODE", row.cell(Header.CD_PICKING_DELIBILL).getText())
								.end());
				} catch (ParseException e) {
					// A date that fails to parse skips only that row's label; the loop continues
					// with the remaining checked rows.
					UsToast.show(root, R.string.msg_eroor_print);
				}

			}
		});
	}

	@Override
	public Collection getCollection() {
		// The live row collection is returned, as required by ConfirmCloseable.
		return mListView.rows();
	}

}
