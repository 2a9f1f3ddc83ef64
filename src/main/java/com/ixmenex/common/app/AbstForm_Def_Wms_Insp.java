/*
 * An abstract inspection-bill screen whose subclasses supply the Retrofit calls to fetch one bill,
 * list bills by date, transmit and delete, plus the column titles. A bill number comes from the
 * bill field's Enter key or from the date-filtered bill popup. searchBill then clears the screen,
 * runs the call in the background and hands the body to onSearchBillRequestSuccess. Loaded
 * products live in mProductList and are drawn by one of two adapters, picked by the view radio
 * group: one row per product with target and scanned counts, or one row per scanned code. Save
 * runs validateSave and then save. Delete and the clear button both reset the screen through
 * onCustomerDepartChanged, which leaves save and delete disabled.
 */
package com.ixmenex.common.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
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
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

@LayoutById(R.layout.form_def_wms_insp)
public abstract class AbstForm_Def_Wms_Insp
	<INFO extends Info_Codes, T extends Cmn_Insp_Bill> 
	extends AbstRegistSubMenuFragment<INFO>{

	/**
	 * The checked id is passed straight to mListView.changeAdapter, so it picks between the
	 * rb_display_style and rb_display_rfid adapters registered below.
	 */
	@ViewById(R.id.rg_tp_view) protected UsRadioGroup mRgTpView;
	/**
	 * May be null. When it is checked as rb_auto_manual, validateSave demands a customer. Each
	 * reset enables it again.
	 */
	@ViewById(R.id.rg_tp_auto) protected UsRadioGroup mRgTpAuto;
	/**
	 * Optional customer field, checked for null before setup and clearing. It holds a code/display
	 * pair picked from the customer search dialog.
	 */
	@ViewById(R.id.et_customer) protected UsEditText mEtCustomer;
	/**
	 * Save and delete start disabled in onAfterViews, and every onCustomerDepartChanged disables
	 * them again.
	 */
	protected Button mBtnSave;
	protected Button mBtnDelete;
	/**
	 * Work date of the last bill passed to setExistBill. It is set only after onSetExistBill
	 * returns.
	 */
	protected String DT_TARGET;
	
	/**
	 * Returns false for every RFID code and takes no action on it.
	 */
	@Override 
	public boolean onScannerRfidcode(String code) {
		return false;
	}

	/**
	 * Request for a single bill by number. searchBill executes it on the background side of
	 * UsAsync.
	 */
	protected abstract Call<T> getCallSearchBill(String billNum) throws IOException;

	/**
	 * Product field used to render the product-code cell in both adapters and to match row tags in
	 * onRowLongClick.
	 */
	protected abstract Product.Field getProductField();

	protected abstract int getEditTextBillTextRes();
	
	protected abstract void setBill(String billNum, T bill);

	/**
	 * Called from setExistBill before DT_TARGET is updated, so at this point it still holds the
	 * previous bill's date.
	 */
	protected abstract void onSetExistBill(String billNum, T bill);
	
	@Override
	protected void onAfterViews(View view) {

		// A confirmation is asked only when products are loaded. Both branches reset bill state
		// first and then clear the customer field.
		setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v -> { 
			if(mProductList.size() != 0) {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
					onCustomerDepartChanged();
					onClearButtonClick();
				}).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
			} else {
				onCustomerDepartChanged();
				onClearButtonClick();
			}
		});
		
		// Needs at least one row in the current adapter. After confirmation validateSave can still
		// stop before anything is sent.
		mBtnSave = setBtnTitle(R.id.submenu_btn2, R.string.btn_save, v -> {
			if(this.mListView.rows().size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
			} else {
				UsDlgSimple.build(this.root, (AbstListenDialog.OnListenDialogListener) () -> validateSave())
				.setMsg(R.string.msg_confirm_save).setNegativeButton().show();
			}
        });

		mBtnDelete = setBtnTitle(R.id.submenu_btn3, R.string.btn_delete, v -> {
			if(this.mListView.rows().size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
			} else {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> delete()).setMsg(R.string.msg_confim_delete).setNegativeButton().show();
			}
		});
		
		// Confirms only when the list shows rows; an empty list returns to the initial fragment at
		// once.
		setBtnTitle(R.id.submenu_btn4, R.string.btn_close, v -> { 
			if(mListView.getCount() > 0) {
		    	UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.replaceInitFragment()).setMsg(R.string.msg_confirm_close).setNegativeButton().show();
		    } else {
		    	root.replaceInitFragment();
		    }
		});		
		
		mDvBill.setTitle(getDateViewTitleTextRes());
		mBtnSave.setEnabled(false);
		mBtnDelete.setEnabled(false);
		mRgTpView.setOnCheckedChangeListener((group, checkedId) -> mListView.changeAdapter(checkedId));
		{
			mEtBill.setTitle(getEditTextBillTextRes());
			// Enter searches with the typed text directly. Unlike the popup path through
			// confirmSearchBill, it gives no warning about loaded products.
			mEtBill.setOnKeyEnterDownListener((str) -> searchBill(str));
			mEtBill.setOnButtonClickListener(button -> onBillButtonClick(button));			
		}
		
		if(mEtCustomer != null) {
			mEtCustomer.setTitle(getEditTextCustomerTextRes());
			mEtCustomer.setOnButtonClickListener( v -> DefStaticDlg.searchCustomer(root, getTpGubun(), dlg -> {
				Row row = dlg.getSelectedRow();
				if(row != null) {
					mEtCustomer.setCDS(new CDS(row.cell(DefHeader.CODE).getText(),row.cell(DefHeader.DISPLAY).getText()));
				}					
			}));
		}

		// Product view: one row per product, looked up by the product itself. An existing row is
		// reused, and only its quantity cells are refreshed through onAfterDisplayProduct.
		mListView.setAdapter(R.id.rb_display_style, new UsListView.OnProductAdapterInitialize<INFO>(mProductList, mCountView) {
			@Override public void onDrawEnd() { notifyCountChange(); }
			@Override public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index, Properties.build().setWidth(29));
				// Subclass columns are inserted between the index column and the product-code
				// column.
				onInitializeListAdapter(root, adapter)
				.addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START))
				.addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes())
				.addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes())
				.setOnRowLongClickListener((row) -> {
					// canNotDelete is passed as the predicate. By default it is true for any
					// product that has expected codes in INFO.CODES.
					DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, isRfid(row)
							, product -> canNotDelete(product));
					return true;
				});
				adapter.isHaveFooter(true);
			}

			@Override public void displayProduct(UsListAdapter adapter, Product<INFO> product) {
				Row row = adapter.row(product);
				if(null == row) {
					row = adapter.newRow();
					row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product));
					row.setTag(product);
				}
				onAfterDisplayProduct(root, row, product);
			}
		});
		
		// RFID view: one row per code, keyed by the code string. A code already shown gets no
		// second row, and existing rows are never rewritten.
		mListView.addAdapter(R.id.rb_display_rfid, new UsListView.OnProductAdapterInitialize<INFO>(mProductList, mCountView) {
			@Override public void onDrawEnd() { notifyCountChange(); }
			@Override public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index, Properties.build().setWidth(29))
				.addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));
			}
			
			@Override public void displayProduct(UsListAdapter adapter, Product<INFO> product) {
				Row row;
				// one row per scanned code
				for(String code : product.getCodes()) {
					if((row = adapter.row(code)) == null) {
						row = adapter.newRow();
						row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(getProductField(), product));
						row.cell(DefHeader.CD_RFIDUID).setText(code);
						row.setTag(code);
					}
				}
			}
		});
	}
	
	/**
	 * For example, a product with 3 expected codes returns true, and one with none returns false.
	 */
	protected boolean canNotDelete(Product<INFO> product) {
		if(product.INFO.CODES.size() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true for every row, so the modify/delete dialog always receives true unless a
	 * subclass overrides this.
	 */
	protected boolean isRfid(Row row) {
		return true;
	}
	
	protected abstract int getQtTargetHeaderColumnTitleRes();
	
	protected abstract int getQtHeaderColumnTitleRes();
	
	/**
	 * Removes the product whose getProductField value equals the row tag, clears scanner state and
	 * redraws the list.
	 */
	protected void onRowLongClick(Row row) {
		Product<INFO> product = mProductList.find((p) -> Objects.equals(p.get(getProductField()), row.getTag()));
		mProductList.remove(product);
		ScannerHelper.Clear();
		mListView.reDraw();
	}
	
	/**
	 * QT_TARGET is the expected code count and QTY the scanned count, so 5 expected and 3 scanned
	 * shows 5 and 3. With a null product it shows 0 and the number of products in the list.
	 */
	protected void onAfterDisplayProduct(Context context, Row row, Product<INFO> product) {
		row.cell(DefHeader.QT_TARGET).setIntText(product != null ? product.INFO.CODES.size() : 0);
		row.cell(DefHeader.QTY).setIntText(product != null ? product.sizeCodes() : mProductList.size());
	}
	
	/**
	 * Hook that returns the same adapter so the header chain in onInitialize continues.
	 */
	protected UsListAdapter onInitializeListAdapter(Context context, UsListAdapter adapter) {
		return adapter;
	}
	
	/**
	 * Resets the bill field to empty, enabled but not editable, and the date to today. It empties
	 * both the view and mProductList, and clears the count view and scanner state. The customer
	 * field is left alone.
	 */
	@Override
	protected void onCustomerDepartChanged() {
		mEtBill.setText("");
		mEtBill.setEnabled(true);
		mEtBill.setEditEnable(false);
		
		mDvBill.setToday();
		mDvBill.setEnabled(true);
		mListView.clear();
		mProductList.clear();
		
		if(mCountView != null) mCountView.clear();
		ScannerHelper.Clear();
		mBtnSave.setEnabled(false);
		mBtnDelete.setEnabled(false);
		
		if(mRgTpAuto != null) {
			mRgTpAuto.setEnabled(true);
		}
	}
	
	/**
	 * Clears only the customer. The clear button calls it after onCustomerDepartChanged.
	 */
	protected void onClearButtonClick() {
		if(mEtCustomer != null) {
			mEtCustomer.setCDS(null);
			mEtCustomer.setEnabled(true);
			mEtCustomer.setEditEnable(false);
		}
	}
	
	private void confirmSearchBill(Row sltRow) {
		// The bill number is read from the DS_BOXNUM cell filled by setBillPopupListData.
		String billNum = sltRow.cell(DefHeader.DS_BOXNUM).getText();
		// Confirms before replacing only when the loaded products have a nonzero quantity by
		// sizeOfQty.
		if(mProductList.sizeOfQty() != 0) {
			UsDlgSimple.build(this.root, (AbstListenDialog.OnListenDialogListener) () -> searchBill(billNum))
			.setMsg(R.string.msg_working_data_exist_confirm_search_waybill, billNum).setNegativeButton().show();
		} else {
			this.searchBill(billNum);
		}
    }
	
	protected int getBillPopupTitleRes() {
    	return R.string.dialog_title_search_insped_items;
    }
	
	protected void onBeforeSearchBill(Row row, String dateText) {
		return ;
	}
	
	/**
	 * Final template method. Subclasses shape it only through getCallSearchBill,
	 * onIsSearchBillPostExecSound, onSearchBillRequestSuccess and onSearchBillFailed.
	 */
	public final void searchBill(String billNum) {
		UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Response<T>>() {
			@Override protected void onPreExecute() {
				// Clearing happens before the request, so a failed search leaves the list empty.
				mListView.clear();
				mProductList.clear();
			}

			@Override public Response<T> doInBackground() throws IOException, UsRetrofit.ResponseException {
				return getCallSearchBill(billNum).execute();
			}

			@Override public void onPostExecute(Response<T> response) {
				// A null response shows the wrong-response dialog with only a positive button, and
				// no hook is called.
				if(response == null) {
					ScannerHelper.playSound(SoundHelper.Type.FAIL);
					UsDlgSimple.build(root).setMsg(R.string.msg_server_response_is_wrong).removeNegativeButton().show();
				} else if(response.isSuccessful()) {
					if(onIsSearchBillPostExecSound()) {
						ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
					}
					onSearchBillRequestSuccess(response.body());
				} else {
					// If reading errorBody throws, the exception is printed and onSearchBillFailed
					// is skipped.
					try {
						ScannerHelper.playSound(SoundHelper.Type.FAIL);
						UsToast.show(root, response.errorBody().string());
						onSearchBillFailed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	protected boolean onIsSearchBillPostExecSound() {
		return true;
	}

	protected void onSearchBillFailed() {
		return ;
	}
    
	protected void onSearchBillRequestSuccess(T main) {
	}
    
	/**
	 * In manual mode a customer is required unless the customer title equals the common_fact
	 * string. After that, onValidateSave must return true.
	 */
	public final void validateSave() {
		if(mRgTpAuto != null && mRgTpAuto.getCheckedId() == R.id.rb_auto_manual) {
            if(!Objects.equals(mEtCustomer.getTitle(), getString(R.string.common_fact))) {
                if(mEtCustomer.getCDS() == null) {
                    UsDlgSimple.build(root).setMsg(R.string.msg_plz_input_custom,mEtCustomer.getTitle()).show();
                    return;
                }
            }
		}
		
		if(!onValidateSave()) {
			return;
		}
		
		save();
	}
	
	/**
	 * Returns false by default, so save never runs until a subclass overrides this.
	 */
	protected boolean onValidateSave() {
		return false;
	}

	/**
	 * Transmission request. The reply carries YN_APPLY, a remark, the auto flag and per-UID
	 * results in INFO.PRODUCTS.
	 */
	protected abstract Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() throws IOException;
	
	public final void save() {
		UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
				
				Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> call = getCallTrans();
				Response<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> response = call.execute();
				
				if(response.isSuccessful()) {
					Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>> bill = response.body();
					if(bill.INFO.YN_APPLY) {
						UsToast.show(root, "전송이 완료되었습니다.");
						ScannerHelper.playSound(SoundHelper.Type.SUCCESS);
					} else {
						ScannerHelper.playSound(SoundHelper.Type.FAIL);
						// A non-blank remark is shown in a dialog unless useCustomSaveFailedPopup
						// returns true. A blank remark instead lists every returned UID with its
						// own remark on an error background.
						if(!StringUtils.isBlank(bill.INFO.DS_REMARK)) {
							if(!useCustomSaveFailedPopup(bill.INFO.DS_REMARK, bill.YN_AUTO)) {
								UsDlgSimple.build(root).setMsg(bill.INFO.DS_REMARK).show();
							}
						} else {
							// list the rejected UIDs with their reasons
							UsDlgListView.build(root, (dlg, listView) -> {
								listView.setAdapter((adapter) -> {
									adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
									.addHeader(DefHeader.DS_REMARK);
								});
								for(Uid<Info_Remark> item : bill.INFO.PRODUCTS) {
									Row row = listView.newRow();
									row.cell(DefHeader.CD_RFIDUID).setText(item.CD_UID);
									row.cell(DefHeader.DS_REMARK).setText(item.INFO.DS_REMARK);
									row.setErrorBackgroundColor();
								}
								listView.notifyDataSetChanged();
							}).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
						}
					}
					// The result is YN_APPLY, so onAfterSave runs only when the server applied the
					// data. An HTTP error toasts the error body and returns false.
					return response.body().INFO.YN_APPLY;
				} else {
					UsToast.show(root, response.errorBody().string());
				}
				return false;
			}

			@Override protected void onPostExecute(Boolean result) {
				// Guards against a null result, for example when the background step produced
				// none.
				if(result != null && result) onAfterSave();
			}
		});
	}

	/**
	 * Return true to replace the default remark dialog. It receives the remark and the bill's
	 * YN_AUTO flag.
	 */
	protected boolean useCustomSaveFailedPopup(String message, boolean isAuto) {
		return false;
	}
	
	protected void onAfterSave() {
		return ;
	}
	
	protected abstract Call<String> getCallDelete() throws IOException;
	
	/**
	 * On success the response body is toasted and the screen is reset through
	 * onCustomerDepartChanged. On an HTTP error the fail sound plays and the error body is
	 * toasted.
	 */
	public final void delete() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
				Call<String> call = getCallDelete();
				Response<String> response = call.execute();
				if(response.isSuccessful()) {
					UsToast.show(root, response.body());
					return true;
				} else {
					ScannerHelper.playSound(SoundHelper.Type.FAIL);
					UsToast.show(root, response.errorBody().string());					
				}
				return false;
			}
			
			@Override protected void onPostExecute(Boolean result) {
				if(result != null && result) onCustomerDepartChanged();
			}
		});		
	}
	
	protected abstract void setProductList(T bill);
	
	protected int getDateViewTitleTextRes() {
		return R.string.common_dt_work;
	}
	
	protected abstract String getTpGubun();
	
	protected abstract int getEditTextCustomerTextRes();
	
	protected void setExistBill(String billNum, T bill) {
		onSetExistBill(billNum, bill);
		DT_TARGET = bill.DT_WORK;
	}
	
	/**
	 * Bill picker: the list is filled per date with the date view's side button, and the positive
	 * button needs a selected row.
	 */
	protected void onBillButtonClick(View v) {
		UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
			UsDateView dateView;
			@Override
			public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
				listView.setAdapter(new UsListView.OnAdapterInitialize() {
					@Override public void onInitialize(UsListAdapter adapter) {
						onInitializeBillPopup(root, adapter).isHaveFooter(true).isSelectRow(true);
					}
				});
				
				// Stored on the listener so onPositiveBtnClick can read the chosen date.
				dateView = dlg.addView(new UsDateView(getActivity()));
				dateView.setTitle(R.string.common_dt);
				dateView.useSideButton(true);
				dateView.setOnButtonClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Each press clears the list first and adds one row per returned bill. The
						// adapter is notified only when the request succeeded.
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
							@Override protected void onPreExecute() {
								listView.clear();
							}

							@Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
								Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> call = getSearchBillList(dateView.getDateText());
								Response<List<Insp_Bill<Cmn_Info_Insp_Qty>>> response = call.execute();
								if(response.isSuccessful()) {
									for(Insp_Bill<Cmn_Info_Insp_Qty> bill : response.body()) {
										Row row = listView.newRow();
										setBillPopupListData(root, row, bill);
									}
									return true;
								} else {
									UsToast.show(root, response.errorBody().string());
								}
								return false;
							}

							@Override protected void onPostExecute(Boolean result) {
								if(result != null && result) listView.notifyDataSetChanged();
							}
						});
					}
				});
			}
			
			@Override
			public void onPositiveBtnClick(UsListView listView) {
				Row row = listView.getSelectedRow();
				if (row == null) {
					UsToast.show(root, R.string.msg_no_selected);
				} else {
					// onBeforeSearchBill sees the selected row and date before any confirmation or
					// search.
					onBeforeSearchBill(row, dateView.getDateText());
					confirmSearchBill(row);
				}
			}
		}).setTitle(getBillPopupTitleRes()).show();
	}
	
	protected UsListAdapter onInitializeBillPopup(Context context, UsListAdapter adapter) {
		// These columns match the cells written in setBillPopupListData. DS_BOXNUM is 110 wide and
		// uses the LocalSeq replace.
		return adapter.addHeader(DefHeader.DS_SUPPLIER, getEditTextCustomerTextRes()).addHeader(DefHeader.DS_BOXNUM, TextProperties.build().setWidth(110).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
		.addHeader(DefHeader.QT_TARGET, getQtTargetHeaderColumnTitleRes()).addHeader(DefHeader.QTY, getQtHeaderColumnTitleRes());		
	}
	
	protected void setBillPopupListData(Context context, Row row, Insp_Bill<Cmn_Info_Insp_Qty> bill) {
		row.cell(DefHeader.DS_SUPPLIER).setText(bill.CD_CUSTOMER + " : " + bill.DS_CUSTOMER);
		row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
		row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.QT_TARGET);
		row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
		// The row tag holds the customer as a code/display pair.
		row.setTag(new CDS(bill.CD_CUSTOMER, bill.DS_CUSTOMER));
	}
	
	protected abstract Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String dateText) throws IOException;
	
	
	/**
	 * Desired is the sum of expected codes, so products with 3 and 2 expected codes give 5.
	 * Inspected and total are both set to sizeOfCode.
	 */
	protected void notifyCountChange() {
		int qty = 0;
		for(Product<INFO> product : mProductList) 
			qty += product.INFO.CODES.size();

		mCountView.setDesired(qty);
		mCountView.setInsp(mProductList.sizeOfCode());
		mCountView.setTotal(mProductList.sizeOfCode());
	}	
}
