/*
 * Registers packing for delivery pick bills, one shop's bills per batch. A scanned or typed bill
 * number is looked up on the server and added as a row that keeps the returned Pick_Bill as its
 * tag, unless its shop differs from the rows already listed. Save builds the batch from those tags
 * and sends it with the chosen date, then can print a packing label. mBillList holds raw scanned
 * barcodes to reject repeat scans, and it is cleared with the list.
 */
package com.ixmenex.ncat.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Cell;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.utils.Const;
import com.ixmenex.ncat.webservice.Model.Info_PackBill;
import com.ixmenex.ncat.webservice.Model.Info_Product;
import com.ixmenex.ncat.webservice.Model.Info_WmsDelivery;
import com.ixmenex.ncat.webservice.Model.Model_Qty;
import com.ixmenex.ncat.webservice.Model.Pick_Bill;
import com.ixmenex.ncat.webservice.Rest;
import com.ixmenex.printer.LabelParameter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Wms_Regist_PackingDelivery extends AbstSubMenuFragment implements ConfirmCloseable {
    /**
     * Checked by default; decides whether a successful save asks to print a label or only reports
     * success.
     */
    CheckBox mChkPrint;
    UsDateView mDateView;
    UsEditText mEtBarcode;
    UsListView mListView;
    /**
     * Raw barcodes as scanned, before any dash is added; a failed lookup removes its entry again
     * through forgetScan.
     */
    List<String> mBillList = new ArrayList<>();

    public Form_Wms_Regist_PackingDelivery() {
    }

    @Override
	public boolean initializeScanner(boolean enableScan) {
       super.initializeScanner(enableScan);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.page_wms_packing_delivery_regist, null, false);
        // Clear calls onCustomerDepartChanged, which empties the rows, the scanned-barcode list
        // and the input field.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> onCustomerDepartChanged());
        setBtnTitle(R.id.submenu_btn2, R.string.btn_detail, v -> detailPopupRow(mListView.getSelectedRow()));
        setBtnTitle(R.id.submenu_btn3, R.string.btn_save,
                v -> UsDlgSimple.build(root, this::save)
                        .setMsg(R.string.msg_confirm_save).setNegativeButton().show());
        // Asks for confirmation only when rows would be lost; an empty list closes at once.
        setBtnTitle(R.id.submenu_btn4, R.string.btn_close, v -> {
            if (mListView.getCount() > 0) {
                UsDlgSimple.build(root, root::replaceInitFragment)
                        .setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else
                root.replaceInitFragment();
        });

        mChkPrint = view.findViewById(R.id.print_chk);
        mChkPrint.setChecked(true);
        mDateView = view.findViewById(R.id.date_view);
        mEtBarcode = view.findViewById(R.id.et_barcode);
        // Typed numbers go straight to searchPickBill, so they skip the repeat check and dash
        // insertion done for scans.
        mEtBarcode.setOnButtonClickListener(v -> searchPickBill(mEtBarcode.getText()));

        mListView = view.findViewById(R.id.listview);
        mListView.setAdapter(new UsListView.OnAdapterInitialize<JsonObject>() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
            	adapter.addHeader(Header.CD_PICKING_DELIBILL)
                        .addHeader(Header.CD_SHOP, Properties.build().setWidth(75))
                        .addHeader(Header.DS_SHOP, Properties.build().setWidth(100))
                        .addHeader(Header.DS_CATEGORY, Properties.build().setWidth(80))
                        .addHeader(Header.DT_PICKING, Properties.build().setWidth(80))
                        .addHeader(Header.QT_PICKING, Properties.build().setWidth(65))
                        .addHeader(Header.SUCCESS, Properties.build().setWidth(35))
                        .isHaveFooter(true)
                        .isSelectRow(true);
                adapter.setOnRowLongClickListener(row -> detailPopupRow(row));
            }

            @Override
            public void onNewDisplay(UsListAdapter adapter, JsonObject obj) {
                adapter.newRow();
            }
        });
        return view;
    }

	/**
	 * Returns false with a toast when no row is selected; otherwise opens the dialog and returns
	 * true before its rows load, since the detail request runs in the background.
	 */
	private boolean detailPopupRow(Row row) {
		if (row == null) {
			UsToast.show(root, R.string.msg_not_list);
			return false;
		} else {
			final Pick_Bill bill = (Pick_Bill) row.getTag();
			UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
				// Holds the most recent row created by the loop below.
				Row row;

				@Override
				public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
					listView.setAdapter(new UsListView.OnAdapterInitialize() {
						@Override
						public void onInitialize(UsListAdapter adapter) {
							adapter.addHeader(Header.CD_SHOP, Properties.build().setWidth(75))
									.addHeader(Header.DS_SHOP, Properties.build().setWidth(80))
									.addHeader(Header.CD_PICKING_DELIBILL)
									.addHeader(Header.CD_STYLE)
									.addHeader(Header.CD_COLOR)
									.addHeader(Header.CD_SIZE, Properties.build().setWidth(50))
									.addHeader(Header.QT_PICKING, Properties.build().setWidth(65))
									.isHaveFooter(true);
						}
					});
					UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
						@Override
						public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
							// Details are fetched by the bill's CD_DELIVERYPICKBILL; each product
							// becomes one row, with shop and bill columns copied from the tagged
							// bill.
							Response<List<Info_Product<Model_Qty>>> response = Rest.USUNG.wmsPacking_searchBillDetail(bill.CD_DELIVERYPICKBILL).execute();
							if (response.isSuccessful()) {
								for (Info_Product<Model_Qty> product : response.body()) {
									row = listView.newRow();
									row.cell(Header.CD_SHOP).setText(bill.CD_SHOP);
									row.cell(Header.DS_SHOP).setText(bill.DS_SHOP);
									row.cell(Header.CD_PICKING_DELIBILL).setText(bill.CD_DELIVERYPICKBILL);
									row.cell(Header.CD_STYLE).setText(product.CD_STYLE);
									row.cell(Header.CD_COLOR).setText(product.CD_COLOR);
									row.cell(Header.CD_SIZE).setText(product.CD_SIZE);
									row.cell(Header.QT_PICKING).setIntText(product.QTYINFO.QT_DELIVERYPICK);
								}
								return true;
							}
							return false;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// The dialog list is redrawn only on a successful response; otherwise
							// it stays empty.
							if (result != null && result)
								listView.notifyDataSetChanged();
						}
					});
				}
			}).show();

			return true;
		}
	}

	@Override
	protected void onCustomerDepartChanged() {
		mListView.clear();
		mBillList.clear();
        mEtBarcode.clear();
	}

	private void searchPickBill(final String billNo) {
		// Blank input is rejected before any request is made.
		if (StringUtils.isBlank(billNo)) {
			UsToast.show(root, R.string.msg_plz_insert_bill);
			return;
		}

		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				Response<Pick_Bill> response = Rest.USUNG.wmsPacking_searchBill(billNo).execute();
				if (response.isSuccessful()) {
					Pick_Bill bill = response.body();
					// A bill is accepted only if every listed row has the same shop code; with no
					// rows yet, any shop passes.
					if (checkShop(bill.CD_SHOP)) {
						Row row = mListView.newRow();
						row.cell(Header.CD_PICKING_DELIBILL).setText(bill.CD_DELIVERYPICKBILL);
						row.cell(Header.CD_SHOP).setText(bill.CD_SHOP);
						row.cell(Header.DS_SHOP).setText(bill.DS_SHOP);
						row.cell(Header.DS_CATEGORY).setText(bill.DS_SUBCLASS);
						row.cell(Header.DT_PICKING).setText(bill.DT_DELIVERYPICK);
						row.cell(Header.QT_PICKING).setIntText(bill.QT_DELIVERYPICKTOT);
						row.cell(Header.SUCCESS).setText(bill.SUCCESS);
						// The tag is what the detail popup and save read back later.
						row.setTag(bill);
					} else {
						ScannerHelper.playSound(SoundHelper.Type.FAIL);
						// Drops this bill's scan so the rejected bill can be scanned again
						// later.
						forgetScan(billNo);
						UsDlgSimple.build(root)
								.setMsg(R.string.msg_different_shop2)
								.setNegativeButton()
								.show();
					}
					// A shop mismatch also returns true, so the field is cleared and the list
					// redrawn; the scan was already forgotten above.
					return true;
				}else {
					ScannerHelper.playSound(SoundHelper.Type.FAIL);
					// The server's error body text is shown as the message.
					UsToast.show(root, response.errorBody().string());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result) {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
					mListView.notifyDataSetChanged();
					mEtBarcode.clear();
				} else {
					// A failed lookup drops the scan so the same barcode can be scanned again.
					forgetScan(billNo);
				}
			}
		});
	}

	/**
	 * Scans are stored raw but may be searched with a dash added, so this first tries the exact
	 * number and then the number with its first dash removed. Example: raw "ABCDEFGH12" is
	 * searched as "ABCDEFGH-12"; the exact remove fails and removing "ABCDEFGH12" succeeds.
	 */
	private void forgetScan(String billNo) {
		if (!mBillList.remove(billNo))
			mBillList.remove(billNo.replaceFirst("-", ""));
	}

	/**
	 * With a null code it collects the distinct shop codes of all rows and fails if there are two
	 * or more; with a code it fails on the first row whose shop differs. An empty list passes in
	 * both modes.
	 */
	private boolean checkShop(String shopCode) {
		if (shopCode == null) {
			List<String> list = new ArrayList<>();
			for (Cell cell : mListView.cells(Header.CD_SHOP)) {
				if (list.contains(cell.getText())) {
					continue;
				}
				list.add(cell.getText());
			}
			if (list.size() > 1) {
				return false;
			}
		} else {
			for (Cell cell : mListView.cells(Header.CD_SHOP)) {
				if (!cell.getText().equals(shopCode)) {
					return false;
				}
			}
		}
		return true;
	}

	private String getDsShop() {
		// The label's shop name comes from the currently selected row.
		return mListView.getSelectedRow().cell(Header.DS_SHOP).getText();
	}

	private void save() {
		// Save runs only when all rows share one shop; otherwise a different-shop message is
		// shown.
		if(checkShop(null))
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                List<Info_PackBill> list = new ArrayList<>();
                for (Row row : mListView.rows()) {
					// Any row already flagged "Y" aborts the whole save before the request is
					// sent.
					if (row.cell(Header.SUCCESS).getText().equals("Y")) {
						UsDlgSimple.build(root)
								.setMsg(R.string.msg_not_update_data)
								.show();
						return false;
					}
                    Pick_Bill src = (Pick_Bill) row.getTag();
                    Info_PackBill dest = new Info_PackBill();
                    dest.DT_DELIVERYPICK = src.DT_DELIVERYPICK;
                    dest.CD_DELIVERYPICKBILL = src.CD_DELIVERYPICKBILL;
                    dest.CD_SHOP = src.CD_SHOP;
                    dest.CD_SUBSHOP = src.CD_SUBSHOP;
                    list.add(dest);
                }
                // All listed bills go in one request, dated from the date view.
                Response<Bill<Info_WmsDelivery>> response = Rest.USUNG.wmsPacking_trans(list, mDateView.getDateText()).execute();
                if (response.isSuccessful()) {
                	Bill<Info_WmsDelivery> result = response.body();
                    // When YN_APPLY is false, the server's DS_REMARK is shown and false keeps the
                    // list for another try.
                    if (result.INFO.YN_APPLY) {
                    	if (mChkPrint.isChecked()) {
                            // Captured now because the print runs later, from the dialog's confirm
                            // button.
                            String dsShop = getDsShop();
                            UsDlgSimple.build(root, () -> {
								printing(result, dsShop);}
                            ).setMsg(R.string.msg_confim_printing_packing_data).setNegativeButton().show();
                        }else {
                            UsDlgSimple.build(root)
									.setMsg(R.string.msg_success_packing)
									.show();
                        }
                        // Returning true clears the rows and scanned barcodes in onPostExecute,
                        // even while the print question is still open; printing uses the captured
                        // bill and shop name.
                        return true;
                    } else
                        UsDlgSimple.build(root).setMsg(result.INFO.DS_REMARK).show();
                } else {
                    UsDlgSimple.build(root).setMsg(response.errorBody().string()).show();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
				if (result != null && result) {
					mListView.clear();
					mBillList.clear();
				}
            }
        });
	else
		UsDlgSimple.build(root).setMsg(R.string.msg_different_shop).show();
	}

	private void printing(Bill<Info_WmsDelivery> bill, String dsShop) {
		try {
			// DT_TRANS is read as yyyyMMdd and reprinted as yyyy-MM-dd; a parse failure shows a
			// toast and prints nothing.
			Date date = new SimpleDateFormat("yyyyMMdd").parse(bill.DT_TRANS);
			String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);

			// Category text longer than 145 characters is cut to its first 144 characters plus a
			// suffix.
			if (bill.INFO.DS_CATEGORY.length() > 145)
				bill.INFO.DS_CATEGORY = bill.INFO.DS_CATEGORY.substring(0, 144) + "외";
			// The pieces from DS_FLOORS fill the DS_CATEGORY slots, while the category text above
			// goes to DS_WAREHOUSE.
			String[] dsCategory = DefCommon.splitByNumber(bill.INFO.DS_FLOORS, 29);

			DefCommon.printWithDirect(root, executer -> executer.print(Const.Label.PACKING_BIL, (parameter) -> {
				LabelParameter.Parameters Parameter = parameter.newParams()
						.add("DS_SHOP", dsShop)
						.add("DS_WAREHOUSE", bill.INFO.DS_CATEGORY)
						.add("DT_DATE", dateStr)
						.add("DS_BARCODE", bill.CD_BILL);
				// i ends as the last filled index, and the while loop pads the remaining slots up
				// to DS_CATEGORY5 with empty strings. Example: two pieces fill slots 0 and 1,
				// leave i at 1, and slots 2 to 5 are padded. With no pieces, i stays 0 and padding
				// starts at slot 1. With more than six pieces, all are added and nothing is
				// padded.
				int i = 0;
				for(int ix = 0 ; ix < dsCategory.length ; ix++){
					Parameter.add("DS_CATEGORY"+ix, dsCategory[ix]);
					i = ix;
				}
				while(++i < 6){
					Parameter.add("DS_CATEGORY"+i, "");
				}
				Parameter.add("QTY","Qty: ")
						.add("QT_TOTAL", bill.INFO.QTY)
						.end();
			}));
		}catch(ParseException e) {
			UsToast.show(root, R.string.msg_eroor_print);
		}
	}

	@Override
	public void onScannerBarcode(String barcode) {
		// A barcode already in mBillList only plays the fail sound.
		if(!mBillList.contains(barcode)) {
			mBillList.add(barcode);
			StringBuffer result = new StringBuffer(barcode);
			// A dash is inserted after the eighth character when none is present. Example:
			// "ABCDEFGH12" becomes "ABCDEFGH-12"; an exactly eight-character code gets the dash at
			// its end.
			if (!barcode.contains("-") && barcode.length() >= 8) {
				result.insert(8, "-");
			}
			searchPickBill(result.toString());
		}else{
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
	}

	@Override
    public Collection getCollection() {
        // Returns the live rows of the list.
        return mListView.rows();
    }
}
