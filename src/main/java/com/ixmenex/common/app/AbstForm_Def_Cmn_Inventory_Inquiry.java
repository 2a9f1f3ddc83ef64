/*
 * Screen for checking the progress of one stock-taking round. The user picks a round in a dialog,
 * sets a stock filter and a zone, and searches. The search loads style-colour-size rows through a
 * subclass REST call, shows one summed row per style, and updates the stock and counted totals.
 * The search results live in two places, the list view and mProductList, which are filled and
 * cleared together; onCustomerDepartChanged resets both along with every input. Subclasses supply
 * the zone type and the three REST calls.
 */
package com.ixmenex.common.app;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info_InquiryQty;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * @description 재고실사 현황 조회
 * 
 * [실사현황 조회]
 * 사용법:
 *  - (1) 실사현황
 *  - (2) 실사내역보기
 *  - (3) 실사종료
 * 
 * 차수를 선택하면 해당 차수에 실사 진행현황 확인 가능합니다.
 * 재고구분 및 지역유형에 선택값에 따라 조회가 가능합니다.
 */
@SuppressWarnings("unchecked")
@LayoutById(value = R.layout.form_def_cmn_inventory_inquiry)
public abstract class AbstForm_Def_Cmn_Inventory_Inquiry<INFO extends Info_InquiryQty> extends AbstRegistSubMenuFragment<INFO> {
	
	/**
	 * Date that the round search uses; it is also the initial date in the round-selection dialog.
	 */
	@ViewById(value = R.id.dv_tack)				protected UsDateView mDvTack;
	
	/*1. Line*/
	@ViewById(value = R.id.et_tacking_degree)		protected UsEditText mEtDegree;
	@ViewById(value = R.id.et_total_stock)			protected UsEditText mEtTotal;
	
	/*2. Line*/
	@ViewById(value = R.id.rg_tp_stock)			protected UsRadioGroup mRgStock;
	@ViewById(value = R.id.spn_zone)				protected UsSpinner mSpnZone;
	
	/*3. Line*/
	@ViewById(value = R.id.et_style)				protected UsEditText mEtStyle;
	
	/**
	 * Submenu buttons created in onAfterViews: search, detail and close.
	 */
	protected Button mBtnSearch, mBtnDetail, mBtnClose;
	
	/**
	 * Style, colour and size of the product last picked in the style search, set by setSearch.
	 */
	protected StyleColorSize mTargetScs;
	
	@Override
	protected void onAfterViews(View self) {
		// Both checks always run, so when neither a round nor a zone is chosen, the zone message
		// wins because it is assigned last.
		mBtnSearch = setBtnTitle(R.id.submenu_btn1, R.string.btn_search, v->{
			int errorMsg = -1;
			
			if (mEtDegree.getCDS() == null) { 
				errorMsg = R.string.msg_inventory_degree_selection;
			}
			if (mSpnZone.getSelectedCDS() == null) {
				errorMsg = R.string.msg_select_type_zone;
			}
			
			if (errorMsg == -1) {
				searchInventoryDet(mDvTack.getDateText(), mEtDegree.getCDS());
			} else {
				UsToast.show(root, errorMsg);
			}
		});
		
		mBtnDetail = setBtnTitle(R.id.submenu_btn2, R.string.btn_detail, v->{
			int errorMsg = -1;
			
			// Details are only offered after a search has filled the main list.
			if (mListView.rows().size() == 0) {
				errorMsg = R.string.msg_no_work;
			}
			
			if (errorMsg == -1) {
				onBtnDetailSearch();
			} else {
				UsToast.show(root, errorMsg);
			}
		});
		
		mBtnClose = setBtnTitle(R.id.submenu_btn3, R.string.btn_close, v->{
			// Leaving asks for confirmation only when the list holds rows; an empty list closes at
			// once.
			if (mListView.getCount() != 0) {
				UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) ()->{
					root.replaceInitFragment();
				}).setMsg(R.string.msg_confirm_close).setNegativeButton().show();
			} else {
				root.replaceInitFragment();
			}
		});
		
		// Totals start at zero; setCountInventory refills them after each search.
		mEtTotal.setClearText(R.string.common_total_stock_per_taking, "0", "0");
		
		/*2. Line*/
		mDvTack.setOnDateSelectedListener((type, oldDate, newDate)->onCustomerDepartChanged());
		
		mListView.setAdapter(new UsListView.OnProductAdapterInitialize<INFO>(mProductList) {
			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index)
					   .addHeader(DefHeader.CD_STYLE)
					   .addHeader(DefHeader.QT_STOCK)
					   .addHeader(DefHeader.QT_INVEN)
					   .addHeader(DefHeader.QT_DIFF).isHaveFooter(true);
			}
			@Override
			public void displayProduct(UsListAdapter adapter, Product<INFO> product) {
				String style = product.get(Product.Field.STYLE);
				
				// Rows are keyed by style, so products that share a style reuse one row. Its
				// quantity cells sum the products displayed for that style.
				Row row = adapter.row(style);
				// A new style row starts its three quantity cells at 0 so the additions below
				// begin from zero.
				if ( row == null ) {
					row = adapter.newRow();
					row.cell(DefHeader.CD_STYLE).setText(product.style);
					row.setTag(style);
					row.cell(DefHeader.QT_STOCK).setIntText(0);
					row.cell(DefHeader.QT_INVEN).setIntText(0);
					row.cell(DefHeader.QT_DIFF).setIntText(0);
				}
				// Example: two products of the same style with stock 3 and 5 leave this cell at 8.
				row.cell(DefHeader.QT_STOCK).setIntText(row.cell(DefHeader.QT_STOCK).getAsInt() + product.INFO.QT_STOCK);
				row.cell(DefHeader.QT_INVEN).setIntText(row.cell(DefHeader.QT_INVEN).getAsInt() + product.INFO.QTY);
				row.cell(DefHeader.QT_DIFF).setIntText(row.cell(DefHeader.QT_DIFF).getAsInt() + product.INFO.DIFF);
				
				// Kept for setCountInventory, which sums this list rather than the table cells.
				mProductList.add(product);
			}
		});
		
		/*3. Line*/
		mRgStock.check(R.id.rb_stock_shortage);
		mSpnZone.setDisplayType(UsSpinner.DISPLAY_TYPE_BOTH);
		// Zone choices are loaded from a local query when the spinner is first touched. An empty
		// result shows a download prompt and returns false; a null result still returns true, but
		// with no entries.
		mSpnZone.setOnInitializeTouchListener((c, s)->{
			JsonArray result = DefStaticQueryService.CMN_INVENTORY.InventoryZone(getZoneType()).execute();
			if ( result != null ) {
				if ( result.size() == 0 ) {
					UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).show();
					return false;
				}
				
				for(JsonElement e : result) {
					s.add(new CDS(DefRest.getString(e, "CD_CODE"), DefRest.getString(e, "DS_CODE")));
				}
			}
			
			return true;
		});
		
		/*4. Line*/
		mEtStyle.setOnButtonClickListener(v->{
			// Opens a product search seeded with whatever text is in the style field.
			popupSearchProduct(mEtStyle.getText());
		});
		/*5. Line*/
		mEtDegree.setEditEnable(false);
		// The round field cannot be typed into; only the round-selection dialog sets its value.
		mEtDegree.setOnButtonClickListener(this::onBillButtonClick);
	}
	
	/**
	 * Shows the rounds for a date. The date's side button fetches them in the background through
	 * getRestInquiryList, and OK copies the selected round and the dialog date back to the form.
	 */
	protected void onBillButtonClick(View v) {
		UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
			private UsDateView dateView;
			@Override
			public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
				listView.setAdapter(new UsListView.OnAdapterInitialize(){
					@Override
					public void onInitialize(UsListAdapter adapter) {
						adapter.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_tacking_degree).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
							   .addHeader(DefHeader.TP_INVENTORY, Properties.build().setWidth(50))
							   .addHeader(DefHeader.QT_STOCK)
							   .addHeader(DefHeader.QT).isHaveFooter(true).isSelectRow(true);
					}
				});
				
				dateView = dialog.addView(new UsDateView(getActivity()));
				dateView.setTitle(R.string.common_dt);
				dateView.useSideButton(true);
				dateView.setDate(mDvTack.getDateText());
				dateView.setOnButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
							@Override
							protected void onPreExecute() {
								// Clears old rows first so a new date never mixes with the
								// previous date's rounds.
								listView.clear();
							}
							@SuppressWarnings("unchecked")
							@Override
							public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
								Response<List<Inventory_Bill>> response = getRestInquiryList(dateView.getDateText());
								if ( response.isSuccessful() ) {
									for(Inventory_Bill bill : response.body()) {
										// Rows are only added here; the view is refreshed in
										// onPostExecute.
										Row row = listView.newRow();
										row.cell(DefHeader.CD_BILL).setText(bill.CD_INVENTORY);
										row.cell(DefHeader.TP_INVENTORY).setText(bill.TP_STOCK);
										row.cell(DefHeader.QT_STOCK).setIntText(bill.QT_STOCK);
										row.cell(DefHeader.QT).setIntText(bill.QTY);
									}
									return true;
								}
								return  false;
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								// A null or unsuccessful result shows the empty message. A
								// successful call with zero bills returns true, so no message
								// appears and the list simply stays empty.
								if ( result == null || !result ) {
									UsToast.show(root, R.string.msg_empty_found);
								} else {
									listView.notifyDataSetChanged();
								}
							}
						});
					}
				});
			}
			
			@Override
			public void onPositiveBtnClick(UsListView listView) {
				Row row = listView.getSelectedRow();
				if ( row == null ) {
					UsToast.show(root, R.string.msg_no_selected);
				}else {
					// The reset must come first because it clears mEtDegree; setting the round
					// afterwards keeps the new choice. The round code fills both parts of the CDS.
					onCustomerDepartChanged(); // 초기화
					mEtDegree.setCDS(new CDS(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
					mDvTack.setDate(dateView.getDateText());
				}
			}
		}).setTitle(R.string.common_inventory_degree_selection).show();
	}
	
	/**
	 * Fetches style-colour-size detail through getRestDetailSearch and shows it in a close-only
	 * dialog, one row per entry with no summing. On a null or failed response nothing is shown.
	 */
	protected void onBtnDetailSearch() {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<List<Scs<Info_InquiryQty>>>>() {
			@Override
			public Response<List<Scs<Info_InquiryQty>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				return getRestDetailSearch();
			}
			
			@Override
			protected void onPostExecute(final Response<List<Scs<Info_InquiryQty>>> result) {
				if ( result != null && result.isSuccessful() ) {
					UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
						@Override
						public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
							listView.setAdapter(adapter->{
								adapter.addHeader(DefHeader.Index)
									   .addHeader(DefHeader.CD_STYLE)
									   .addHeader(DefHeader.CD_COLOR)
									   .addHeader(DefHeader.CD_SIZE)
									   .addHeader(DefHeader.QT_STOCK)
									   .addHeader(DefHeader.QT_INVEN)
									   .addHeader(DefHeader.QT_DIFF);
							});
							
							for(Scs<Info_InquiryQty> scs : result.body()) {
								Row row = listView.newRow();
								row.cell(DefHeader.CD_STYLE).setText(scs.CD_STYLE);
								row.cell(DefHeader.CD_COLOR).setText(scs.CD_COLOR);
								row.cell(DefHeader.CD_SIZE).setText(scs.CD_SIZE);
								
								row.cell(DefHeader.QT_STOCK).setIntText(scs.INFO.QT_STOCK);
								row.cell(DefHeader.QT_INVEN).setIntText(scs.INFO.QTY);
								row.cell(DefHeader.QT_DIFF).setIntText(scs.INFO.DIFF);
							}
							
							listView.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.common_close).removePositiveButton().show();
				}
			}
		});
	}
	
	/**
	 * Each entry gets a fresh Info_InquiryQty holding a copy of its stock, counted and difference
	 * quantities before it is handed to the list view.
	 */
	protected void setDetailProduct(List<Scs<Info_InquiryQty>> list) {
		for(Scs<Info_InquiryQty> scs : list) {
			Product<Info_InquiryQty> product = new Product(scs);
			product.INFO = new Info_InquiryQty();
			product.INFO.QT_STOCK = scs.INFO.QT_STOCK;
			product.INFO.QTY = scs.INFO.QTY;
			product.INFO.DIFF = scs.INFO.DIFF;
			mListView.displayObject(product);
		}
	}
	
	/**
	 * Clears the list and mProductList, then loads the round's detail for the chosen date and
	 * stock filter. It disables the zone spinner on success and refreshes the totals in every
	 * case.
	 */
	protected final void searchInventoryDet(final String date, final CDS cds) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Response<List<Scs<Info_InquiryQty>>>>() {
			@Override
			protected void onPreExecute() {
				mListView.clear();
				mProductList.clear();
			}
			@Override
			public Response<List<Scs<Info_InquiryQty>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				// Stock filter code: "1" for all, "2" for over; anything else, including the
				// default shortage choice, sends "3".
				return getRestInquiryDet(date, cds.getCode(), mRgStock.getCheckedId() == R.id.rb_stock_all?"1":(mRgStock.getCheckedId() == R.id.rb_stock_over)?"2":"3");
			}
			@Override
			protected void onPostExecute(Response<List<Scs<Info_InquiryQty>>> result) {
				if ( result != null && result.isSuccessful() ) {
					setDetailProduct(result.body());
					mListView.notifyDataSetChanged();
					// The zone stays locked after a successful search until
					// onCustomerDepartChanged enables it again.
					mSpnZone.setEnabled(false);
				} else if ( result != null ) {
					try {
						// On an unsuccessful response the server's error body text is shown as the
						// message.
						UsToast.show(root, result.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Runs even after a failure; because onPreExecute emptied mProductList, the totals
				// then read 0 and 0.
				setCountInventory();
			}
		});
	}
	
	/**
	 * The style search queries local product codes; the row the user clicks becomes the target
	 * through setSearch.
	 */
	protected final void popupSearchProduct(String value) {
		DefStaticDlg.searchProduct(root, value, Product.Field.PRODUCT_CODE, new DefStaticDlg.OnSearchListener() {
			@Override
			public void onInitialize(UsDlgListView dialog, UsListAdapter adapter) {
				adapter.addHeader(DefHeader.DS_STYLE);
			}
			@Override
			public void onDrawRow(Row row, JsonObject obj) {
				row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(obj, "DS_STYLE"));
			}
			@Override
			public JsonArray onExecute(Product.Field field, String value) {
				return DefStaticQueryService.CMN.searchProductCode(value).execute();
			}
			@Override
			public void onClick(JsonObject obj) {
				Product<INFO> product = new Product<INFO>(obj);
				setSearch(product);
			}
		});
	}
	
	/**
	 * Example: products with stock 4 and 6 and counted 3 and 6 give a stock total of 10 and a
	 * counted total of 9.
	 */
	protected final void setCountInventory() {
		int stock = 0, inventory = 0;
		
		for(Product<INFO> product : mProductList) {
			inventory += product.INFO.QTY;
			stock += product.INFO.QT_STOCK;
		}
		
		mEtTotal.setClearText(R.string.common_total_stock_per_taking, stock, inventory);
	}
	
	@Override
	public void onCustomerDepartChanged() {
		mListView.clear();
		mProductList.clear();
		mRgStock.check(R.id.rb_stock_shortage);
		mEtTotal.setClearText(R.string.common_total_stock_per_taking, 0, 0);
		
		mEtDegree.setCDS(null);
		mSpnZone.clearTempCds();
		mSpnZone.setEnabled(true);
		
		mEtStyle.setText(null);
		mEtStyle.setEnabled(true);
		mEtStyle.setEditEnable(true);
	}
	/**
	 * Locks the style field once a product is picked; onCustomerDepartChanged unlocks it.
	 */
	private void setSearch(Product<INFO> product) {
		mTargetScs = new StyleColorSize(product.style, product.color, product.size);
		mEtStyle.setText(product.style);
		mEtStyle.setEditEnable(false);
	}
	
	@Override
	protected boolean useStatusView() {
		return false;
	}
	
	/**
	 * Zone type passed to the local zone query that fills the spinner.
	 */
	protected abstract String getZoneType();
	protected abstract Response<List<Inventory_Bill>> getRestInquiryList(String date) throws IOException;
	/**
	 * opStock carries the filter code "1", "2" or "3" chosen in searchInventoryDet.
	 */
	protected abstract Response<List<Scs<Info_InquiryQty>>> getRestInquiryDet(final String date, final String cds, final String opStock) throws IOException;
	protected abstract Response<List<Scs<Info_InquiryQty>>> getRestDetailSearch() throws IOException;
}
