/*
 * Collects RFID reads, plus barcodes that a REST call resolves to an RFID code, into one shared
 * product list and shows it in a list view. The list view has two adapters over that list, and the
 * radio group switches between them: one row per product degree code with a read count, or one row
 * per RFID code. The verify dialog lists the RFID codes of the selected product row and marks
 * codes that some mapping code option cannot map. Its positive button then reports gaps in the
 * serial numbers. Scanner init turns on continuous, only-new-tag reading and resets the scanner's
 * state.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

@Page(titleRes = R.string.common_insp_multi)
public class Form_Def_Cmn_ProductInsp_ByMulti extends AbstPageFragment<Form_Def_Cmn_ProductInsp> {

	protected UsListView 	mListView;
	protected UsRadioGroup	mRgTpDisplay;
	protected UsCountView	mCountView;

	protected ProductList<Info_Null> mProductList = new ProductList<>();

	@Override
	public boolean onInitializeScanner(boolean isOnPause) {
		// Reading runs continuously with only-new-tag filtering, and the scanner's clear and
		// search removal run on each init, including a resume from pause.
		ScannerHelper.SetContinousReading(true);
		ScannerHelper.SetOnlyNewTag(true);
		ScannerHelper.Clear();
		ScannerHelper.removeSearch();
		return true;
	}

	@Override
	public AbstScanner.Filter usingFilter() {
		return ProjectManager.onScannerSettingListener().getDefaultFilter();
	}

	@Override
	protected void clear() {
		// The shared product list, the list view and the scanner are reset together, so a tag read
		// again after clearing is not held back by scanner state.
		mProductList.clear();
		mListView.reDraw();
		ScannerHelper.Clear();
	}

	@Override
	public void onInitRootFragment() {
		mRootFrag.setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> clear());
		mRootFrag.setBtnTitle(R.id.submenu_btn3, R.string.btn_close, v -> {
			// Confirmation is asked only when the list view has rows; an empty view closes at
			// once.
			if(mListView.rows().size() == 0) root.replaceInitFragment();
			else UsDlgSimple.build(root, () -> root.replaceInitFragment()).setMsg(R.string.msg_close_yn).setNegativeButton().show();
		});
	}

	// Checks the selected product's RFID codes for gaps in their serial numbers.
	private void onVerifyClick(View v) {
		Row select = mListView.getSelectedRow();
		if(select == null) {
			UsToast.show(root, R.string.msg_no_selected);
		} else {
			UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
				Product pd;
				@Override
				public void onLayoutInflated(UsDlgListView dlg, UsListView listv) {
					UsEditText editText = dlg.addView(UsEditText.class);
					editText.setEnabled(false);
					editText.setTitle(R.string.common_product_code);
					listv.setAdapter(adapter -> adapter
							.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
							.addHeader(DefHeader.DS_ERROR));

					// In the style view the row tag is the product degree code, so the lookup uses
					// that field; otherwise it searches Product.Field.CODE with the tag.
					pd = mProductList.find(mRgTpDisplay.getCheckedId() == R.id.rb_display_style ? Product.Field.PRODUCT_DEGREE_CODE : Product.Field.CODE, (String) select.getTag());
					if(pd != null) {
						editText.setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, pd));
						// Sorting in place orders the dialog rows and lets the positive button
						// take the first and last codes as the serial range bounds.
						Collections.sort(pd.getCodes());
						for(String code : (List<String>) pd.getCodes()) {
							Row row = listv.newRow();
							row.cell(DefHeader.CD_RFIDUID).setText(code);

							StringBuilder CB_ERROR = new StringBuilder();
							List<CodeOption> list = new ArrayList<>();
							for(CodeOption co : ProjectManager.onScannerSettingListener().getCodeOptionList()) {
								// A code is an error for an option only when the option is a
								// Mapping that has no entry for that code; other option kinds are
								// never flagged.
								if(co instanceof CodeOption.Mapping && ((CodeOption.Mapping) co).get(code) == null) {
									list.add(co);
								}
							}
							if(list.size() != 0) {
								// The error text lists each failing option with its original
								// string, for example "A(x), B(y), ", trailing separator included.
								row.setErrorBackgroundColor();
								for(CodeOption co : list) {
									CB_ERROR.append(co.name());
									CB_ERROR.append("(");
									CB_ERROR.append(co.getOrigrnalString(code));
									CB_ERROR.append("), ");
								}
								row.cell(DefHeader.DS_ERROR).setText(CB_ERROR.toString());
							}
						}
					}
				}

				@Override
				public void onPositiveBtnClick(UsListView listview) {
					List<Integer> listInt = new ArrayList<>();
					for(String code : (List<String>) pd.getCodes()) {
						// The serial is characters 4 to 11 of each code, parsed as an int; a code
						// with non-digits there makes parseInt throw NumberFormatException.
						listInt.add(Integer.parseInt(code.substring(4, 12)));
					}
					List<Integer> lost = new ArrayList<>();
					// Every integer between the first and last serial that is absent goes into
					// lost; serials 5, 6 and 8 give the range 5..8 and lost [7].
					for(int i = listInt.get(0); i <= listInt.get(listInt.size() - 1); i++) {
						if(!listInt.contains(i)) lost.add(i);
					}
					if(lost.size() == 0) {
						UsToast.show(root, R.string.msg_validate_success);
					} else {
						UsDlgListView.build(root, (dlg, listv) -> {
							// The gap dialog shows the range bounds in two fields above the list
							// of missing serials.
							dlg.addView(UsEditText.class).setIntText(listInt.get(0));
							dlg.addView(UsEditText.class).setIntText(listInt.get(listInt.size() - 1));
							listv.setAdapter(adapter -> adapter
									.addHeader(DefHeader.TEMP1, Properties.build().setTitleRes(R.string.common_serial).setWidth(100)));

							for(int s : lost) {
								listv.newRow().cell(DefHeader.TEMP1).setIntText(s);
							}
						}).removeNegativeButton().show();
					}
				}

				@Override
				public void onShowingDailog(AlertDialog dialog, Button posBtn, Button negBtn) {
					// Verification is allowed only when a product was found and it has more than
					// two codes.
					posBtn.setEnabled(pd != null && pd.getCodes().size() > 2);
				}
			}).setPositiveButtonListener(R.string.btn_verif).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.form_def_cmn_product_insp, null, false);
		mCountView = v.findViewById(R.id.countview);
		mRootFrag.setScannerStatusView(mCountView);

		mRgTpDisplay = v.findViewById(R.id.rg_type_display);
		// Both adapters read the same mProductList, so switching views changes only how the same
		// reads are drawn.
		mRgTpDisplay.setOnCheckedChangeListener((group, checkedId) -> mListView.changeAdapter(checkedId));

		mListView = v.findViewById(R.id.us_listView);
		mListView.setAdapter(R.id.rb_display_style, new UsListView.OnProductAdapterInitialize<Info_Null>(mProductList, mCountView) {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index).addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START)).addHeader(DefHeader.QT_INSP).isHaveFooter(true);
			}

			@Override
			public void displayProduct(UsListAdapter adapter, Product<Info_Null> product) {
				// Rows are keyed by degree code: an existing row is reused and only its count is
				// updated, so the view has one row per product.
				String code = product.get(Product.Field.PRODUCT_DEGREE_CODE);
				Row row = adapter.row(code);
				if(row == null) {
					row = adapter.newRow();
					row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
					row.setTag(code);
				}
				// The count is the number of RFID codes the product holds.
				row.cell(DefHeader.QT_INSP).setIntText(product.sizeCodes());
			}
		});
		mListView.addAdapter(R.id.rb_display_rfid, new UsListView.OnProductAdapterInitialize<Info_Null>(mProductList, mCountView) {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index, Properties.build().setWidth(35))
					.addHeader(DefHeader.CD_PROD, Properties.build().setWidth(190))
					.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));
			}

			@Override
			public void displayProduct(UsListAdapter adapter, Product<Info_Null> product) {
				for(String code : product.getCodes()) {
					// Codes that already have a row are skipped, so calling this again for the
					// same product adds only its new codes.
					if(adapter.row(code) == null) {
						Row row = adapter.newRow();
						row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
						row.cell(DefHeader.CD_RFIDUID).setText(code);
						row.setTag(code);
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onReadBarcode(String code) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>() {
			@Override
			public String doInBackground() throws IOException {
				// The request runs synchronously on the background thread. A failure shows the
				// error body and returns null, and the post step then plays the fail sound.
				Response<String> response = DefRest.DEF_USUNG_COMMON.getRfidcodeByBarcode(code).execute();
				if(response.isSuccessful()) {
					return response.body();
				} else {
					UsToast.showErrorBody(root, response);
					return null;
				}
			}

			protected void onPostExecute(String rfiduid) {
				if(rfiduid != null) {
					// A resolved barcode goes through onReadRfid, so barcode and RFID reads share
					// one path into the list.
					onReadRfid(rfiduid);
					ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
				} else {
					ScannerHelper.playSound(SoundHelper.Type.FAIL);
				}
			}
		});
	}


	@Override
	public boolean onReadRfid(String rfid) {
		// The read is added under its degree code, and the result reports whether add returned a
		// product.
		Product<Info_Null> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, rfid);
		mListView.displayObject(product);
		return product != null;
	}
}
