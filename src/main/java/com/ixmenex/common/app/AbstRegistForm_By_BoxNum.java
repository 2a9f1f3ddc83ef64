/*
 * Runs the shared screen logic for bill-based registration forms: it wires the clear, save, delete
 * and close buttons, the bill and target lookup popups and the scanner, and leaves queries and
 * persistence to subclasses through getMaster, getDetail, getMasterList, onSave and onDelete. A
 * bill is loaded through confirmSearchBill, which lets onConfirmSearchBill veto the search and
 * asks before discarding scanned quantities. searchBill then fetches the master, the order targets
 * and the saved detail in the background and hands them to onSearchBillMasterExist on the UI
 * thread. Targets follow the same path through confirmSearchTarget and searchTarget. In LOCAL_SEQ
 * mode, searchBill(null) runs after setup, save, delete and confirmed clears.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.BillGenerateType;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.OnExecuteReturnableCallback;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstRegistForm_By_BoxNum<PRODUCT_INFO> extends AbstRegistSubMenuFragment<PRODUCT_INFO> implements LocalWork {
	/**
	 * Fixed per instance and checked throughout: BOX_NUMBER enables scanner search, the inspected
	 * filter and range date selection, while LOCAL_SEQ triggers a searchBill(null) reload after
	 * state-changing actions.
	 */
	protected final BillGenerateType 	mBillGenerateType;
	
	/**
	 * Set from the loaded master's DT_TARGET in searchBill and searchTarget, and reset to null by
	 * clear unless the company setting keeps targets.
	 */
	protected String 					DT_TARGET;
	
	protected Button 					mBtnClear;
	protected Button 					mBtnDelete;

	/**
	 * May be null when the layout has no such view, so every use is null-checked.
	 */
	@ViewById(R.id.et_target) protected UsEditText mEtTarget;

	/**
	 * Defaults to BOX_NUMBER mode, so scanned barcodes are searched as bills.
	 */
	public AbstRegistForm_By_BoxNum() {
		super();
		mBillGenerateType = BillGenerateType.BOX_NUMBER;
	}

	public AbstRegistForm_By_BoxNum(BillGenerateType billGenerateType) {
		super();
		mBillGenerateType = billGenerateType;
	}

	@Override
	protected void onAfterViews(View view) {

		// 초기화 버튼
		mBtnClear = setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, v-> confirmClear(v2 -> mDvBill.setToday(), null) );

		// Subclass hook called after the clear button is set, so it can set the other bottom
		// buttons.
		onInitBotButton();

		// 저장 버튼
		setBtnTitle(R.id.submenu_btn5, R.string.btn_save, v-> {

			// Reports no work only when no quantity is scanned and onSaveValidate agrees;
			// otherwise onSave runs off the UI thread.
			if (mProductList.sizeOfQty() == 0 && onSaveValidate())
				UsToast.show(root, R.string.msg_no_work);
			else UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

				@Override
				public Boolean doInBackground() throws UsRetrofit.ResponseException {
					return onSave();
				}

				@Override
				protected void onPostExecute(Boolean result) {

					// A null result skips both branches; false keeps the data and redraws the list
					// so row state set during onSave shows.
					if ( null != result )
						if (result) {

							UsToast.show(root, R.string.msg_save_success);
							clear();
							onSaveSuccess();

							// In LOCAL_SEQ mode the next bill number is fetched right away by
							// searching with a null number.
							if (mBillGenerateType == BillGenerateType.LOCAL_SEQ)
								searchBill(null);
						}
						else mListView.reDraw();
		        }
		    });
		});

		// 삭제 버튼
		mBtnDelete = setBtnTitle(R.id.submenu_btn6, R.string.btn_delete, v-> {
			// Deleting needs scanned quantity; the background onDelete runs only after the user
			// confirms the dialog.
			if ( mProductList.sizeOfQty() == 0 )
				UsToast.show(root, R.string.msg_no_work);
			else
				UsDlgSimple
					.build(root,
						   new AbstListenDialog.OnListenDialogListener() {

			        	   		@Override
				        	   	public void onPositiveBtnClick() {

			        	   			UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

				        	   			@Override
				        	   			public Boolean doInBackground() throws UsRetrofit.ResponseException {
				        	   				return onDelete();
				        	   			}

					        	   		@Override
						        	   	protected void onPostExecute(Boolean result) {
					        	   			if (result != null)
					        	   				if (result) {

				        	   					UsToast.show(root, R.string.msg_deleted);
				        	   					clear();
				        	   					onDeleteSuccess();

				        	   					// Same LOCAL_SEQ reload as after a save, so the form
				        	   					// moves to a fresh bill.
				        	   					if (mBillGenerateType == BillGenerateType.LOCAL_SEQ)
				        	   						searchBill(null);
												}
							        	   	}
						        	   	});
				        	   		}
				        	   	})
						.setMsg(R.string.msg_confirm_delete)
						.setNegativeButton()
						.show();
		});

		// 닫기 버튼
		setBtnTitle(R.id.submenu_btn7, R.string.btn_close, v -> DefStaticDlg.showConfirmClose(root, mProductList, AbstRegistForm_By_BoxNum.this::onSave));

		// 건수
		mCountView.useDetailCount(false);
		// The count panel shows the validate count instead of the detail count.
		mCountView.useValidateCount(true);
		if ( null != mDvBill ) {
			// The work date is editable only when canModifyWorkDate allows it; clear applies the
			// same rule again.
			mDvBill.setEnabled(canModifyWorkDate());

			// In LOCAL_SEQ mode a date change asks to clear the work; cancelling puts back the
			// previous date through the cancel callback of confirmClear.
			if (mBillGenerateType == BillGenerateType.LOCAL_SEQ)
				mDvBill.setOnDateSelectedListener((type, oldDate, newDate) -> confirmClear(null, v -> mDvBill.setDate(oldDate)));
		}

		// 접수번호
		mEtBill.setOnKeyEnterDownListener( etbill -> {

			// The field is emptied before the search, so a failed lookup leaves no stale number;
			// etbill still holds the entered value.
			mEtBill.setText("");
			confirmSearchBill(etbill);
		});
		mEtBill.setOnButtonClickListener( v -> 
			UsDlgListView
				.build(root, new UsDlgListView.OnLayoutInflateListener() {

					UsDateView 		dv;
					// Stays null outside BOX_NUMBER mode, which makes the isInspected argument
					// null below.
					UsRadioGroup 	rgType = null;

					@Override
					public void onShowingDailog(AlertDialog customDialog, Button btnPositive, Button btnNegative) {
						// Clicks the date side button as the dialog opens, so the list loads
						// without a manual search.
						dv.performButtonClick();
					}

					@Override
					public void onLayoutInflated(UsDlgListView dlgListView, UsListView listView) {
						
						if (mBillGenerateType == BillGenerateType.BOX_NUMBER) {
							rgType = dlgListView.addView(UsRadioGroup.class);
							rgType.setPreDefine(UsRadioGroup.PreDefine.INSPECTED);
							rgType.setOnCheckedChangeListener((group, checkedId) -> listView.clear());
						}

						dv = dlgListView.addView(UsDateView.class);
						dv.setTitle(R.string.header_dt);
						dv.setTitleWeight(0.2f);

						dv.useSideButton(true);
						dv.setOnButtonClickListener(v -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {

		        				@Override
		        				protected void onPreExecute() {
		        					listView.clear();
		        				}

		        				@Override
		        				public JsonArray doInBackground() throws UsRetrofit.ResponseException {

		        					// isInspected is null when there is no radio group or "any" is
		        					// checked, true when the inspected-yes button is checked, and
		        					// false for the remaining choice.
		        					return 	getMasterList(dlgListView,
		        										  dv,
		        										  ( null != rgType && rgType.getCheckedId() != R.id.rb_inspected_any) ? rgType.getCheckedId() == R.id.rb_inspected_y : null)
		        							.execute();
		        				}

		        				@Override
		        				protected void onPostExecute(JsonArray list) {

		        					// A null list leaves the list cleared by onPreExecute.
		        					if ( null != list ) {
		        						Row         row;

		        						for ( JsonElement je : list ) {
		        							row = listView.newRow();
		        							row.cell(DefHeader.DT_BILL).setText(je, "DT_BILL");
		        							row.cell(DefHeader.CD_BILL).setText(je, "CD_BILL");
		        							onBillPopupDisplay(root, row, je);
		        						}
		        						listView.notifyDataSetChanged();
		        					}
		        				}
						}));


						// BOX_NUMBER lists are searched over a date range, other modes over a
						// single date.
						if (mBillGenerateType == BillGenerateType.BOX_NUMBER)
							dv.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
						else dv.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
						onAfterPopupView(dlgListView, dv, rgType);
						listView.setAdapter( a -> {
							a.setOnRowLongClickListener( row -> {

								dlgListView.dismiss();

								// Outside BOX_NUMBER mode the DS_BILL cell is passed as the
								// display name used in the confirmation message.
								if ( mBillGenerateType == BillGenerateType.BOX_NUMBER)
									confirmSearchBill(row.cell(DefHeader.CD_BILL).getText());
								else confirmSearchBill(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.DS_BILL).getText());

								return true;}
			               ).isSelectRow(true);
							onBillPopupAdapterInitialize(root, a);
						});
					}
					
					@Override
					public void onPositiveBtnClick(UsListView listView) {

						// The positive button uses CD_BILL as both the code and the display name.
						Row selRow = listView.getSelectedRow();

						if ( null == selRow ) UsToast.show(root, R.string.msg_no_selected);
						else confirmSearchBill(selRow.cell(DefHeader.CD_BILL).getText());

					}
		        })
				.setTitle(getPopupTitleRes())
		        .show()
		);

		// 오더
		if ( null != mEtTarget )
			mEtTarget.setOnButtonClickListener( v ->
				UsDlgListView
						.build(root, new UsDlgListView.OnLayoutInflateListener() {

							UsDateView dv;

							@Override
							public void onShowingDailog(AlertDialog customDialog, Button btnPositive, Button btnNegative) {
								dv.performButtonClick();
							}

							@Override
							public void onLayoutInflated(UsDlgListView dlgListView, UsListView listView) {

								dv = dlgListView.addView(UsDateView.class);
								dv.setTitle(R.string.header_dt);
								dv.setTitleWeight(0.2f);

								dv.useSideButton(true);
								dv.setOnButtonClickListener(v -> {

									// The subclass may veto the target query; on false nothing is
									// cleared or loaded.
									if ( onBeforeTargetListCall() )
										UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {

											@Override
											protected void onPreExecute() {
												listView.clear();
											}

											@Override
											public JsonArray doInBackground() throws UsRetrofit.ResponseException {

												return getTargetList(dlgListView,
																	 dv)
															.execute();
											}

											@Override
											protected void onPostExecute(JsonArray list) {

												if ( null != list ) {
													Row         row;

													for ( JsonElement je : list ) {
														row = listView.newRow();
														// The whole JSON element is kept as the row tag;
														// confirmSearchTarget casts it to JsonObject.
														row.setTag(je);
														row.cell(DefHeader.DT_TARGET).setText(je, "DT_TARGET");
														row.cell(DefHeader.CD_TARGET).setText(je, "CD_TARGET");
														row.cell(DefHeader.DS_TARGET).setText(je, "DS_TARGET");
														onTargetPopupDisplay(root, row, je);
													}
													listView.notifyDataSetChanged();
												}
											}
										});
								});

								dv.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
								onAfterTargetPopupView(dlgListView, dv);
								listView.setAdapter(a -> {
									a.setOnRowLongClickListener(row -> {

									           dlgListView.dismiss();
									           confirmSearchTarget((JsonObject) row.getTag(), row.cell(DefHeader.DT_TARGET).getText()
																								, row.cell(DefHeader.CD_TARGET).getText()
																								, row.cell(DefHeader.DS_TARGET).getText());

									           return true;
									       })
									       .isSelectRow(true);
									onTargetPopupAdapterInitialize(root, a);
								});
							}

							@Override
							public void onPositiveBtnClick(UsListView listView) {

								Row selRow = listView.getSelectedRow();

								if ( null == selRow ) UsToast.show(root, R.string.msg_no_selected);
								else confirmSearchTarget((JsonObject) selRow.getTag(), selRow.cell(DefHeader.DT_TARGET).getText()
																					 , selRow.cell(DefHeader.CD_TARGET).getText()
																					 , selRow.cell(DefHeader.DS_TARGET).getText());
							}
						})
						.setTitle(getPopupTargetTitleRes())
						.show()
			);
		
		// Each callback's doInBackground runs in order within one background task, and each result
		// is stored at the same index. With two callbacks, result 0 goes to callback 0's
		// onPostReturnableExecute; if that returns false, callback 1 is skipped and so is the
		// LOCAL_SEQ search.
		final OnExecuteReturnableCallback[] executeCallbackList = onAfterViewsExecuteAsync();
		if ( null != executeCallbackList && executeCallbackList.length != 0 ) 
		
			UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<Object>>() {

				@Override
			    public UsList<Object> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
	
					final UsList<Object> list = new UsList<>();
					
					for (OnExecuteReturnableCallback eRCallback : executeCallbackList) 
						list.add( eRCallback.doInBackground() );
					
					return list;
				}
	
		        @Override
		        public void onPostExecute(UsList<Object> result) {

		        	if ( null != result ) {
		        		
			        	for (int i = 0; i < executeCallbackList.length; i++) 
					        if (! executeCallbackList[i].onPostReturnableExecute( result.get(i) ))
					        	return;
			        	
						if (mBillGenerateType == BillGenerateType.LOCAL_SEQ)
							searchBill(null);
					}
		        }
		    });

	   else if (mBillGenerateType == BillGenerateType.LOCAL_SEQ) searchBill(null);
	}
	
	/**
	 * Popup title: the work name followed by the common list label.
	 */
	protected String getPopupTitleRes() {
		return 	getString(getWorkNameRes())
				+ " "
				+ getString(R.string.common_list);

	}
	
	/**
	 * The target popup label depends on the company setting; the list label is added after it.
	 */
	protected String getPopupTargetTitleRes() {
		return 	(DefSetting.CD_COMPANY.equals("WIVIS")
					? "반품차수"
					: getString(R.string.common_order_hq))
				+ " "
				+ getString(R.string.common_list);

	}

	/**
	 * Veto hook for bill and target searches: null allows the search; a message is shown as a
	 * toast with the fail sound and stops the search.
	 */
	protected String onConfirmSearchBill(Context context, String cd_bill, String name) { return null; }

	protected void onInitBotButton() {}

	// 버튼 이벤트 - Start
	protected boolean onSaveValidate() { return true; }
	
	/**
	 * Runs on the background thread from the save button; the close dialog also receives it as a
	 * method reference.
	 */
	protected abstract boolean onSave();

	protected void onSaveSuccess() {}

	/**
	 * Runs on the background thread after the delete confirmation; true clears the form and calls
	 * onDeleteSuccess.
	 */
	protected abstract boolean onDelete();

	protected void onDeleteSuccess() {}

    protected void onBillPopupAdapterInitialize(Context context, UsListAdapter listAdapter) {}

	/***
	 * 리스트 팝업 호출 전에 호출
	 * @return true인 경우 호출
	 ***/
	protected boolean onBeforeTargetListCall() { return true; }

	/**
	 * Called after the popup date view is set up; radioGroup is null outside BOX_NUMBER mode.
	 */
	protected void onAfterPopupView(UsDlgListView dlgListView, UsDateView dateView, UsRadioGroup radioGroup) {}
	protected void onAfterTargetPopupView(UsDlgListView dlgListView, UsDateView dateView) {}

	protected void onBillPopupDisplay(Context context, Row row, JsonElement je) {}

	protected void onTargetPopupDisplay(Context context, Row row, JsonElement je) {}

	protected void onSearchBillTargetExist(JsonObject master, JsonArray detail) {}
	/**
	 * isInspected is null, true or false as worked out in the bill popup's background task.
	 */
	protected abstract SelectExecuter.RetArray getMasterList(UsDlgListView dlgListView, UsDateView dv, Boolean isInspected);

	/**
	 * Returns null by default; only the target popup calls it, and it executes the result
	 * directly.
	 */
	protected SelectExecuter.RetArray getTargetList(UsDlgListView dlgListView, UsDateView dv) { return null; }
	/**
	 * Returns null by default, yet searchTarget executes the returned query, so subclasses that
	 * use the target lookup need to return one.
	 */
	protected SelectExecuter.RetObject getTarget(JsonObject target, String dt_taregt, String cd_target, String tpTarget) { return null; }
    protected void onTargetPopupAdapterInitialize(Context context, UsListAdapter listAdapter) {}
	// 버튼 이벤트 - End

	protected abstract SelectExecuter.RetObject getMaster(String cd_bill);

	/**
	 * Only queried when the master reports YN_SAVE, meaning the bill already has saved lines.
	 */
	protected abstract SelectExecuter.RetArray getDetail(String cd_bill);

	/**
	 * detailList is set only for saved bills and targetList only for ORDER work; both stay null
	 * for the other cases of the current search task.
	 */
	@SuppressWarnings("unused")
	protected void onSearchBillMasterExist(JsonObject master, boolean YNSAVE, JsonArray detailList, TpWork tpWork, JsonArray targetList) {}

	protected void onAfterSearchBillK2ShopReturn() {}

	/***
	 * onAfterViews 단계에서 비동기식으로 동작할 경우 구현 메소드
	 * @return OnExecuteReturnableCallback 배열
	 ***/
	protected OnExecuteReturnableCallback[] onAfterViewsExecuteAsync() { return null; }

	/**
	 * dt_target and cd_target are passed as the code and name arguments of onConfirmSearchBill.
	 * Unlike confirmSearchBill, confirming here does not clear the scanned list before searching.
	 */
	protected void confirmSearchTarget(final JsonObject target, final String dt_target, final String cd_target, final String cdsTarget) {
		
		final String msg = onConfirmSearchBill(root, dt_target, cd_target);
		
		if ( null != msg ) {
			UsToast.show(root, msg);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
		else if ( mProductList.sizeOfQty() != 0 )
			UsDlgSimple
				.build(root,
					   new AbstListenDialog.OnListenDialogListener() {
		        	   		@Override
			        	   	public void onPositiveBtnClick() {
		        	   			searchTarget(target, dt_target, cd_target);
			        	   	}
			        	})
				.setMsg(R.string.msg_working_data_exist_confirm_search, cdsTarget)
				.setNegativeButton()
				.show();
		else searchTarget(target, dt_target, cd_target);		
	}
	
	/**
	 * Loads the target master, then its detail through getTargetDetail, and succeeds only when
	 * that detail is non-empty.
	 */
	protected void searchTarget(final JsonObject targetJo, final String dt_target, final String cd_target) {
	
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

			JsonObject 	master;
		    JsonArray 	targets;

		    @Override
	        public Boolean doInBackground() throws UsRetrofit.ResponseException {

		    	master = getTarget( targetJo,
		    					    dt_target,
									cd_target,
									DefRest.getString(targetJo, "TP_TARGET") )
							 .execute();

				if ( null != master ) {
			    	// Detail
			    	final SelectExecuter.RetArray targetDetail = getTargetDetail( master,
		    												DefRest.getString(master, "DT_TARGET"),
							    							DefRest.getString(master, "CD_TARGET"),
							    							DefRest.getString(master, "TP_TARGET") );

			    	// A null detail query becomes an empty array, so the result is false and the
			    	// not-found toast shows.
			    	targets = null != targetDetail ? targetDetail.execute() : new JsonArray();
				}

	            // Example: a found master with a detail query that returns 0 rows gives false, as
	            // does a missing master.
	            return targets != null && targets.size() != 0;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {

				if ( null != result )
		        	if (result) {
		        		
						onSearchBillTargetExist(master, targets);
					
						if ( null != mEtTarget ) {
							
							// Only a form with a target field records the date and code/name; the
							// list is redrawn in both cases.
							DT_TARGET = DefRest.getString(master, "DT_TARGET");
							
							mEtTarget.setCDS( new CDS(master, "CD_TARGET", "DS_TARGET") );
						}
						mListView.reDraw();
					}
		        	else UsToast.show(root, R.string.msg_not_found_order, cd_target);
	        }
	    });	
	}

	/**
	 * Returns null by default; both callers treat that as an empty target list.
	 */
	protected SelectExecuter.RetArray getTargetDetail(JsonObject master, String dt_target, String cd_target, String tp_target) { return null; }

	/**
	 * Uses the bill code as its own display name.
	 */
	protected void confirmSearchBill(String strBill) {
		confirmSearchBill(strBill, strBill);
	}

	protected void confirmSearchBill(String strBill, boolean ynSound) {
		confirmSearchBill(strBill, strBill, ynSound);
	}

	/**
	 * No sound by default.
	 */
	protected void confirmSearchBill(final String strBill, final String strBillName) {
		confirmSearchBill(strBill, strBillName, false);
	}
	
	/**
	 * Checks the veto hook first, then asks before replacing scanned quantities; with none scanned
	 * it searches right away.
	 */
	protected void confirmSearchBill(final String strBill, final String strBillName, final boolean ynSound) {
		
		final String msg = onConfirmSearchBill(root, strBill, strBillName);
		
		if ( null != msg ) {
			UsToast.show(root, msg);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
		else if ( mProductList.sizeOfQty() != 0 )
			UsDlgSimple
				.build(root,
					   new AbstListenDialog.OnListenDialogListener() {
							
		        	   		@Override
			        	   	public void onPositiveBtnClick() {
								// Clears before searching so the loaded bill replaces the scanned
								// rows.
								clear();
		        	   			searchBill(strBill, ynSound);
			        	   	}
			        	})
				.setMsg(R.string.msg_working_data_exist_confirm_search, strBillName)
				.setNegativeButton()
				.show();
		else searchBill(strBill, ynSound);
	}
	
	/**
	 * A null number is passed straight to getMaster; LOCAL_SEQ mode relies on this to get a new
	 * bill.
	 */
	protected final void searchBill(final String strBill) {
		searchBill(strBill, null);
	}

	protected final void searchBill(final String strBill, final boolean ynSound) {
		searchBill(strBill, null, ynSound);
	}
	
	protected final void searchBill(final String strBill, final Action.P0 onAfterSearchBill) {
		searchBill(strBill, onAfterSearchBill, false);
	}
	
	/**
	 * Fetches everything in one background task and applies it on the UI thread; fields of the
	 * anonymous task carry data between the two phases.
	 */
	protected final void searchBill(final String strBill, final Action.P0 onAfterSearchBill, final boolean ynSound) {
		
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

		    JsonObject 	master;
		    boolean 	YNSAVE,
	        			YNTRANS;
		    TpWork 		tpWork;
		    JsonArray 	detailList,
		    			targetList;

		    @Override
	        public Boolean doInBackground() throws UsRetrofit.ResponseException {

	            // Master
	            master = getMaster(strBill).execute();

	            if ( null != master ) {
	            	YNSAVE = DefRest.getBool(master, "YN_SAVE");
		        	YNTRANS = DefRest.getBool(master, "YN_TRANS");

		        	// A missing TP_WORK leaves tpWork null; a value with no TpWork constant makes
		        	// valueOf throw IllegalArgumentException.
		        	final String TP_WORK = DefRest.getStringIfNotNull(master, "TP_WORK");

		        	if (null != TP_WORK)
		        		tpWork = TpWork.valueOf(TP_WORK);
		        	else tpWork = null;

					// 오더 디테일 >>
					if ( tpWork == TpWork.ORDER ) {

						// Order targets load only for ORDER work, using the master's own target
						// keys; a null query gives an empty array.
						final SelectExecuter.RetArray targets = getTargetDetail(master, DefRest.getString(master, "DT_TARGET"),
								                        DefRest.getString(master, "CD_TARGET"),
								                           		  DefRest.getString(master, "TP_TARGET"));

						targetList = null != targets ? targets.execute() : new JsonArray();
					}

	            	if (YNSAVE) {

	            		// Detail
				        detailList = getDetail(strBill).execute();
	            	}
	            }

	            // Success means the master was found, even when detail or targets are empty.
	            return master != null;
	        }

	        @Override
	        protected void onPostExecute(Boolean result) {

	        	if ( null != result ) {
	        		
			        // Plays a beep on success or the fail sound only when the caller asked for
			        // sound.
			        if ( ynSound )
						ScannerHelper.playSound( result ? 
						                           	SoundHelper.Type.BEEP_BARCODE 
						                          	: SoundHelper.Type.FAIL);
					
		        	if (result) {
		        		
		        		// Saved bills clear again here so the form is empty before
		        		// onSearchBillMasterExist fills it from the saved detail. This must run
		        		// before the bill field is disabled, because clear can re-enable it.
		        		if (YNSAVE) clear(); 

		        		mEtBill.setEditEnable(false);
						
						// 오더
						if ( tpWork == TpWork.ORDER ) {
							
							onSearchBillTargetExist(master, targetList);
							
							if ( null != mEtTarget ) {
								DT_TARGET = DefRest.getString(master, "DT_TARGET");
								mEtTarget.setCDS( new CDS(master, "CD_TARGET", "DS_TARGET") );
								// Once a bill is linked to a target, the target can't be picked
								// again until clear.
								mEtTarget.setButtonEnabled(false);
							}
						}
						
						onSearchBillMasterExist(master, YNSAVE, detailList, tpWork, targetList);
						// A saved bill locks the date and target; delete stays enabled only for
						// saved bills.
						if (YNSAVE) lockWorkingState();
						mBtnDelete.setEnabled(YNSAVE);

						mListView.reDraw();
					}
		        	else UsToast.show(root, R.string.msg_not_found_waybill, strBill);
		        	
					// Runs for both found and not-found bills, but not when the task result is
					// null.
					if ( onAfterSearchBill != null )
						onAfterSearchBill.apply();
					
					if ( StringUtils.equals("NCAT", "K2KOREA") 
							&& StringUtils.equals("WMS", "SHOP") )
						onAfterSearchBillK2ShopReturn();

	            }
	        }
	    });
	}

	/**
	 * Asks for confirmation only when the product list has rows; with none it clears right away
	 * and skips the LOCAL_SEQ reload.
	 */
	protected void confirmClear(final Action.P1<Void> onBeforeClear, final Action.P1<Void> onConfirmCancal) {

		if ( mProductList.size() != 0 )
			UsDlgSimple.build(root,
					new AbstDialog.OnDialogListener() {

						@Override
						public void onNegativeBtnClick() {

							// Cancelling runs onConfirmCancal, which the date listener uses to
							// restore the previous date.
							if (onConfirmCancal != null)
								onConfirmCancal.apply(null);
						}

						@Override
						public void onPositiveBtnClick() {

							if (onBeforeClear != null)
								onBeforeClear.apply(null);

							clear();
							onClearButtonClick();

							if (mBillGenerateType == BillGenerateType.LOCAL_SEQ)
								searchBill(null);
						}
					}
				)
				.setMsg(R.string.msg_confirm_clear)
				.setNegativeButton()
				.show();

		else {
			if ( onBeforeClear != null )
				onBeforeClear.apply(null);

			clear();
			onClearButtonClick();
		}
	}

	/***
	 * 콤포넌트 및 작업현황 판넬 초기화 
	 ***/
	@Override
	protected void clear() {

		// Resets the form for a new bill; subclasses that override it must keep these resets.
		mDvBill.setEnabled(canModifyWorkDate());
		
		// Empties the bill code and name.
		mEtBill.setCDS(null);

		if ( !StringUtils.equalsAny("NCAT", "WIVIS") )
			mEtBill.setEditEnable(true);
		
		// One company setting keeps the chosen target across clears; otherwise it is reset and can
		// be picked again.
		if ( !DefSetting.CD_COMPANY.equals("K2KOREA") )
			 if ( null != mEtTarget ) {
				mEtTarget.setCDS(null);
				mEtTarget.setButtonEnabled(true);
			}

		mCountView.clear();
		mProductList.clear();
		mListView.clear();

		// Undoes the disabled state set by searchBill for unsaved bills.
		mBtnDelete.setEnabled(true);

		if ( !DefSetting.CD_COMPANY.equals("K2KOREA") )
			DT_TARGET = null;

		// Resets the scanner helper state together with the form.
		ScannerHelper.Clear();

		// In LOCAL_SEQ mode the bill number comes from the search, so the field stays read-only.
		if ( mBillGenerateType == BillGenerateType.LOCAL_SEQ )
			mEtBill.setEditEnable(false); 
		
	}
	
	@Override
	protected boolean useStatusView() {
		return true;
	}

	/***
	 * <p>clear 이후 호출 메소드</p>
	 * 기본동작은 안들어가 있음
	 ***/
	protected void onClearButtonClick() {}
	
	@Override
	protected void onCustomerDepartChanged() {
		clear();
		onClearButtonClick();
	}
	
	// 스캐너 이벤트 - Start
	@Override
	public void onScannerBarcode(String barcode) {
		
		// Scans are read as bill numbers only in BOX_NUMBER mode; other modes ignore them here.
		if ( mBillGenerateType == BillGenerateType.BOX_NUMBER )
			confirmSearchBill(barcode);
	}
    // 스캐너 이벤트 - End

    protected void lockWorkingState() {
    	
    	// Called after a saved bill loads; clear enables the date again and, except under the
    	// company setting that keeps targets, the target button.
    	mDvBill.setEnabled(false);
		
		if ( null != mEtTarget ) mEtTarget.setButtonEnabled(false);
    }

}
