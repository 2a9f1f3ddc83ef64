/*
 * Provides static dialog helpers for picking screens: a barcode search that reports the chosen
 * result's barcode to a scanner listener, a modify-or-delete chooser that drives a caller-supplied
 * listener through background tasks, and a quantity editor for one picking row. In the quantity
 * editor, the server first checks the product on a background task. The entered value is then
 * compared against the product's delivery-fixed and stock quantities, possibly through
 * confirmation dialogs, before it is written to the product and the matching list rows. Flags on
 * the product's INFO keep earlier confirmations across edits, and a zero quantity clears them.
 */
package com.ixmenex.ncat.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgModify;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.form.Header;
import com.ixmenex.ncat.webservice.Model.Info_PickingRegistQty;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;

import retrofit2.Response;

public class UsStaticDlg extends DefStaticDlg {

	/**
	 * Each lookup runs StaticQueryService.CMN.searchBarcode with the typed value. Picking a result
	 * hands its DS_BARCODE string to onScannerListener, just like a scan.
	 */
	public static void searchBarcode(Context context, String keyword, Product.Field field, OnScannerListener onScannerListener){
		DefStaticDlg.searchProduct(context, keyword, field, new OnSearchListener() {
			@Override
			public JsonArray onExecute(Product.Field field, String value) {
				return StaticQueryService.CMN.searchBarcode(value).execute();
			}

			@Override
			public final void onClick(JsonObject json) {
				onScannerListener.onScannerBarcode(Rest.getString(json, "DS_BARCODE"));
			}
		});
	}

	/**
	 * onModifyValidate, onModify and onDelete are called from doInBackground of a UsAsync task.
	 * onModifySuccess and onDeleteSuccess are called from onPostExecute, and only when that task
	 * yields true.
	 */
	public interface OnModifyOrDeleteListener {
		String getTitle();

		void onInitializeModifyViews(UsDlgModify modify);

		void onModifyShowing();

		/**
		 * The default accepts every modification. Returning false skips onModify, the modified
		 * toast and onModifySuccess.
		 */
		default boolean onModifyValidate(){
			return true;
		};

		void onModify();

		void onDeleteSuccess();

		void onDelete();

		void onModifySuccess();

	}

	/**
	 * Choosing Modify opens a UsDlgModify whose OK button validates and then modifies in the
	 * background. Choosing Delete calls onDelete in the background straight away, with no further
	 * confirmation here.
	 */
	public static void modifyOrDeleteRow(Context context, Row row, OnModifyOrDeleteListener onModifyOrDeleteListener){
		UsDlgSimple.build(context)
				.setTitle(onModifyOrDeleteListener.getTitle())
				.setItems(new UsDlgSimple.OnItemClickListener() {
					@Override
					protected int[] res() {
						return new int[]{R.string.common_modify, R.string.common_delete};
					}

					@Override
					protected void onItemClick(int ResId, String text) {
						switch (ResId) {
							case R.string.common_modify:
								UsDlgModify.build(context, new UsDlgModify.OnModifyListener() {
									@Override
									public void onInitializeModifyViews(UsDlgModify modify, Context context) {
										onModifyOrDeleteListener.onInitializeModifyViews(modify);
									}

									@Override
									public void onShowingDailog(AlertDialog dialog, Button btn_add, Button btn_cancel) {
										onModifyOrDeleteListener.onModifyShowing();
									}

									@Override
									public void onOkButtonClick(UsDlgModify modify) {
										UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
											@Override
											public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
												if (onModifyOrDeleteListener.onModifyValidate()) {
													onModifyOrDeleteListener.onModify();
													return true;
												}
												return false;
											}

											@Override
											protected void onPostExecute(Boolean aBoolean) {
												// A null result counts as failure, so neither the
												// toast nor the success callback runs.
												if (aBoolean != null && aBoolean) {
													UsToast.show(context, R.string.msg_modified);
													onModifyOrDeleteListener.onModifySuccess();
												}
											}
										});

									}
								}).show();
								break;
							case R.string.common_delete:
								UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
									@Override
									public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
										onModifyOrDeleteListener.onDelete();
										// True is reached only when onDelete returns normally.
										return true;
									}

									@Override
									protected void onPostExecute(Boolean aBoolean) {
										if (aBoolean != null && aBoolean) {
											UsToast.show(context, R.string.msg_deleted);
											onModifyOrDeleteListener.onDeleteSuccess();
										}
									}
								});
								break;
						}
					}
				})
				.show();
	}

	/**
	 * Edits the picking quantity of one row. tp_delivery and dt_date are passed only to the server
	 * product check, and h_qty picks the row cell whose value seeds the editor.
	 */
	public static void modifyRow(Context context, ProductList productList, Product.Field field, UsListView listView, Row row, Header h_qty, String tp_delivery, String dt_date) {
		UsDlgModify.build(context, new UsDlgModify.OnModifyListener() {

			// Looked up once when the listener is built, keyed by the row tag's text under the
			// given field. The same product object is used by every callback below.
			Product<Info_PickingRegistQty> product = productList.find(field, row.getTag().toString());
			UsEditText et_berforeQt, et_packQt;

			@Override
			public void onShowingDailog(AlertDialog dialog, Button btn_add, Button btn_cancel) {
				// Selecting all the text lets the first keystroke replace the old quantity.
				et_berforeQt.setSelectAll();
				et_berforeQt.requestFocusText();
			}

			@Override
			public void onInitializeModifyViews(UsDlgModify modify, Context context) {
				modify.newDisplayView(row, Header.CD_PROD);
				et_berforeQt = modify.addModifyView(UsEditText.class, row, h_qty);
				// The editor itself allows any int, including negatives; limits are applied
				// afterwards against QT_DELIFIX and QT_STOCK.
				et_berforeQt.setMinMaxValue(Integer.MIN_VALUE, Integer.MAX_VALUE);
				et_packQt = modify.newDisplayView(row, Header.QT_PACK);
				// The pack quantity is shown for reference only and is never read back.
				et_packQt.setText(String.valueOf(product.INFO.QT_PACK));
			}

			@Override
			public void onOkButtonClick(UsDlgModify modify) {
				UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
					@Override
					public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
						// Null color or size become empty strings, so the key is plain
						// concatenation: style A1, no color, size M gives A1M.
						String color = product.color == null ? "" : product.color;
						String size = product.size == null ? "" : product.size;
						Response<String> response = Rest.USUNG.wmsPicking_checkProd(tp_delivery, product.style + color + size, dt_date)
								.execute();
						// Only a successful response whose body is exactly "OK" passes. Anything
						// else shows the response body, or the error body when unsuccessful.
						if(response.isSuccessful() && response.body().equals("OK")){
							return true;
						} else {
							// The server message is shown and false is returned, so onPostExecute
							// changes nothing.
							UsDlgSimple.build(context)
									.removeNegativeButton()
									.setMsg(response.isSuccessful() ? response.body() : response.errorBody().string())
									.show();
						}

						return false;
					}

					@Override
					protected void onPostExecute(Boolean aBoolean) {
						if (aBoolean != null && aBoolean) {
							// Empty or non-numeric text leaves the quantity unchanged.
							int parseInt;
							try {
								parseInt = Integer.parseInt(et_berforeQt.getText());
							} catch (NumberFormatException e) {
								return;
							}

							// Example with QT_DELIFIX 5 and QT_STOCK 8. An entry of 10 exceeds
							// both, so the stock confirmation appears; accepting sets
							// isCheckedOverStock, the delifix notice follows and the quantity is
							// not applied. An entry of 6 exceeds only delifix and shows the notice
							// unless isCheckedOverDelifix is set. In that case it falls through
							// the stock test (6 is not above 8) and is applied.
							if (parseInt > product.INFO.QT_DELIFIX && parseInt > product.INFO.QT_STOCK) {
								ScannerHelper.playSound(SoundHelper.Type.FAIL);
								UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
									product.INFO.isCheckedOverStock = true;
									if (parseInt > product.INFO.QT_DELIFIX) {
										UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
										}).setMsg(R.string.msg_confirm_qt_delifix).show();
									}else{
										addProduct(product, parseInt);
									}

								}).setMsg(R.string.msg_confirm_qt_stock).setNegativeButton().show();
							} else if (parseInt > product.INFO.QT_DELIFIX && !product.INFO.isCheckedOverDelifix) {
								// The delifix notice only informs; its callback is empty, so the
								// quantity stays unchanged.
								ScannerHelper.playSound(SoundHelper.Type.FAIL);
								UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
								}).setMsg(R.string.msg_confirm_qt_delifix).show();
							}
							else if (parseInt > product.INFO.QT_STOCK && !product.INFO.isCheckedOverStock) {
								// Accepting records isCheckedOverStock, so later entries above
								// stock alone skip this dialog, and then applies the quantity.
								ScannerHelper.playSound(SoundHelper.Type.FAIL);
								UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
									product.INFO.isCheckedOverStock = true;
									addProduct(product, parseInt);
								}).setMsg(R.string.msg_confirm_qt_stock).setNegativeButton().show();
							} else {
								addProduct(product, parseInt);
							}
						}
					}
				});
			}

			// A zero quantity resets both confirmation flags, so the next nonzero entry is checked
			// against the limits again.
			private void addProduct(Product<Info_PickingRegistQty> product, int parseInt) {
				product.qty = parseInt;
				if (product.qty == 0) {
					this.product.INFO.isCheckedOverDelifix = false;
					this.product.INFO.isCheckedOverStock = false;
				}

				// Every row whose tag equals the product code is updated, so duplicate rows all
				// receive the new quantity.
				for (Row row : listView.rows()) {
					if (row.getTag().equals(product.get(Product.Field.PRODUCT_CODE))) {
						row.cell(Header.QT_DELIVERY).setIntText(product.qty);
					}
				}

				listView.notifyDataSetChanged();
			}
		}).setPositiveButtonTitle(R.string.common_modify)
		.show();
	}
}
