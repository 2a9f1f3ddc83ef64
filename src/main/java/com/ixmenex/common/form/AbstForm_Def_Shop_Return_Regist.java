/*
 * Registers shop return bills keyed by a box number. Product barcodes or RFID tags are gathered
 * into mProductList. When a target is shown, scans are held against a style/color/size target list
 * (mTargetSscsList), and the bill is saved as master and detail rows in local SQLite tables.
 * Selected bills are later sent to the server, cancelled there, or reconciled after a send with no
 * reply. The work type spinner sets whether the target field shows and may set mTpTarget. The bill
 * and target lookup callbacks fill the shared target state and products. onSave validates the
 * input, then deletes and rewrites the local bill. clear and onClearButtonClick reset that shared
 * state.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistForm_By_BoxNum;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.OnExecuteReturnableCallback;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.views.UsButton;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Subclasses choose the bill generation type through the constructor and may supply a replace
 * listener for bill code cells; everything else here is shared behaviour bound to the shop return
 * layout.
 */
@LayoutById(R.layout.mst_def_shop_return_regist)
public abstract class AbstForm_Def_Shop_Return_Regist extends AbstRegistForm_By_BoxNum<Info_Qty> implements OnlineCheckable, DefaultForm<AbstForm_Def_Shop_Return_Regist.FormListener>,
		ExceptionHandleable{

	/**
	 * Project hooks read through onDefault(); the anonymous instance from getDefaultInstatnt keeps
	 * both defaults.
	 */
	public interface FormListener extends DefaultFormListener {
		/**
		 * Forwarded by this form's canModifyWorkDate override, so returning false locks the bill
		 * date for the base form.
		 */
		default boolean canModifyWorkDate() {
			return true;
		}

		/**
		 * When false, the warehouse field is hidden, onSave neither requires it nor writes
		 * CD_WAREHOUSE, and the warehouse name column is hidden in the bill popup.
		 */
		default boolean useWareHouse()
		{
			return true;
		}
	}

	@ViewById(R.id.et_barcode) UsEditText mEtBarcode;
	@ViewById(R.id.rg_work) UsRadioGroup mRgWork;
	@ViewById(R.id.spn_read) UsSpinner mSpnRead;
	@ViewById(R.id.spn_workType) UsSpinner mSpnWorkType;
	/**
	 * Although bound to the customer view, this holds a warehouse picked through the WAREHOUSE
	 * customer search, and its code is saved as CD_WAREHOUSE.
	 */
	@ViewById(R.id.et_customer) UsEditText mEtWareHouse;

	/**
	 * Target lines of the chosen target. Colors and sizes may be "*" as wildcards. It is used to
	 * reject or flag scans, to give products their seq, and to be saved as YN_TARGET detail rows.
	 */
	UsList<Sscs> mTargetSscsList = new UsList<>();
	/**
	 * Target date from the target lookup, written to the master's DT_TARGET only while the target
	 * field is visible.
	 */
	String mDtTarget;
	/**
	 * Bill type written as TP_BILL. It comes from the target or master json, from a FREE work
	 * type's code, or from the spinner fallback. onSave refuses to run while it is null.
	 */
	String mTpTarget;

	public AbstForm_Def_Shop_Return_Regist(BillGenerateType billGenerateType) {
		super(billGenerateType);
	}

	@Override
	public FormListener getDefaultInstatnt() {
		return new FormListener() {
		};
	}

	/**
	 * Lets the project listener decide whether the base form allows date edits.
	 */
	@Override
	protected boolean canModifyWorkDate() {
		return onDefault().canModifyWorkDate();
	}

	@Override
	public Class<FormListener> getDefaultFormListenerClass() {
		return FormListener.class;
	}

	/**
	 * The second sub menu button fetches stock quantities into each product's INFO.QTY, which the
	 * list shows in the stock column. The height is 45dp converted to pixels, and a weight of 1.1
	 * with zero width shares the row.
	 */
	@Override
	protected void onInitBotButton() {
		setBtnTitle(R.id.submenu_btn2, R.string.btn_check_stock, view -> {
			// With nothing scanned there is no product to look up, so only a toast is shown.
			if(mProductList.size() == 0) {
				UsToast.show(root, R.string.msg_no_work);
				return;
			}

			DefStaticAsync.setStockQty(root, mListView, mProductList, (product, qty) -> product.INFO.QTY = qty);
		}).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 1.1f));
	}

	@Override
	protected void onAfterViews(View view) {
		super.onAfterViews(view);

		// Barcode conversion rejects non-target products by returning null, but only while the
		// target field is visible. RFID conversion never rejects: unmatched tags stay in the list,
		// are drawn in error colour and are refused later by onSave.
		mProductList.setOnConvertListener(new OnConvertListener<Info_Qty>() {

			@Override
			public Product<Info_Qty> onConvertBarcode(String barcode, JsonObject json, Product<Info_Qty> product) {
				if(mEtTarget.getVisibility() == View.VISIBLE) {
					Sscs sscs = getTargetSscs(product);
					if(sscs == null) {
						UsToast.show(root, R.string.msg_is_not_target_product, ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
						return null;
					}
					// The matched target line's SEQ becomes the product's line number, which is
					// saved as NO_LINE.
					product.seq = sscs.SEQ;
				}
				return product;
			}

			@Override
			public Product<Info_Qty> onConvertRfid(String epcCode, Product<Info_Qty> product) {
				Sscs sscs = getTargetSscs(product);
				if(sscs != null) {
					product.seq = sscs.SEQ;
				}
				return product;
			}
		});

		// Every new product gets its own Info_Qty, so the stock check and the stock column always
		// have an INFO to read and write.
		mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_Qty());
		// Only the input matching the chosen mode stays enabled. The forced change below applies
		// this to the initial selection as well.
		mRgWork.setOnCheckedChangeListener((group, checkedId) -> {
			mEtBarcode.setEnabled(checkedId == R.id.rb_work_barcode);
			mSpnRead.setEnabled(checkedId == R.id.rb_work_rfid);
		});
		mRgWork.performCurrentCheckedChange();

		mEtBill.setAllCaps(true);
		// Both arguments are literals, so this condition is evaluated the same way on every run.
		if( StringUtils.equalsAny("NCAT", "WIVIS" ))
			mEtBill.setEditEnable(false);

		// Pressing enter in the barcode field goes through the same path as a hardware scan.
		mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
		// The search button needs a box number first. It opens a product search seeded with the
		// typed text, or with none when the field is empty.
		mEtBarcode.setOnButtonClickListener(view1 -> {
			if(mEtBill.getCDS() == null) {
				ScannerHelper.playSound(SoundHelper.Type.FAIL);
				UsToast.show(root, R.string.msg_input_box_num);
			} else {
				DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(), false, Product.Field.PRODUCT_CODE, (json, multiScanProducts) -> {
					// Only a single found product is handled; a multi-scan result or a null json
					// does nothing.
					if(json != null && multiScanProducts == null) {
						ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);

						Product<Info_Qty> product = new Product<>(json);
						if(mEtTarget.getVisibility() == View.VISIBLE) {
							Sscs sscs = getTargetSscs(product);
							if(sscs == null) {
								UsToast.show(root, R.string.msg_is_not_target_product, ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
								return;
							} else {
								product.seq = sscs.SEQ;
							}
						}

						product.INFO = new Info_Qty();
						// The new product's count is raised before the lookup. If the code already
						// exists, the existing entry gets one more and the new object is dropped;
						// otherwise the new object is added and the work type and mode are locked.
						product.qty++;
						Product<Info_Qty> scannedProduct = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
						if(scannedProduct != null) {
							scannedProduct.qty++;
						} else {
							mProductList.add(product);
							lockWorkingState();
						}

						// The barcode field is left showing the CD_UID returned by the search
						// rather than the typed text.
						mEtBarcode.setText(DefRest.getString(json, "CD_UID"));
						mListView.displayObject(scannedProduct == null ? product : scannedProduct);
						mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(
							scannedProduct == null ? product : scannedProduct, row.getTag()));
					}
				});
			}
		});

		// The chosen warehouse is shown as "code : name" while only the code is kept as the CDS
		// code.
		mEtWareHouse.setOnButtonClickListener(view1 -> {
			DefStaticDlg.searchCustomer(root, CustomerType.WAREHOUSE, cds -> {
				mEtWareHouse.setCDS(cds.getCode(), cds.getCode() + " : " + cds.getDisplay());
			});
		});

		// The main product list: index, product, stock and quantity columns. A long press opens
		// edit or delete for the row, passing whether the form is in RFID mode.
		mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList, mCountView){

			@Override
			public void onInitialize(UsListAdapter adapter) {
				adapter.addHeader(DefHeader.Index)
				.addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140).setGravity(Gravity.START))
				.addHeader(DefHeader.QT_STOCK)
				.addHeader(DefHeader.QTY, R.string.form_def_shop_return_regist_qty)
				.setOnRowLongClickListener(row -> {
					DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, mRgWork.getCheckedId() == R.id.rb_work_rfid);
					return true;
				})
				.isSelectRow(true)
				.isHaveFooter(true);
			}

			@Override
			public void displayProduct(UsListAdapter adapter, Product<Info_Qty> product) {
				// A row is created once per product. In barcode mode new rows go to index 0, so
				// the latest scan shows at the top, while RFID rows are appended. The quantity
				// cells are refreshed on every call.
				Row row = adapter.row(product);
				if(row == null) {
					row = mRgWork.getCheckedId() == R.id.rb_work_barcode ? adapter.newRow(0) : adapter.newRow();
					row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
					row.setTag(product);
				}
				row.cell(DefHeader.QT_STOCK).setIntText(product.INFO.QTY);
				row.cell(DefHeader.QTY).setIntText(product.qty);
				// Products outside the target list are shown in error colour only while a target
				// is in use, which matches the check onSave makes in RFID mode.
				if (mEtTarget.getVisibility() == View.VISIBLE && getTargetSscs(product) == null) {
					row.setErrorBackgroundColor();
				} else {
					row.setNormalBackgroundColor();
				}
			}

			@Override
			public void onReDrawAll(UsListAdapter adapter) {
				// Sorting by product code before a full redraw keeps redrawn rows in a stable
				// order, regardless of scan order.
				mProductList.sort(Product.Field.PRODUCT_CODE);
				super.onReDrawAll(adapter);
			}
		});

		// The target field shows when the work type has no TP_WORK or is ORDER. A FREE type hides
		// it and uses its own code as the bill type; for example, choosing a FREE type with code X
		// sets mTpTarget to X. A null selection is ignored.
		mSpnWorkType.setOnSpinnerListener(item -> {
			if (item == null) return;
			WorkType workType = (WorkType) item;
			mEtTarget.setVisibility( workType.TP_WORK == null || workType.TP_WORK == TpWork.ORDER ? View.VISIBLE : View.GONE );
			if(workType.TP_WORK != null && workType.TP_WORK == TpWork.FREE) {
				mTpTarget = workType.getCode();
			}
		});

		if(!onDefault().useWareHouse()) mEtWareHouse.setVisibility( View.GONE );
	}

	private void confirmBarcodeEntry(String barcode) {
		mEtBill.setText("");
		WorkType workType = (WorkType) mSpnWorkType.getSelectedCDS();
		if(workType == null) {
			UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).removeNegativeButton().show();
		} else if(workType.TP_WORK == TpWork.ORDER && barcode.length() != 16) {
			UsToast.show(root, R.string.msg_if_return_order_box_barcode);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		} else {
			confirmSearchBill(barcode);
		}
	};

	@Override
	protected OnExecuteReturnableCallback[] onAfterViewsExecuteAsync() {
		return new OnExecuteReturnableCallback[]{
			new OnExecuteReturnableCallback.GetWorkTypeList(root, this, workTypeJsonArray -> {
				for(JsonElement json : workTypeJsonArray) {
					mSpnWorkType.add(new WorkType(json));
				}
				mSpnWorkType.set(0);
			})
		};
	}

	/**
	 * Style must match exactly, while a color or size of "*" matches anything. For example, a line
	 * with style A, color *, size 95 matches A/red/95 but not A/red/100. Callers treat null as no
	 * match.
	 */
	private Sscs getTargetSscs(Product product) {
		return mTargetSscsList.get(sscs -> sscs.CD_STYLE.equals(product.style) &&
			(sscs.CD_COLOR.equals("*") || sscs.CD_COLOR.equals(product.color)) &&
			(sscs.CD_SIZE.equals("*") || sscs.CD_SIZE.equals(product.size)));
	}

	@Override
	protected SelectExecuter.RetArray getDetail(String cdBill) {
		return DefStaticQueryService.SHOP_RETURN_REGIST.getDetail(cdBill);
	}

	/**
	 * Without downloaded work types the target list cannot be queried, so the popup is stopped
	 * with a dialog.
	 */
	@Override
	protected boolean onBeforeTargetListCall() {
		WorkType workType = (WorkType) mSpnWorkType.getSelectedCDS();
		if(workType == null) {
			UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).removeNegativeButton().show();
			return false;
		}

		return true;
	}

	@Override
	protected SelectExecuter.RetArray getTargetList(UsDlgListView popup, UsDateView popupDateView) {
		// The query is filtered by the popup date, the work type code and the TP_WORK name; the
		// name is null when the type has none.
		WorkType workType = (WorkType) mSpnWorkType.getSelectedCDS();
		return DefStaticQueryService.SHOP_RETURN_REGIST.getTargetList(popupDateView.getDateText(), workType.getCode(), workType.TP_WORK == null ? null : workType.TP_WORK.name());
	}

	@Override
	protected SelectExecuter.RetObject getTarget(JsonObject targetJson, String dtTarget, String cdTarget, String tpTarget) {
		return DefStaticQueryService.SHOP_RETURN_REGIST.getTarget(dtTarget, cdTarget, tpTarget);
	}

	@Override
	protected SelectExecuter.RetArray getTargetDetail(JsonObject targetJson, String dtTarget, String cdTarget, String tpTarget) {
		// Otherwise the target's lines are queried fresh by target date, code and type.
		if(DefRest.getBool(targetJson, "YN_SAVE")) // 이전에 밀어둔 데이터가 있다면 해당 값을 가져온다.
			return DefStaticQueryService.SHOP_RETURN_REGIST.getTargetDetailSaved(DefRest.getString(targetJson, "CD_BILL"));
		return DefStaticQueryService.SHOP_RETURN_REGIST.getTargetDetail(dtTarget, cdTarget, tpTarget);
	}

	/**
	 * A loaded target fixes the scan mode from YN_RFID and locks both the mode and the work type.
	 * Its lines replace the whole target list, so lines from an earlier target never remain.
	 */
	@Override
	protected void onSearchBillTargetExist(JsonObject targetJson, JsonArray targetDetailArray) {
		mRgWork.check(DefRest.getBool(targetJson, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
		mRgWork.setEnabled(false);
		mSpnWorkType.setEnabled(false);
		mTpTarget = DefRest.getStringIfNotNull(targetJson, "TP_TARGET");
		mDtTarget = DefRest.getStringIfNotNull(targetJson, "DT_TARGET");
		mTargetSscsList.clear();
		for (JsonElement json : targetDetailArray) {
			mTargetSscsList.add(new Sscs(json));
		}
	}

	@Override
	protected void onSearchBillMasterExist(JsonObject masterJson, boolean loadInsert, JsonArray detailArray, TpWork tpWork, JsonArray styleInfo) {
		// The bill field is always filled; the rest of the master is restored only when loadInsert
		// asks for it.
		mEtBill.setCDS(new CDS(masterJson,"CD_BILL", "DS_BILL"));
		if(!loadInsert) return;

		mDvBill.setDate(DefRest.getString(masterJson, "DT_BILL"));
		mEtWareHouse.setCDS(DefRest.getString(masterJson, "CD_WAREHOUSE"), DefRest.getString(masterJson, "DS_WAREHOUSE"));
		// A restored bill keeps its warehouse, work type and mode fixed, because its saved detail
		// rows depend on them.
		mEtWareHouse.setButtonEnabled(false);
		mSpnWorkType.setBy(CDS.Type.CODE, DefRest.getString(masterJson, "CD_GROUP"));
		mSpnWorkType.setEnabled(false);
		mTpTarget = DefRest.getStringIfNotNull(masterJson, "TP_BILL");
		boolean isRfid = DefRest.getBool(masterJson, "YN_RFID");
		mRgWork.check(isRfid ? R.id.rb_work_rfid : R.id.rb_work_barcode);
		mRgWork.setEnabled(false);
		// Saved detail rows are re-added as RFID or barcode products keyed by seq plus product
		// code, matching how scans are keyed.
		for(JsonElement json : detailArray) {
			mProductList.add(isRfid ? Product.Type.RFID : Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, json);
		}
	}

	@Override
	protected void onAfterTargetPopupView(UsDlgListView popup, UsDateView popupDateView) {
		// Targets are picked for a single date, not a range.
		popupDateView.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
	}

	@Override
	protected void onAfterPopupView(UsDlgListView popup, UsDateView popupDateView, UsRadioGroup rgRead ) {
		// The read-type choice is hidden in this form's popup, since the scan mode comes from the
		// bill or target.
		if( rgRead != null ) rgRead.setVisibility( View.GONE );
	}

	/**
	 * The hidden TP, CD_WAREHOUSE, CD_TARGET, DT_TARGET and TP_PRODUCT cells carry data that
	 * onTransSendButtonClicked reads back. The trans popup reuses these same headers.
	 */
	@Override
	protected void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter) {
		adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_return_regist_dt_bill)
		.addHeader(DefHeader.CD_BILL, Properties.build().setVisible(false))
		.addHeader(DefHeader.DS_BILL, TextProperties.build(R.string.form_def_shop_return_regist_cd_bill, 140).setReplace(getBillReplaceListener()).setGravity(Gravity.CENTER))
		.addHeader(DefHeader.QT, R.string.form_def_shop_return_regist_qty)
		.addHeader(DefHeader.TP, Properties.build().setVisible(false))
		.addHeader(DefHeader.DS_WORK, R.string.common_tp_return, 80)
		.addHeader(DefHeader.CD_TARGET, Properties.build().setVisible(false))
		.addHeader(DefHeader.DT_TARGET, Properties.build().setVisible(false))
		.addHeader(DefHeader.DS_TARGET, R.string.form_def_shop_return_regist_cd_target)
		.addHeader(DefHeader.CD_WAREHOUSE, Properties.build().setVisible(false))
		.addHeader(DefHeader.DS_WAREHOUSE, Properties.build().setVisible(onDefault().useWareHouse()))
		.addHeader(DefHeader.DS_PROD_INFO) // Info_DsStyleQty
		.addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)));
	}

	@Override
	protected void onBillPopupDisplay(Context context, Row row, JsonElement json) {
		// The date and bill code cells are not set here; onTransPopupRequestReDraw fills them
		// before calling this.
		row.cell(DefHeader.DS_BILL).setText(json, "DS_BILL");
		row.cell(DefHeader.QT).setText(json, "QTY");
		row.cell(DefHeader.TP).setText(json, "TP_BILL");
		row.cell(DefHeader.DS_WORK).setText(json, "DS_WORK");
		row.cell(DefHeader.DT_TARGET).setText(json, "DT_TARGET");
		row.cell(DefHeader.CD_TARGET).setText(json, "CD_TARGET");
		row.cell(DefHeader.DS_TARGET).setText(json, "DS_TARGET");
		row.cell(DefHeader.CD_WAREHOUSE).setText(json, "CD_WAREHOUSE");
		row.cell(DefHeader.DS_WAREHOUSE).setText(json, "DS_WAREHOUSE");
		row.cell(DefHeader.DS_PROD_INFO).setTextOfStyleInfo(json);
		row.cell(DefHeader.TP_PRODUCT).setText(json, "YN_RFID");
	}

	@Override
	protected void onTargetPopupAdapterInitialize(Context context, UsListAdapter adapter) {
		// Columns for the target picker; the target date and code are hidden but kept in the row.
		adapter.addHeader(DefHeader.DT_TARGET, Properties.build().setVisible(false))
		.addHeader(DefHeader.CD_TARGET, Properties.build().setVisible(false))
		.addHeader(DefHeader.DT_START)
		.addHeader(DefHeader.DT_END)
		.addHeader(DefHeader.DS_TARGET, R.string.form_def_shop_return_regist_cd_target)
		.addHeader(DefHeader.DS_PROD_INFO)
		.addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)));
	}

	@Override
	protected void onTargetPopupDisplay(Context context, Row row, JsonElement json) {
		row.cell(DefHeader.DT_TARGET).setText(json, "DT_TARGET");
		row.cell(DefHeader.CD_TARGET).setText(json, "CD_TARGET");
		row.cell(DefHeader.DT_START).setText(json, "DT_START");
		row.cell(DefHeader.DT_END).setText(json, "DT_END");
		row.cell(DefHeader.DS_TARGET).setText(json, "DS_TARGET");
		row.cell(DefHeader.DS_PROD_INFO).setTextOfStyleInfo(json);
		row.cell(DefHeader.TP_PRODUCT).setText(json, "YN_RFID");
	}

	@Override
	protected boolean onDelete() {
		// Removes every local row of the current bill by its code; a bill must already be set.
		String cdBill = mEtBill.getCDS().getCode();
		DefStaticQueryService.SHOP_RETURN_REGIST.delete(cdBill).execute();
		return true;
	}

	@Override
	protected boolean onSave() {
		// The checks run in order and the first failure wins. Missing box number comes first, then
		// a missing work type or bill type, then a missing warehouse when one is required.
		WorkType workType = (WorkType) mSpnWorkType.getSelectedCDS();
		Integer errorMessageRes = null;
		if(mEtBill.getCDS() == null) errorMessageRes = R.string.msg_input_box_num;
		else if(mSpnWorkType.getSelectedCDS() == null || mTpTarget == null) errorMessageRes = R.string.msg_input_type_return;
		else if (onDefault().useWareHouse() && mEtWareHouse.getCDS() == null) errorMessageRes = R.string.msg_input_warehouse;
		else if (StringUtils.equals("NCAT", "K2KOREA") && workType.TP_WORK == TpWork.ORDER && mEtBill.getText().length() != 16) errorMessageRes = R.string.msg_if_return_order_box_barcode;
		if(errorMessageRes != null) {
			UsToast.show(root, errorMessageRes);
			return false;
		}

		// The date and bill code are captured once, because the used-UID query, the delete and
		// both inserts must refer to the same bill.
		String dtBill = mDvBill.getDateText();
		String cdBill = mEtBill.getCDS().getCode();

		// 사전 검사 - rfid 검사
		if(mRgWork.getCheckedId() == R.id.rb_work_rfid) {
			// RFID 상품 스타일인지 미리 검사.
			if ( StringUtils.equals("NCAT", "K2KOREA") &&
					!validateStyleIsRFID(mProductList.distinct(Product.Field.STYLE)) ) return false;

			// RFID mode only: every tag must have parsed into a product. While a target is in use,
			// every product must match a target line.
			if(!mProductList.validateParsing(root, mCountView)) return false;
			if(!mProductList.validate(root, mCountView, Product.Field.PRODUCT_CODE, (context, product) -> {
				if(mEtTarget.getVisibility() == View.VISIBLE && getTargetSscs(product) == null) {
					return context.getString(R.string.msg_is_not_target_product, ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
				}
				return null;
			})) return false;
			// The scanned UIDs are checked against other saved bills. Any UID already used is
			// listed with its bill date and code, and the save stops.
			if(!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {

				@Override
				public void onInitialize(UsListAdapter adapter) {
					adapter.addHeader(DefHeader.DT_BILL).addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_return_regist_cd_bill));
				}

				@Override
				public void onNewDisplay(Row row, JsonElement json) {
					row.cell(DefHeader.DT_BILL).setText(json, "DT_BILL");
					row.cell(DefHeader.CD_BILL).setText(json, "CD_BILL");
				}

				@Override
				public SelectExecuter.RetArray onExecute(List<String> uids) {
					return DefStaticQueryService.SHOP_RETURN_REGIST.checkIsUsedUids(dtBill, cdBill, uids);
				}
			})) return false;
		}

		// 기존 전표를 지우고 로컬에 다시 저장한다.
		DefStaticQueryService.SHOP_RETURN_REGIST.delete(cdBill).execute();
		// Any exception during the inserts removes whatever part of the bill was written and
		// reports failure.
		try {
			int masterCount = DefStaticQueryService.SHOP_RETURN_REGIST.insertMaster(params -> {
				// Target columns are written only when a target is in use, and the warehouse code
				// only when the listener enables warehouses. YN_RFID records the mode so the bill
				// can be reloaded the same way.
				InsertExecuter.InsertRow row = params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("TP_BILL", mTpTarget);
				if(mEtTarget.getVisibility() == View.VISIBLE) {
					row.add("DT_TARGET", mDtTarget).add("CD_TARGET", mEtTarget.getCDS().getCode()).add("DS_TARGET", mEtTarget.getCDS().getDisplay());
				}
				if(onDefault().useWareHouse()) {
					row.add("CD_WAREHOUSE", mEtWareHouse.getCDS().get(CDS.Type.CODE));
				}
				row.add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid).insert();
			}).execute();
			int detailCount = DefStaticQueryService.SHOP_RETURN_REGIST.insertDetail(params -> {
				// Barcode mode writes one row per product carrying its count. RFID mode writes one
				// row per tag with QTY 1, so a product with 3 tags gives 3 rows.
				if(mRgWork.getCheckedId() == R.id.rb_work_barcode) {
					for(Product<Info_Qty> product : mProductList) {
						params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("NO_LINE", product.seq)
							.add("CD_STYLE", product.style).add("CD_COLOR", product.color)
							.add("CD_SIZE", product.size).add("QTY", product.qty).add("DM_READ", product.dm_read)
							.insert();
					}
				} else {
					for(Product<Info_Qty> product : mProductList) {
						for(String uid : product.getCodes()) {
							params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("NO_LINE", product.seq)
								.add("CD_STYLE", product.style).add("CD_COLOR", product.color)
								.add("CD_SIZE", product.size).add("CD_UID", uid).add("QTY", 1)
								.add("DM_READ", product.dm_read).insert();
						}
					}
				}
				// Target lines are stored in the same detail table, flagged YN_TARGET and using a
				// different set of columns. The statement is cleared before them.
				if(mEtTarget.getVisibility() == View.VISIBLE) {
					params.clearStatement();
					for(Sscs sscs : mTargetSscsList) {
						params.newRow().add("DT_BILL", dtBill).add("CD_BILL", cdBill).add("NO_LINE", sscs.SEQ)
							.add("CD_STYLE", sscs.CD_STYLE).add("CD_COLOR", sscs.CD_COLOR)
							.add("CD_SIZE", sscs.CD_SIZE).add("YN_TARGET", true).insert();
					}
				}
			}).execute();

			// Both executes must report at least one row, or the partly written bill is deleted
			// again and the save fails.
			if(masterCount >= 1 && detailCount >= 1)  return true;

			UsToast.show(root, "저장작업이 정상적으로 이루어지지 않았습니다.");
			DefStaticQueryService.SHOP_RETURN_REGIST.delete(cdBill).execute();
			return false;
		} catch(Exception e) {
			UsDlgSimple.build(root).setMsg("저장중 에러 발생").show();
			DefStaticQueryService.SHOP_RETURN_REGIST.delete(cdBill).execute();
			return false;
		}
	}

	private boolean validateStyleIsRFID(List<String> styles) {
		try {
			JsonArray paramsArray = DefStaticQueryService.CMN.getYNRFID(styles).execute();
			boolean hasStyle = false;
			for (JsonElement json : paramsArray) {
				if (StringUtils.equals(DefRest.getString(json, "YN_RFID"), "N")) {
					UsDlgSimple.build(root).setMsg(DefRest.getString(json, "CD_STYLE") + "은 RFID상품이 아닙니다.\n바코드작업으로 진행해주세요.").removeNegativeButton().show();
					return false;
				}
				hasStyle = true;
			}
			return hasStyle;
		} catch (Exception e) {
			UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).removeNegativeButton().show();
		}
		return false;
	}

	/**
	 * After a save, a missing bill type is refilled from the selected work type, so the next bill
	 * can pass the type check in onSave.
	 */
	@Override
	protected void onSaveSuccess() {
		if(mTpTarget == null && mSpnWorkType.getSelectedCDS() != null) {
			mTpTarget = mSpnWorkType.getSelectedCDS().getCode();
		}
	}

	/**
	 * The form is reopened for a new bill by re-enabling the controls and clearing the barcode
	 * field.
	 */
	@Override
	protected void clear() {
		super.clear();
		mSpnWorkType.setEnabled(true);
		mRgWork.setEnabled(true);
		mEtWareHouse.setButtonEnabled(true);
		mEtBarcode.setText("");
		// K2KOREA가 아닐 때만 Clear시 대상 정보를 초기화한다.
		if(!DefSetting.CD_COMPANY.equals("K2KOREA")) {
			mTargetSscsList.clear();
			mTpTarget = null;
			mDtTarget = null;
		}
		// Re-running the spinner listener restores target visibility and, for a FREE type, its
		// bill type.
		mSpnWorkType.performCdsSelectedListener();
	}

	/**
	 * After the first product the mode and work type are fixed, because the saved rows and the
	 * target check depend on them.
	 */
	@Override
	protected void lockWorkingState() {
		super.lockWorkingState();
		mSpnWorkType.setEnabled(false);
		mRgWork.setEnabled(false);
	}

	/**
	 * Clears the warehouse, the whole target state and the base form's DT_TARGET, then frees the
	 * target field for a new choice.
	 */
	@Override
	protected void onClearButtonClick() {
		mEtWareHouse.setText("");
		mTargetSscsList.clear();
		mTpTarget = null;
		mDtTarget = null;
		DT_TARGET = null;
		if(mEtTarget != null) {
			mEtTarget.setCDS(null);
			mEtTarget.setButtonEnabled(true);
		}
		// mTpTarget was just set to null, so whenever a work type is selected this always resets
		// it to that type's code.
		if(mTpTarget == null && mSpnWorkType.getSelectedCDS() != null) {
			mTpTarget = mSpnWorkType.getSelectedCDS().getCode();
		}
	}

	@Override
	protected String onConfirmSearchBill(Context context, String cdBill, String dtBill) {
		// A bill lookup needs a work type, because the work type decides the target and the bill
		// type.
		if(mSpnWorkType.getSelectedCDS() == null) {
			return context.getString(R.string.msg_input_work_type);
		}
		return null;
	}

	@Override
	public void onScannerBarcode(String barcode) {
		// A scan is accepted only as a return box number or a product barcode. Product barcodes
		// are refused in RFID mode and before a box number is set.
		DefBarcodeSpec spec = DefBarcodeSpec.parse(barcode, DefBarcodeSpec.BOX_NUMBER_RETURN, DefBarcodeSpec.PRODUCT);
		WorkType workType = (WorkType) mSpnWorkType.getSelectedCDS();
		Integer errorMessageRes = null;
		if(spec == null) errorMessageRes = R.string.msg_plz_scan_product_or_box_number_barcode;
		else if(spec == DefBarcodeSpec.PRODUCT && mRgWork.getCheckedId() == R.id.rb_work_rfid) errorMessageRes = R.string.msg_barcode_product_cant_scan_at_rfid_work;
		else if(spec == DefBarcodeSpec.PRODUCT && mEtBill.getCDS() == null) errorMessageRes = R.string.msg_input_box_num;
		if(errorMessageRes != null) {
			UsToast.show(root, errorMessageRes);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			return;
		}
		if(spec == DefBarcodeSpec.BOX_NUMBER_RETURN) {
			// A box number loads or starts that bill, rather than adding a product.
			confirmSearchBill(barcode, true);
		} else {
			UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_Qty>>() {
				@Override
				public Product<Info_Qty> doInBackground() {
					// The product is added off the UI thread. A null result, meaning not added,
					// plays the fail sound on the UI thread.
					return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, barcode);
				}

				@Override
				protected void onPostExecute(Product<Info_Qty> product) {
					ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
					mEtBarcode.setText("");
					if(product != null) {
						mListView.displayObject(product);
						mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(product, row.getTag()));

						// Locking only after a successful add leaves the mode and work type free
						// when a scan fails.
						lockWorkingState();
					}
				}
			});
		}
	}

	@Override
	public boolean onScannerRfidcode(String rfidCode) {
		Integer errorMessageRes = null;
		// A tag is refused in barcode mode or before a box number is set. The reader is stopped so
		// it does not keep sending tags.
		if(mRgWork.getCheckedId() == R.id.rb_work_barcode) errorMessageRes = R.string.msg_rfid_cant_use_at_barcode_work;
		else if(mEtBill.getCDS() == null) errorMessageRes = R.string.msg_input_box_num;
		if(errorMessageRes != null) {
			UsToast.show(root, errorMessageRes);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			ScannerHelper.Stop();
			return false;
		}
		// The tag is keyed by seq plus product code, like barcode scans. The return value tells
		// the reader whether it was taken.
		Product<Info_Qty> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfidCode);
		mListView.displayObject(product);

		lockWorkingState();
		return product != null;
	}

	@Override
	public String getBusinessName() {
		// This key names the local tables and selects this form's work types from the server.
		return "SHOP_RETURN_REGIST";
	}

	@Override
	public int getWorkNameRes() {
		return R.string.submenu_title_shop_return_regist;
	}

	@Override
	public int getTableVersion() {
		// Version 1 matches onUpgradeTable, which rebuilds the master table only when coming from
		// version 0.
		return 1;
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int srcVer, int dstVer) {
		// The master table is renamed, recreated and copied back by position with SELECT *. This
		// only works if the old table has the same 16 columns in this order.
		if(srcVer == 0) {
			db.execSQL("ALTER TABLE SHOP_RETURN_REGIST_MST RENAME TO EX_SHOP_RETURN_REGIST_MST");
			db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_RETURN_REGIST_MST ("
				+ "  CD_COMPANY \t\tTEXT NOT NULL,"
				+ "  CD_DEPART \t\tTEXT NOT NULL,"
				+ "  CD_CUSTOMER \tTEXT NOT NULL,"
				+ "  CD_USER   \t    TEXT NOT NULL,"
				+ "  DS_MACHINE   \tTEXT NOT NULL,"
				+ "  DT_BILL \t\tTEXT NOT NULL,"
				+ "  CD_BILL \t\tTEXT NOT NULL,"
				+ "  TP_BILL \t\tTEXT NOT NULL,"
				+ "  DT_TARGET \t\tTEXT,"
				+ "  CD_TARGET \t\tTEXT,"
				+ "  DS_TARGET \t\tTEXT,"
				+ "  CD_WAREHOUSE\tTEXT,"
				+ "  YN_RFID \t\tTEXT NOT NULL,"
				+ "  DT_TRANS \t\tTEXT,"
				+ "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N',"
				+ "  DS_TRANS        TEXT,  "
				+ "  CONSTRAINT SHOP_RETURN_REGIST_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )"
				+ "\t)");
			db.execSQL("INSERT INTO SHOP_RETURN_REGIST_MST (CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, TP_BILL, DT_TARGET, CD_TARGET, DS_TARGET, CD_WAREHOUSE, YN_RFID, DT_TRANS, YN_TRANS, DS_TRANS) "
				+ "SELECT * FROM EX_SHOP_RETURN_REGIST_MST");
			db.execSQL("DROP TABLE EX_SHOP_RETURN_REGIST_MST ");
		}
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
		// A master row is unique per company, department, customer, user, machine, date and bill
		// code. YN_TRANS defaults to N until a send succeeds.
		db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_RETURN_REGIST_MST ("
			+ "  CD_COMPANY \t\tTEXT NOT NULL,"
			+ "  CD_DEPART \t\tTEXT NOT NULL,"
			+ "  CD_CUSTOMER \tTEXT NOT NULL,"
			+ "  CD_USER   \t    TEXT NOT NULL,"
			+ "  DS_MACHINE   \tTEXT NOT NULL,"
			+ "  DT_BILL \t\tTEXT NOT NULL,"
			+ "  CD_BILL \t\tTEXT NOT NULL,"
			+ "  TP_BILL \t\tTEXT NOT NULL,"
			+ "  DT_TARGET \t\tTEXT,"
			+ "  CD_TARGET \t\tTEXT,"
			+ "  DS_TARGET \t\tTEXT,"
			+ "  CD_WAREHOUSE\tTEXT,"
			+ "  YN_RFID \t\tTEXT NOT NULL,"
			+ "  DT_TRANS \t\tTEXT,"
			+ "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N',"
			+ "  DS_TRANS        TEXT,  "
			+ "  CONSTRAINT SHOP_RETURN_REGIST_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )"
			+ "\t)");
		// Detail rows add style, color, size and UID to the key. Barcode rows leave CD_UID empty,
		// and target lines are marked by YN_TARGET.
		db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RETURN_REGIST_DET ("
			+ "  CD_COMPANY  \tTEXT NOT NULL,"
			+ "  CD_DEPART  \t\tTEXT NOT NULL,"
			+ "  CD_CUSTOMER  \tTEXT NOT NULL,"
			+ "  CD_USER   \t    TEXT NOT NULL,"
			+ "  DS_MACHINE   \tTEXT NOT NULL,"
			+ "  DT_BILL  \t\tTEXT NOT NULL,"
			+ "  CD_BILL  \t\tTEXT NOT NULL,"
			+ "  CD_STYLE \t\tTEXT NOT NULL,"
			+ "  CD_COLOR \t\tTEXT NOT NULL,"
			+ "  CD_SIZE \t\tTEXT NOT NULL,"
			+ "  CD_UID\t \t\tTEXT,"
			+ "  QTY \t\t    TEXT NOT NULL DEFAULT 0,"
			+ "  NO_LINE \t\tTEXT,"
			+ "  YN_TARGET \t\tTEXT NOT NULL DEFAULT 'N',"
			+ "  DM_READ \t\tNUMBER,  "
			+ "  CONSTRAINT SHOP_RETURN_REGIST_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID )"
			+ "\t)\t");
	}

	@Override
	public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String dtDelete, Boolean canTrans) {
		// A null canTrans uses the pattern %, which matches every send state; true or false limits
		// the delete to Y or N bills.
		String transCode = "%";
		if(canTrans != null) transCode = canTrans ? "Y" : "N";

		// Detail rows are deleted first, because the subquery that selects their bills reads the
		// master rows deleted next.
		db.execSQL("DELETE FROM SHOP_RETURN_REGIST_DET "
				+ "       WHERE CD_BILL IN ( "
				+ "                          SELECT CD_BILL "
				+ "                             FROM SHOP_RETURN_REGIST_MST "
				+ "                           WHERE YN_TRANS LIKE ? "
				+ "                              AND DT_BILL <= ? "
				+ "                         ) "
				+ "          AND DT_BILL <= ? ",
				new Object[]{transCode, dtDelete, dtDelete}
		);

		db.execSQL("DELETE FROM SHOP_RETURN_REGIST_MST "
				+ "       WHERE YN_TRANS LIKE ? "
				+ "          AND DT_BILL <= ? ",
				new Object[]{transCode, dtDelete}
		);
		// Each cleanup is logged with its cutoff date and both table names.
		db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'SHOP_RETURN_REGIST_MST | SHOP_RETURN_REGIST_DET', CURRENT_TIMESTAMP)", new Object[]{dtDelete});
	}

	@Override
	public JsonObject getTransStatus(String fromDate, String toDate) {
		return DefStaticQueryService.SHOP_RETURN_REGIST.getTransStatus(fromDate, toDate).execute();
	}

	@Override
	public void onTransTypeChanged(Context context, Boolean transType, UsButton transBtn, UsButton deleteBtn) {
		// While transmitted bills are shown, sending is hidden and the delete button becomes a
		// cancel.
		if(transType != null && transType) {
			transBtn.setVisibility(View.GONE);
	    	deleteBtn.setText(R.string.btn_trans_cancel);
		} else {
			transBtn.setVisibility(View.VISIBLE);
			deleteBtn.setText(R.string.btn_delete);
		}
	}

	@Override
	public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
		// The trans list puts a check and a sent-flag column before the bill popup columns, and
		// the send date and result after them.
		adapter.addHeader(DefHeader.Check)
		.addHeader(DefHeader.YN_TRANS);
		onBillPopupAdapterInitialize(context, adapter);
		adapter.addHeader(DefHeader.DT_TRANS)
		.addHeader(DefHeader.DS_TRANS)
		.isHaveFooter(true);
	}

	@Override
	public boolean onTransPopupRequestReDraw(Context context, UsListView listview, String dtStart, String dtEnd, Boolean isTrans) throws IOException {
		// Transmitted bills come from the server, while untransmitted or all bills come from the
		// local tables. A failed HTTP response returns false, and the list is left as it was.
		if(isTrans != null && isTrans) {
			// 전송된 데이터를 서버로부터 요청해야한다.
			JsonArray workTypeJsonArray = DefStaticQueryService.CMN.getWorkTypeList(getBusinessName()).execute();
			Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.return_getBillList(dtStart, dtEnd).execute();
			if(!response.isSuccessful()) return false;
			for(Bill<Info_DsStyleQty> bill : response.body()) {
				Row row = listview.newRow();
				row.cell(DefHeader.YN_TRANS).setText("Y");
				row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
				row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
				row.cell(DefHeader.DS_BILL).setText(bill.DS_BILL);
				row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
				// The server bill's customer code fills the warehouse column, and its target code
				// fills the target name column.
				row.cell(DefHeader.DS_WAREHOUSE).setText(bill.CD_CUSTOMER);
				row.cell(DefHeader.TP).setText(bill.TP_BILL);
				row.cell(DefHeader.DT_TARGET).setText(bill.DT_TARGET);
				row.cell(DefHeader.DS_TARGET).setText(bill.CD_TARGET);
				// The work type name is found by matching TP_BILL against each work type's
				// CD_WORK; the first match wins.
				for(JsonElement json : workTypeJsonArray) {
					if(org.apache.commons.lang3.StringUtils.equals(bill.TP_BILL, DefRest.getString(json, "CD_WORK"))) {
						row.cell(DefHeader.DS_WORK).setText(json, "DS_WORK");
						break;
					}
				}
				row.cell(DefHeader.DS_PROD_INFO).setText(bill.INFO.DS_STYLE);
				row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
				row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
				row.cell(DefHeader.DS_TRANS).setText("");
			}
		} else {
			// 로컬 데이터로 부터 요청한다.
			for(JsonElement json : DefStaticQueryService.SHOP_RETURN_REGIST.getTransList(dtStart, dtEnd, isTrans).execute()) {
		    	Row row = listview.newRow();
				row.cell(DefHeader.YN_TRANS).setText(json, "YN_TRANS");
				row.cell(DefHeader.DT_BILL).setText(json, "DT_BILL");
				row.cell(DefHeader.CD_BILL).setText(json, "CD_BILL");
				onBillPopupDisplay(context, row, json);
				row.cell(DefHeader.DT_TRANS).setText(json, "DT_TRANS");
				row.cell(DefHeader.DS_TRANS).setText(json, "DS_TRANS");
		    }
		}
		return true;
	}

	@Override
	public int getDeleteSuccessTextRes(Boolean isTrans) {
		return isTrans != null && isTrans ? R.string.msg_trans_canceled : R.string.msg_deleted;
	}

	/**
	 * Default hook: no replacement for bill code cells; subclasses may return one.
	 */
	protected TextProperties.OnReplaceListener getBillReplaceListener() {
		return null;
	}

	@Override
	public boolean onTransSendButtonClicked(final Context context, RowList selectedRows) throws IOException {
		// Each selected row becomes one posted bill. Its header comes from the row's visible and
		// hidden cells, and its lines come from the local detail rows.
		List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> postList = new ArrayList<>();

		for(Row row : selectedRows) {
			String dtBill = row.cell(DefHeader.DT_BILL).getText();
			String cdBill = row.cell(DefHeader.CD_BILL).getText();

			Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> bill = new Bill<>(new UsList<>());
			bill.DT_BILL = dtBill;
			bill.CD_BILL = cdBill;
			bill.TP_BILL = row.cell(DefHeader.TP).getText();
			bill.YN_RFID = row.cell(DefHeader.TP_PRODUCT).getAsBool();
			bill.CD_CUSTOMER = row.cell(DefHeader.CD_WAREHOUSE).getText();
			bill.DT_TARGET = row.cell(DefHeader.DT_TARGET).getText();
			bill.CD_TARGET = row.cell(DefHeader.CD_TARGET).getText();
			bill.DS_TARGET = row.cell(DefHeader.DS_TARGET).getText();

			JsonArray retArray = DefStaticQueryService.SHOP_RETURN_REGIST.getDetail(cdBill).execute();
			for(JsonElement json : retArray) {
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> detFromDb = new Sscs<>(json);
				// Detail rows with the same seq, style, color and size merge into one line. For
				// example, two RFID rows of QTY 1 give one line with QTY 2 and two UIDs.
				Sscs<Info_ListQty<Uid<Info_QtyTarget>>> detFromServer = bill.INFO.get(it -> StringUtils.equals(it.SEQ, detFromDb.SEQ) &&
					StringUtils.equals(it.CD_STYLE, detFromDb.CD_STYLE) &&
					StringUtils.equals(it.CD_COLOR, detFromDb.CD_COLOR) &&
					StringUtils.equals(it.CD_SIZE, detFromDb.CD_SIZE));
				if (detFromServer == null) {
					detFromServer = detFromDb;
					detFromDb.INFO = new Info_ListQty<>();
					bill.INFO.add(detFromDb);
				}
				// Target rows add their QT_TARGET and scan rows their QTY, so one merged line
				// carries both counts.
				int qtTarget = DefRest.getInt(json, "QT_TARGET");
				int qty = DefRest.getInt(json, "QTY");
				detFromServer.INFO.QT_TARGET += qtTarget;
				detFromServer.INFO.QTY += qty;
				if(bill.YN_RFID) detFromServer.INFO.LIST.add(new Uid<>(json, new Info_QtyTarget(json)));
			}
			postList.add(bill);
		}


		Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.return_postTrans(postList).execute();
		// Each returned bill updates its local send state: applied bills get the server send date,
		// and refused ones are marked unsent with the server remark.
		if(response.isSuccessful()) {
			boolean hasError = false;
			for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()) {
				if(bill.INFO.YN_APPLY) {
					DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
				} else {
					DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
					hasError = true;
				}
			}

			// True only when every bill was applied; otherwise a result dialog is shown and false
			// is returned.
			if(!hasError) {
				return true;
			}
			// The result dialog lists each bill coloured by outcome. Selecting a bill shows its
			// per-product remarks in the lower list.
			UsDlgListView.build(context, (dlgListView, listview) -> {
				UsListView remarkListView = dlgListView.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
				remarkListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f)));
				remarkListView.setAdapter(adapter -> {
					adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)).addHeader(DefHeader.CD_PROD);
				});

				listview.setAdapter(adapter -> {
					adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_return_regist_dt_bill)
					.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_return_regist_cd_bill).setReplace(getBillReplaceListener()))
					.addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
					.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
					.addHeader(DefHeader.TEMP0, Properties.build().setVisible(false))
					.setOnRowSelctedChangeListener((oldSelectedRow, newRow) -> {
						remarkListView.clear();
						Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) newRow.getTag();
						for(Ds_Product<Info_Remark> info_Remark : bill.INFO.PRODUCTS) {
							Row remarkRow = remarkListView.newRow();
							remarkRow.cell(DefHeader.DS_REMARK).setText(info_Remark.INFO.DS_REMARK);
							remarkRow.cell(DefHeader.CD_PROD).setText(info_Remark.DS_PRODUCT);
						}
						remarkListView.notifyDataSetChanged();
					})
					.setOnRowLongClickListener(row -> {
						// For bills the server calls already existing or already sent, a long
						// press offers to mark the local bill as sent, using the send date kept in
						// the hidden TEMP0 cell.
						if(org.apache.commons.lang3.StringUtils.equals(row.cell(DefHeader.DS_TRANS).getText(), context.getString(R.string.msg_already_exist_bill)) ||
							org.apache.commons.lang3.StringUtils.equals(row.cell(DefHeader.DS_TRANS).getText(), context.getString(R.string.msg_transed_bill))) {
							UsDlgSimple.build(context, () -> {
								DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(true, row.cell(DefHeader.TEMP0).getText(), "전송되었습니다..", row.cell(DefHeader.CD_BILL).getText()).execute();
								row.cell(DefHeader.DS_TRANS).setText(context.getString(R.string.msg_trans_success));
								row.setSuccessBackgroundColor();
								listview.notifyDataSetChanged();
							}).setMsg(R.string.msg_confirm_trans_selected).setNegativeButton().show();

							return true;
						}

						return false;
					})
					.isSelectRow(true);
				});

				for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> b : response.body()) {
					Row row = listview.newRow();
					row.cell(DefHeader.DT_BILL).setText(b.DT_BILL);
					row.cell(DefHeader.CD_BILL).setText(b.CD_BILL);
					row.cell(DefHeader.TP_PRODUCT).setText(b.YN_RFID);
					row.cell(DefHeader.DS_TRANS).setText(b.INFO.DS_REMARK);
					row.cell(DefHeader.TEMP0).setText(b.DT_TRANS);
					row.setTag(b);
					if(b.INFO.YN_APPLY) {
						row.setSuccessBackgroundColor();
					} else {
						row.setErrorBackgroundColor();
					}
				}
				listview.notifyDataSetChanged();
			}).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
		} else {
			UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
		}

		return false;
	}

	@Override
	public boolean onTransDeleteButtonClicked(final Context context, RowList selectedRows) throws IOException {
		// Unsent rows are deleted locally right away. Sent rows are collected for a server cancel,
		// and the local delete runs before that request.
		List<Bill> postList = new ArrayList<>();
		for(Row row : selectedRows) {
			if(Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y")) {
				postList.add(new Bill(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
			} else {
				DefStaticQueryService.SHOP_RETURN_REGIST.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
			}
		}
		if(postList.size() != 0) {
			Response<List<Bill<Info_Apply>>> response = DefRest.DEF_USUNG_SHOP.return_postDeleteBillList(postList).execute();
			if(response.isSuccessful()) {
				boolean isSomeRemain = false;
				for(Bill<Info_Apply> bill : response.body()) {
					// A cancelled bill is marked unsent locally with the server message. Any
					// refusal sets isSomeRemain, which shows a result dialog and returns false.
					if(bill.INFO.YN_APPLY) {
						DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
					} else {
						isSomeRemain = true;
					}
				}

				if(isSomeRemain) {
					UsDlgListView.build(context, (dlgListView, listview) -> {
						listview.setAdapter(adapter -> {
							adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_return_regist_dt_bill)
							.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_return_regist_cd_bill).setReplace(getBillReplaceListener()))
							.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START));
						});

						for(Bill<Info_Apply> b : response.body()) {
							Row row = listview.newRow();
							row.cell(DefHeader.DT_BILL).setText(b.DT_BILL);
							row.cell(DefHeader.CD_BILL).setText(b.CD_BILL);
							row.cell(DefHeader.DS_REMARK).setText(b.INFO.DS_MSG);

							if(b.INFO.YN_APPLY) {
								row.setSuccessBackgroundColor();
							} else {
								row.setErrorBackgroundColor();
							}
						}
					}).setTitle(R.string.dlg_title_delete_result).removeNegativeButton().show();
					return false;
				}
			} else {
				// On an HTTP failure the error body is shown, and no local send state is changed.
				UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
				return false;
			}
		}

		return true;
	}

	@Override
	public void onExceptionAction(Context context, Object postData) {
		// After a failed send, the server is asked which of the posted bills it actually received.
		// Bills it flags with TEMP0 Y are marked sent locally with the server send date, and a
		// toast appears when at least one was.
		if(postData instanceof RowList) {
			UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {

				@Override
				public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
					List<Bill> postList = new ArrayList<>();
					for(Row row : (RowList) postData) {
						String dtBill = row.cell(DefHeader.DT_BILL).getText();
						String cdBill = row.cell(DefHeader.CD_BILL).getText();
						postList.add(new Bill(dtBill, cdBill));
					}

					Response<List<Bill>> response = DefRest.DEF_USUNG_SHOP.return_transCheck(postList).execute();
					if(response.isSuccessful()) {
						int count = 0;
						for(Bill bill : response.body()) {
							if(org.apache.commons.lang3.StringUtils.equals(bill.TEMP0, "Y")) {
								DefStaticQueryService.SHOP_RETURN_REGIST.updateTrans(
									true, bill.DT_TRANS, "서버응답 없음으로 인한 전송완료", bill.CD_BILL).execute();
								++count;
							}
						}
						return count != 0;
					} else {
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if(result != null && result) {
						UsToast.show(context, R.string.msg_trans_success);
					}
				}
			});
		}
	}

}
