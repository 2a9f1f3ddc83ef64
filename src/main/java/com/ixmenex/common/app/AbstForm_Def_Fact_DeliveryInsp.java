/*
 * Runs a delivery-inspection screen: the operator picks a box bill, chooses one or more target
 * style/degree entries, and scans RFID tags against them. Scanned tags go from onScannerRfidcode
 * into mProductList, pass the OnConvertListener filter against mTargetSdcsList, and are drawn by
 * one of two list adapters that a radio group switches between. save runs a chain of validations
 * and then rewrites the bill's rows in three local SQLite tables. searchBill reloads a saved bill
 * into the same shared state (mTargetSdcsList, mProductList, the bill fields and the delete
 * button). The trans* callbacks fill the transfer popup, post chosen bills to the REST service and
 * write each bill's result back locally, while subclasses supply the master queries and react to
 * clear, save and delete.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.form.ExceptionHandleable;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.form.OnlineCheckable;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * T is the product payload type, passed through to Product and ProductList. The class stays
 * abstract because the master-list queries and the post-clear, post-save and post-delete reactions
 * come from subclasses.
 */
@LayoutById(R.layout.form_def_fact_deliveryinsp_by_boxnum)
public abstract class AbstForm_Def_Fact_DeliveryInsp<T> extends AbstRegistSubMenuFragment<T>
	implements LocalWork, DefaultForm<AbstForm_Def_Fact_DeliveryInsp.FormListener>, OnlineCheckable, UpdateAlertable, ExceptionHandleable {

	/**
	 * Hooks a project can supply to change behaviour. Every method has a default, so the empty
	 * implementation returned by getDefaultInstatnt keeps the stock behaviour. The class reaches
	 * the active instance through onDefault().
	 */
	public interface FormListener<T> extends DefaultFormListener {

		/**
		 * Called from save after the box and target checks pass and before any product validation.
		 * Returning false stops the save, and this class then shows no message of its own.
		 */
		default boolean onBeforeSave(Context context, ProductList<T> productList, UsCountView countView, String dtBill, String cdBill, UsList<Sdcs> sdcsTargetList) { return true; }
		/**
		 * Called once for each bill the server applied during a transfer. The product label and
		 * quantity come from that bill's row in the transfer popup.
		 */
		default boolean onAferSave (Context context, String dtBill, String cdBill, String cdProd, int qty) { return true; }
		/**
		 * Called for each bill whose transfer cancel the server accepted, after the local status
		 * has been set back to untransferred.
		 */
		default boolean onAfterDelete(Context context, String dtBill, String cdBill) { return true; }
		/**
		 * Last step of clear(), so it runs after every reset of the working data.
		 */
		default void onClear() {};
		/**
		 * Runs at the end of onAfterViews, once every button and adapter has been wired to the
		 * shared product list.
		 */
		default void onAfterView(Context context, ProductList<T> productList) {};
		/**
		 * Reports the result of a bill lookup in searchBill: whether the bill was saved locally
		 * and whether it was already transferred.
		 */
		default void onBillSetted(String cdBill, boolean ynSave, boolean ynTrans){};

		/**
		 * Label for a row in the style view. The default shows the product through the project's
		 * scanner display setting.
		 */
		default String onDisplayProduct (Product<T> product) {
			return ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product);
		}

		/**
		 * Label for a target in lists and in the product field, for example style AB12 and degree
		 * 3 give "AB12-3".
		 */
		default String onDisplayTargetStyleDegree(Sdcs sdcs) {
			return sdcs.CD_STYLE + "-" + sdcs.DS_DEGREE;
		}

		/**
		 * When true, the target dialog builds a list of several targets with add and delete
		 * buttons. When false, it keeps only the one selected row.
		 */
		default boolean useMultiTargetSdcs(){
			return true;
		}
	}

	/**
	 * Switches the main list between the style view and the RFID view.
	 */
	@ViewById(R.id.rg_tp_view)
	UsRadioGroup mRgTpView;
	/**
	 * Shows the chosen targets, and its side button opens the target-picking dialog.
	 */
	@ViewById(R.id.et_product)
	UsEditText mEtProduct;
	/**
	 * Targets the operator chose. They are shared by the scan filter, the error colouring of rows,
	 * the save validation and the target-detail insert. An empty list blocks RFID scanning and
	 * saving.
	 */
	protected UsList<Sdcs> mTargetSdcsList = new UsList<>();

	/**
	 * Kept so subclasses can reach the clear button created in onAfterViews.
	 */
	protected Button mBtnClear;
	/**
	 * Enabled only while a bill loaded from saved data is shown. searchBill turns it on, and clear
	 * turns it off.
	 */
	protected Button mBtnDelete;

	@Override
	public int getTableVersion() { return 0;}
	@Override
	public int getFormVersion() { return 1; }

	/**
	 * Returns the two update messages for form version 1 and null for any other version.
	 */
	@Override
	public int[] getUpgradeFormMsgs(int currentVersion) {
		switch (currentVersion) {
			case 1 : return new int[] {R.string.updateMsg_abstform_def_fact_deliveryinsp_v1_1, R.string.updateMsg_abstform_def_fact_deliveryinsp_v1_2};
			default: return null;
		}
	}

	@Override
	public String getBusinessName() {
		return "FACT_DELIVERY";
	}

	@Override
	public int getWorkNameRes() {
		return R.string.submenu_title_fact_delivery_insp;
	}

	@Override
	public FormListener<T> getDefaultInstatnt() {
		return new FormListener<T>() {};
	}

	@Override
	public Class<FormListener> getDefaultFormListenerClass() {
		return FormListener.class;
	}


	/**
	 * Creates the three local tables with IF NOT EXISTS, so calling this again leaves existing
	 * data alone. MST holds one row per bill plus transfer status (YN_TRANS defaults to 'N'), DET
	 * holds one row per scanned UID, and TARGET_DET holds one row per chosen
	 * style/degree/colour/size. None of the tables has a key constraint, so save must delete a
	 * bill before reinserting it to avoid duplicate rows.
	 */
	@Override
	public void onCreateTable(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_MST (   "
				+ " CD_COMPANY 		TEXT NOT NULL, "
				+ " CD_DEPART 		TEXT NOT NULL, "
				+ " CD_CUSTOMER 	TEXT NOT NULL, "
				+ " CD_USER         TEXT NOT NULL, "
				+ " DS_MACHINE   	TEXT NOT NULL, "
				+ " DT_BILL 		TEXT NOT NULL, "
				+ " CD_BILL 		TEXT NOT NULL, "
				+ " DT_TRANS 		TEXT, "
				+ " YN_TRANS 		TEXT NOT NULL DEFAULT 'N', "
				+ " DS_TRANS        TEXT  "
				+ " ) "
		);
		// Indexes bill lookups by the company/depart/customer/user/machine scope followed by the
		// bill code.
		db.execSQL(" CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_MST_01 ON FACT_DELIVERY_INSP_MST ( " +
				" CD_COMPANY , " +
				" CD_DEPART , " +
				" CD_CUSTOMER, " +
				" CD_USER, " +
				" DS_MACHINE, " +
				" DT_BILL , "  +
				" CD_BILL ) ");


		db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_INSP_DET (   "
				+ " CD_COMPANY  	TEXT NOT NULL, "
				+ " CD_DEPART  		TEXT NOT NULL, "
				+ " CD_CUSTOMER  	TEXT NOT NULL, "
				+ " CD_USER         TEXT NOT NULL, "
				+ " DS_MACHINE   	TEXT NOT NULL, "
				+ " DT_BILL  		TEXT NOT NULL, "
				+ " CD_BILL  		TEXT NOT NULL, "
				+ " CD_STYLE 		TEXT NOT NULL, "
				+ " DS_DEGREE 		TEXT NOT NULL, "
				+ " CD_COLOR 		TEXT NOT NULL, "
				+ " CD_SIZE 		TEXT NOT NULL, "
				+ " CD_UID	 		TEXT NOT NULL "
				+ " )	");
		// Same scope as the master index, extended with CD_UID for per-tag lookups within a bill.
		db.execSQL(" CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_INSP_DET_01 ON FACT_DELIVERY_INSP_DET ( " +
				" CD_COMPANY , " +
				" CD_DEPART , " +
				" CD_CUSTOMER, " +
				" CD_USER, " +
				" DS_MACHINE, " +
				" DT_BILL , "  +
				" CD_BILL , " +
				" CD_UID ) ");

		db.execSQL("CREATE TABLE IF NOT EXISTS FACT_DELIVERY_TARGET_DET ( "
				+ " CD_COMPANY  	TEXT NOT NULL, "
				+ " CD_DEPART  		TEXT NOT NULL, "
				+ " CD_CUSTOMER  	TEXT NOT NULL, "
				+ " CD_USER         TEXT NOT NULL, "
				+ " DS_MACHINE   	TEXT NOT NULL, "
				+ " DT_BILL  		TEXT NOT NULL, "
				+ " CD_BILL  		TEXT NOT NULL, "
				+ " CD_STYLE 		TEXT NOT NULL, "
				+ " DS_DEGREE 		TEXT NOT NULL, "
				+ " CD_COLOR 		TEXT NOT NULL, "
				+ " CD_SIZE 		TEXT NOT NULL "
				+ " )	");

		// Covers the full target key, so lookups by style, degree, colour and size within a bill
		// can use it.
		db.execSQL(" CREATE INDEX IF NOT EXISTS IDX_FACT_DELIVERY_TARGET_DET_01 ON FACT_DELIVERY_TARGET_DET ( " +
				" CD_COMPANY , " +
				" CD_DEPART , " +
				" CD_CUSTOMER, " +
				" CD_USER, " +
				" DS_MACHINE, " +
				" DT_BILL , "  +
				" CD_BILL , " +
				" CD_STYLE, " +
				" DS_DEGREE, " +
				" CD_COLOR, " +
				" CD_SIZE " +
				") ");
	}

	/**
	 * Subclasses supply the master queries: getMasterList feeds the bill popup for the date in the
	 * given view, and getMaster returns one bill by code, or null when none exists.
	 */
	protected abstract SelectExecuter.RetArray getMasterList(UsDateView dv);
	protected abstract SelectExecuter.RetObject getMaster(String cd_bill);
	/**
	 * Lets a subclass adjust the date view of the bill popup before the first load runs.
	 */
	protected abstract void onPopupMasterList(UsDateView dv);
	/**
	 * Called after the clear button and after a customer/depart change, once the bill and targets
	 * are reset.
	 */
	protected abstract void onClearButtonClick();
	protected abstract void onSaveSuccess();
	protected abstract void onDeleteSuccess();

	/**
	 * Delegates to the local query service for the date range.
	 */
	@Override
	public JsonObject getTransStatus(String dateFrom, String dateTo) {
		return DefStaticQueryService.FACT_DELIVERY_INSP.getTransStatus(dateFrom, dateTo).execute();
	}

	/**
	 * Only Boolean.TRUE picks the cancel message; null and false both pick the plain delete
	 * message.
	 */
	@Override
	public int getDeleteSuccessTextRes(Boolean yn_trans) {
		return yn_trans != null && yn_trans ? R.string.msg_trans_canceled : R.string.msg_deleted;
	}

	/**
	 * A bill that is already transferred cannot be sent again, so the send button is hidden and
	 * delete turns into a transfer cancel.
	 */
	@Override
	public void onTransTypeChanged(Context context, Boolean yn_trans, UsButton btnSend, UsButton btnDelete) {
		if(yn_trans != null && yn_trans) {
			btnSend.setVisibility(View.GONE);
			btnDelete.setText(R.string.btn_trans_cancel);
		} else {
			btnSend.setVisibility(View.VISIBLE);
			btnDelete.setText(R.string.btn_delete);
		}
	}

	/**
	 * The CD_BILL column is titled as the box number and passes through getDsBillReplaceListener,
	 * which returns null by default.
	 */
	@Override
	public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
		adapter
			.addHeader(DefHeader.Check)
			.addHeader(DefHeader.YN_TRANS)
			.addHeader(DefHeader.DT_BILL, R.string.common_dt_produce)
			.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
			.addHeader(DefHeader.QT, R.string.header_qt_insp)
			.addHeader(DefHeader.CD_PROD)
			.addHeader(DefHeader.DT_TRANS)
			.addHeader(DefHeader.DS_TRANS)
			.isHaveFooter(true);
	}

	/**
	 * Fills the transfer popup for the date range. When yn_trans is TRUE the rows come from the
	 * server, with YN_TRANS forced to "Y" and DS_TRANS left blank. When it is false or null the
	 * rows come from the local query, which takes yn_trans as given. It returns false only when
	 * the server call is unsuccessful.
	 */
	@Override
	public boolean onTransPopupRequestReDraw(Context context, UsListView resultList, String dateFrom, String dateTo, Boolean yn_trans) throws IOException {
		if(yn_trans != null && yn_trans) {
			Response<List<Bill<Info_DsStyleQty>>> listResponse = DefRest.FACT_DELIVERY_INSP.getSearchBills(dateFrom, dateTo).execute();
			if(!listResponse.isSuccessful())
				return false;

			for(Bill<Info_DsStyleQty> bill : listResponse.body()) {
				Row row = resultList.newRow();
				row.cell(DefHeader.YN_TRANS).setText("Y");
				row.cell(DefHeader.DT_BILL) .setText(bill.DT_BILL);
				row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
				row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
				row.cell(DefHeader.CD_PROD).setText(bill.INFO.DS_STYLE);
				row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
				row.cell(DefHeader.DS_TRANS).setText("");
			}
		} else {
			// The local path reads the columns by name from the query's JSON rows.
			for(JsonElement element : DefStaticQueryService.FACT_DELIVERY_INSP.getTransList(dateFrom, dateTo, yn_trans).execute()) {
				Row row = resultList.newRow();
				row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
				row.cell(DefHeader.DT_BILL) .setText(element, "DT_BILL");
				row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
				row.cell(DefHeader.QT).setText(element, "QTY");
				row.cell(DefHeader.CD_PROD).setText(element,"DS_STYLE");
				row.cell(DefHeader.DT_TRANS).setText(element, "DT_TRANS");
				row.cell(DefHeader.DS_TRANS).setText(element,"DS_TRANS");
			}
		}

		return true;
	}

	/**
	 * Builds one payload per checked bill holding all of that bill's UIDs from local detail, posts
	 * them in a single call, and then records each bill's result locally. It returns true only
	 * when the post succeeded and every bill was applied. On partial failure it shows a result
	 * dialog and returns false, and on an HTTP error it shows the error body and returns false.
	 */
	@Override
	public boolean onTransSendButtonClicked(Context context, RowList checkedList) throws IOException {
		List<Bill<List<String>>> list = new ArrayList<>();

		for(Row row : checkedList) {
			String dt_bill = row.cell(DefHeader.DT_BILL).getText(),
					cd_bill = row.cell(DefHeader.CD_BILL).getText();

			Bill<List<String>> bill = new Bill<>(new ArrayList<>());
			bill.DT_BILL = dt_bill;
			bill.CD_BILL = cd_bill;

			// The UIDs come from the locally saved detail rows, not from the popup row.
			for(JsonElement element : DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(cd_bill).execute())
				bill.INFO.add(DefRest.getString(element, "CD_UID"));

			list.add(bill);
		}

		Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> listResponse = DefRest.FACT_DELIVERY_INSP.postTrans(list).execute();
		if(listResponse.isSuccessful()) {
			boolean fail = false;

			for(Bill<Info_TransProducts<Uid<Info_Remark>>> bill : listResponse.body()) {
				// An applied bill is marked transferred with the server's transfer date and
				// remark.
				if(Boolean.valueOf(bill.INFO.YN_APPLY)) {
					DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
					// Each returned CD_BILL must match a checked row, because the product label
					// and quantity for the hook are read from it.
					Row row = checkedList.row(s -> s.cell(DefHeader.CD_BILL).getText().equals(bill.CD_BILL));
					onDefault().onAferSave(context, bill.DT_BILL, bill.CD_BILL, row.cell(DefHeader.CD_PROD).getText(), row.cell(DefHeader.QT).getAsInt());
				} else {
					// A rejected bill stays untransferred with an empty date. The server remark is
					// stored so the popup's DS_TRANS column can show why.
					DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
					fail = true;
				}
			}

			if(fail) {
				// Two-pane result dialog. The top pane lists every returned bill coloured by
				// outcome, and the bottom pane lists the per-UID remarks of whichever bill row is
				// selected.
				UsDlgListView.build(context, (dialog, resultList) -> {
					UsListView detailList = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
					detailList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)));
					detailList.setAdapter(a ->
						a.addHeader(DefHeader.DS_REMARK,  Properties.build().setGravity(Gravity.START))
						.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener())));

					resultList.setAdapter(a ->
						a.addHeader(DefHeader.DT_BILL)
						.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
						.addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
						.setOnRowSelctedChangeListener((prv, row) -> {
							detailList.clear();
							// The row tag is the bill's PRODUCTS list, set when the rows are built
							// further down.
							for(Uid uid : (List<Uid>) row.getTag()) {
								Row newRow = detailList.newRow();
								newRow.cell(DefHeader.DS_REMARK).setText(((Info_Remark) uid.INFO).DS_REMARK);
								newRow.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
							}
							detailList.notifyDataSetChanged();
						})
						.isSelectRow(true));

					for(Bill<Info_TransProducts<Uid<Info_Remark>>> bill : listResponse.body()) {
						Row row = resultList.newRow();
						row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
						row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
						row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
						// Keeps the per-UID results on the row so the selection listener above can
						// show them.
						row.setTag(bill.INFO.PRODUCTS);

						if(Boolean.valueOf(bill.INFO.YN_APPLY))
							row.setSuccessBackgroundColor();
						else
							row.setErrorBackgroundColor();
					}
					resultList.notifyDataSetChanged();
				})
					.setTitle(R.string.dlg_title_trans_result)
					.removeNegativeButton()
					.show();
			} else
				return true;
		} else
			UsDlgSimple.build(context).setMsg(listResponse.errorBody().string()).show();

		// Reached after the failure dialog or after an HTTP error, so the popup learns that not
		// everything was sent.
		return false;
	}

	/**
	 * Checked rows that are not transferred are deleted locally right away. Transferred rows are
	 * collected, and their cancellation is posted to the server. Each accepted cancel sets the
	 * local status back to N with the server message and calls onAfterDelete. Any rejection shows
	 * a result dialog and returns false. It returns true when nothing needed the server or when
	 * every cancel was accepted.
	 */
	@Override
	public boolean onTransDeleteButtonClicked(Context context, RowList checkedList) throws IOException {
		List<Bill> list = new ArrayList<>();
		for(Row row : checkedList) {
			// A YN_TRANS text of "Y" marks a transferred row, and Objects.equals tolerates a null
			// cell text.
			if(Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y"))
				list.add(new Bill(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
			else
				DefStaticQueryService.FACT_DELIVERY_INSP.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
		}

		// With no transferred rows the server is never called, and the local deletes alone count
		// as success.
		if(list.size() != 0) {
			Response<List<Bill<Info_Apply>>> listResponse = DefRest.FACT_DELIVERY_INSP.postDeleteBills(list).execute();
			if(listResponse.isSuccessful()) {
				boolean fail = false;
				for(Bill<Info_Apply> bill : listResponse.body()) {
					if(bill.INFO.YN_APPLY) {
						// After a cancel the bill stays in local storage as untransferred, so it
						// can be edited or sent again.
						DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
						onDefault().onAfterDelete(context, bill.DT_BILL, bill.CD_BILL);
					} else
						fail = true;
				}

				if(fail) {
					UsDlgListView.build(context, (dialog, resultList) -> {
						resultList.setAdapter(a ->
							a.addHeader(DefHeader.DT_BILL)
							.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
							.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));

						for(Bill<Info_Apply> bill : listResponse.body()) {
							Row row = resultList.newRow();
							row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
							row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
							row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);

							if(Boolean.valueOf(bill. INFO.YN_APPLY))
								row.setSuccessBackgroundColor();
							else
								row.setErrorBackgroundColor();
						}
					})
						.setTitle(R.string.dlg_title_delete_result)
						.removeNegativeButton()
						.show();
					return false;
				}
			} else {
				UsDlgSimple.build(context).setMsg(listResponse.errorBody().string()).show();
				return false;
			}
		}

		return true;
	}


	/**
	 * For a RowList of bills, asks the packing_trans_check endpoint which bills the server holds.
	 * Each one returned with TEMP0 equal to "Y" is marked transferred locally with the server's
	 * date and a fixed remark. Any other kind of data is ignored.
	 */
	@Override
	public void onExceptionAction(Context context, Object data) {

		if(data instanceof RowList) {
			UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {

				public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
					List<Bill> list = new ArrayList<>();
					for(Row row : (RowList) data) {
						String dt_bill = row.cell(DefHeader.DT_BILL).getText(),
								cd_bill = row.cell(DefHeader.CD_BILL).getText();
						list.add(new Bill(dt_bill, cd_bill));
					}
					// The request carries only the date and code of each row.
					Response<List<Bill>> listResponse = DefRest.FACT_DELIVERY_INSP.packing_trans_check(list).execute();

					if(listResponse.isSuccessful()) {
						int cnt = 0;
						for(Bill bill : listResponse.body()) {
							if(StringUtils.equals(bill.TEMP0, "Y")) {
								DefStaticQueryService.FACT_DELIVERY_INSP.updateTrans(true,bill.DT_TRANS,"서버응답 없음으로 인한 전송완료",bill.CD_BILL).execute();
								cnt++;
							}
						}

						// The success dialog appears only when at least one bill was updated.
						return cnt != 0;


					} else
						return false;
				}

				@Override
				protected void onPostExecute(Boolean isSuccess) {
					// A null result, such as when the background work did not finish normally,
					// shows nothing.
					if(isSuccess != null && isSuccess)
						UsDlgSimple.build(context).setMsg(R.string.msg_trans_success).show();
				}
			});
		}
	}

	/**
	 * Removes local data for bills dated on or before dt_bill that have a matching transfer
	 * status. The detail and target rows go first, because they are chosen by CD_BILL values read
	 * from the master rows that the last delete removes. DT_BILL is TEXT, so the comparison with
	 * dt_bill is lexical, and the date format must sort in date order.
	 */
	@Override
	public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String dt_bill, Boolean yn_trans) {
		// A null yn_trans becomes "%" so the LIKE matches any status. Otherwise it becomes "Y" or
		// "N".
		String yn_trans_str = yn_trans == null ? "%" : (yn_trans ? "Y" : "N");
		db.execSQL(
				" DELETE FROM FACT_DELIVERY_INSP_DET "
						+ " 	WHERE CD_BILL IN ( "
						+ " 						SELECT CD_BILL " 
						+ "							FROM FACT_DELIVERY_INSP_MST "
						+ "						  WHERE YN_TRANS LIKE ?  "
						+ "						     AND DT_BILL <= ?"
						+ " 					) "
						+ "	AND DT_BILL <= ? ", new Object[] {yn_trans_str, dt_bill, dt_bill});

		db.execSQL(
				" DELETE FROM FACT_DELIVERY_TARGET_DET "
						+ " 	WHERE CD_BILL IN ( "
						+ " 						SELECT CD_BILL "
						+ "							FROM FACT_DELIVERY_INSP_MST "
						+ "						  WHERE YN_TRANS LIKE ?  "
						+ "						     AND DT_BILL <= ?"
						+ " 					) "
						+ "	AND DT_BILL <= ? ", new Object[] {yn_trans_str, dt_bill, dt_bill});

		db.execSQL(
				" DELETE FROM FACT_DELIVERY_INSP_MST "
						+ "	WHERE YN_TRANS LIKE ?  "
						+ "      AND DT_BILL <= ? ", new Object[] {yn_trans_str, dt_bill});

		// Logs the purge as three positional values: the cutoff date, the list of affected tables
		// and the current timestamp.
		db.execSQL(
				" INSERT INTO LOCAL_WORK_DELETE_LOG VALUES "
						+ "( "
						+ "? , "
						+ "'FACT_DELIVERY_INSP_MST | FACT_DELIVERY_INSP_DET | FACT_DELIVERY_TARGET_DET' , "
						+ "CURRENT_TIMESTAMP "
						+ ")", new Object[] {dt_bill});
	}

	@Override
	protected boolean useStatusView() {
		return true;
	}

	/**
	 * Wires the product filter, the bottom buttons, the bill and target pickers, and the two list
	 * adapters. It must run before scanning, because each scan path relies on these listeners.
	 */
	@Override
	protected void onAfterViews(View view) {

		mProductList.setOnConvertListener(new OnConvertListener<T>(){
			// A scanned tag is kept only if any selected target accepts it
			@Override
			public Product<T> onConvertRfid(String rfidcode, Product<T> product) {
				for (Sdcs sdcs : mTargetSdcsList) {
					if (sdcs.isTarget(product)) {
						return product;
					}
				}

				// An empty target list keeps every tag instead of rejecting all of them.
				return mTargetSdcsList.size() == 0 ? product : null;
			}

			// Barcodes are passed through unchanged, because only RFID tags are filtered by
			// target.
			@Override public Product<T> onConvertBarcode(String barcode, JsonObject json, Product<T> product) {
				return product;
			}
		});


		// Asks for confirmation only when scanned products exist. Otherwise it resets the bill and
		// targets right away.
		mBtnClear = setBottomButton(R.string.btn_clear, (b) -> {
			if(mProductList.size() != 0) {
				UsDlgSimple.build(root, () -> {
					clear();
					clearTarget();
					onClearButtonClick();
				})
					.setMsg(R.string.msg_confirm_clear)
					.setNegativeButton()
					.show();
			} else {
				clear();
				clearTarget();
				onClearButtonClick();
			}
		});

		// Save runs in the background through UsAsync. A true result shows a toast and calls
		// onSaveSuccess, and false redraws the list so rows changed or flagged by validation are
		// shown.
		setBottomButton(R.string.btn_save, (b) -> {
			if(mListView.rows().size() == 0)
				UsToast.show(root, R.string.msg_no_work);
			else
				UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
					@Override
					public Boolean doInBackground() throws UsRetrofit.ResponseException {
						return save();
					}

					@Override
					protected void onPostExecute(Boolean isSave) {
						// A null result, from an exception in save, leaves the screen as it is.
						if(isSave != null) {
							if(isSave) {
								UsToast.show(root, R.string.msg_save_success);
								onSaveSuccess();
							} else
								mListView.reDraw();
						}
					}
				});
		});

		mBtnDelete = setBottomButton(R.string.btn_delete, (b) -> {
			if(mListView.rows().size() == 0)
				UsToast.show(root, R.string.msg_no_work);
			else
				delete();
		});
		// Stays disabled until searchBill loads a saved bill.
		mBtnDelete.setEnabled(false);
		
		// The close confirmation gets save as its callback, so pending scans can be stored on the
		// way out.
		setBottomButton(R.string.btn_close, (b) -> DefStaticDlg.showConfirmClose(root, mProductList, this::save));

		mCountView.useDetailCount(false);
		mCountView.useValidateCount(true);

		// The checked radio id picks between the style and RFID adapters registered under those
		// ids below.
		mRgTpView.setOnCheckedChangeListener((radioGroup, checkedId) -> mListView.changeAdapter(checkedId));

		// The bill field is not typed into. Enter goes through the bill barcode check, and the
		// side button opens the bill list.
		mEtBill.setAllCaps(true);
		mEtBill.setEditEnable(false);
		mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
		mEtBill.setOnButtonClickListener(b ->
			UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
				// Kept as a field of the listener so onShowingDailog can trigger the first load
				// after the dialog is shown.
				UsDateView dv;

				@Override
				public void onLayoutInflated(UsDlgListView dialog, UsListView resultList) {
					dv = dialog.addView(UsDateView.class);
					dv.setTitle(R.string.header_dt);
					dv.setTitleWeight(0.2f);
					dv.useSideButton(true);
					// Each press clears the list and reloads it from getMasterList for the chosen
					// date.
					dv.setOnButtonClickListener((btn) ->
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
							@Override
							protected void onPreExecute() {
								resultList.clear();
							}

							@Override
							public JsonArray doInBackground() throws UsRetrofit.ResponseException {
								return getMasterList(dv).execute();
							}

							@Override
							protected void onPostExecute(JsonArray output) {
								if(output != null) {
									for(JsonElement element : output) {
										Row row = resultList.newRow();
										row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
										row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
										row.cell(DefHeader.DS_BILL).setText(element, "DS_BILL");
										row.cell(DefHeader.QT).setText(element, "QTY");
										row.cell(DefHeader.CD_PROD).setText(element, "DS_STYLE");
									}
									resultList.notifyDataSetChanged();
								}
							}
						}));

					onPopupMasterList(dv);

					// CD_BILL is hidden but kept for lookup, while DS_BILL is the visible box
					// label.
					resultList.setAdapter(a ->
						a.addHeader(DefHeader.DT_BILL)
						.addHeader(DefHeader.CD_BILL, Properties.build().setVisible(false))
						.addHeader(DefHeader.DS_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()))
						.addHeader(DefHeader.QT, R.string.header_qt_insp)
						.addHeader(DefHeader.CD_PROD)
						.setOnRowLongClickListener(r -> {
							// A long press picks the bill at once, without needing the positive
							// button.
							dialog.dismiss();
							searchBill(r.cell(DefHeader.CD_BILL).getText(), r.cell(DefHeader.DS_BILL).getText());
							return true;
						})
						.isSelectRow(true));
				}

				@Override
				public void onPositiveBtnClick(UsListView resultList) {
					Row row = resultList.getSelectedRow();
					if(row == null) {
						UsToast.show(root, R.string.msg_no_selected);
					} else {
						searchBill(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.DS_BILL).getText());
					}
				}

				// Loads the list as soon as the dialog appears.
				@Override
				public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
					dv.performButtonClick();
				}
			})
			.setTitle(R.string.common_list_packing)
			.show());

		// Opens the target-picking dialog. For one company code it loads every style, and for all
		// others it adds brand and season filters before searching.
		mEtProduct.setOnButtonClickListener((b) -> {
			if( ! DefSetting.CD_COMPANY.equals("WIVIS") ) {
				UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
							UsSpinner spnBrand;
							UsSpinner spnSeason;
							UsEditText et;
							List sdcsList;

							// Starts the spinner with an "all" entry whose code is null. The codes
							// of the given type are loaded on the first touch, and then the touch
							// listener is removed so they load only once.
							private void initSpinner(UsSpinner spinner, String code_type) {
								spinner.add(new CDS(null, getActivity().getString(R.string.common_all)));
								spinner.set(0);
								spinner.setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
								spinner.useSideButton(false);
								spinner.setSpinnerIconStyle(UsSpinner.STYLE_DOWN_ARROW);
								spinner.setOnInitializeTouchListener((context, s) -> {
									CDSList list = new CDSList();
									JsonArray array = DefStaticQueryService.CMN.getCodeMstByType(code_type).execute();
									for(int i = 0, z = array.size() ; i < z ; i++)
										list.add(new CDS(array.get(i), "CD_CODE", "DS_CODE"));

									if(code_type.equals("YE"))
										;
									else if(code_type.equals("SN")) {
										spnSeason.addAll(list);
										spnSeason.setOnInitializeTouchListener(null);
									} else {
										spnBrand.addAll(list);
										spnBrand.setOnInitializeTouchListener(null);
									}

									return true;
								});
							}

							// Loads the styles for the season and brand, then presses the style
							// field's button again so the freshly loaded list is filtered and
							// shown.
							private void initSdcsList(UsListView resultList, String cd_season, String cd_brand) {
								UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
									@Override
									protected void onPreExecute() {
										resultList.clear();
									}

									@Override
									public JsonArray doInBackground() throws UsRetrofit.ResponseException {
										return DefStaticQueryService.FACT_DELIVERY_INSP.getStyleList(cd_season, cd_brand).execute();
									}

									@Override
									protected void onPostExecute(JsonArray result) {
										if (result != null && result.size() > 0) {
											sdcsList = new ArrayList();
											for(JsonElement element : result)
												sdcsList.add(new Sdcs(element));
											// Re-enters the search handler, which now finds
											// sdcsList filled and builds the rows.
											et.performButtonClick();
										}
									}
								});
							}

							@Override
							public void onLayoutInflated(UsDlgListView uScanDlg, UsListView resultList) {
								spnBrand = uScanDlg.addView(UsSpinner.class);
								spnBrand.setTitle(R.string.common_brand);
								initSpinner(spnBrand, "BR");

								spnSeason = uScanDlg.addView(UsSpinner.class);
								spnSeason.setTitle(R.string.header_season);
								initSpinner(spnSeason, "SN");

								et = uScanDlg.addView(UsEditText.class);
								et.setTitle(R.string.cmn_style_code);
								et.setTitleWeight(0.3f);
								et.useSideButton(true);
								et.setAllCaps(true);

								// In multi mode resultList holds the chosen targets and scdsList
								// holds the search results, and the add and delete buttons move
								// rows between them.
								if(onDefault().useMultiTargetSdcs()){

									resultList.setAdapter( a ->
										a
											.addHeader(DefHeader.Check)
											.addHeader(DefHeader.CD_PROD)
									);

									UsListView scdsList = uScanDlg.addView(UsListView.class);
									scdsList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
											, 0, 1f)));
									LinearLayout layout = uScanDlg.addView(LinearLayout.class);
									UsButton btnAdd = new UsButton(root);
									btnAdd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
									// Copies the checked search rows into the chosen list,
									// skipping any row whose Sdcs tag equals one already there.
									btnAdd.setOnClickListener((b) -> {
										RowList list = scdsList.getCheckedRow();
										if (list.size() == 0) {
											UsToast.show(root, R.string.msg_no_selected);
										} else {
											for (Row row : list) {
												if (resultList.rows().row((r) ->
													r.getTag().equals(row.getTag())
												) == null) {
													resultList.newRow(row);
												}
											}
											scdsList.setCheckedAll(false);
											resultList.setCheckedAll(false);
										}
									});
									btnAdd.setText(R.string.cmn_add);

									UsButton btnDelete = new UsButton(root);
									btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
									// Removes the checked rows from the chosen list. The search
									// results stay unchanged.
									btnDelete.setOnClickListener((b) -> {
										RowList list = resultList.getCheckedRow();
										if (list.size() == 0) {
											UsToast.show(root, R.string.msg_no_selected);
										} else {
											for (Row row : list) {
												resultList.removeRow(row);
											}
											scdsList.setCheckedAll(false);
											resultList.setCheckedAll(false);
										}
									});
									btnDelete.setText(R.string.cmn_delete);

									layout.addView(btnAdd);
									layout.addView(btnDelete);

									et.setOnButtonClickListener((btn) -> {

										// The "all" entry has a null code, which becomes the
										// wildcard "%".
										String cd_season = spnSeason.getSelectedCDS().getCode() == null ? "%" : spnSeason.getSelectedCDS().getCode();
										String cd_brand = spnBrand.getSelectedCDS().getCode() == null ? "%" : spnBrand.getSelectedCDS().getCode();

										// At least one of season or brand must be chosen, or a
										// toast asks for a condition and the fail sound plays.
										if(StringUtils.equals(cd_season, "%") && StringUtils.equals(cd_brand, "%")) {
											UsToast.show(root, getString(R.string.msg_plz_input_custom_at_least, getString(R.string.common_condition), 1));
											ScannerHelper.playSound(SoundHelper.Type.FAIL);
										} else {
											// The first press only starts the load, and the load's
											// completion presses the button again to show the
											// results.
											if (sdcsList == null || sdcsList.size() == 0) {
												initSdcsList(scdsList, cd_season, cd_brand);
											} else {
												for (Sdcs sdcs : (List<Sdcs>)sdcsList) {
													// Filters by substring on CD_STYLE, and empty text
													// keeps all. For example "AB" keeps "XAB1" but not
													// "XA1".
													if (et.getText().isEmpty() || sdcs.CD_STYLE.contains(et.getText())) {
														Row row = scdsList.newRow();
														row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
														row.setTag(sdcs);
													}
												}
												scdsList.notifyDataSetChanged();
												// The list is emptied after display, so the next
												// press reloads from the server, and that reload's
												// onPreExecute clears the old rows.
												sdcsList.clear();
											}
										}
									});
									scdsList.setAdapter( a ->
										a
											.addHeader(DefHeader.Check)
											.addHeader(DefHeader.CD_PROD)
									);


									// Starts the chosen list with the current targets, so the
									// dialog edits them rather than replacing them from scratch.
									for (Sdcs sdcs : mTargetSdcsList) {
										Row row = resultList.newRow();
										row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
										row.setTag(sdcs);
									}

								}else{

									// Single mode uses one selectable list. The selected row
									// becomes the only target.
									resultList.setAdapter( a -> a
											.addHeader(DefHeader.CD_PROD)
											.isSelectRow(true));

									et.setOnButtonClickListener((btn) -> {

										String cd_season = spnSeason.getSelectedCDS().getCode() == null ? "%" : spnSeason.getSelectedCDS().getCode();
										String cd_brand = spnBrand.getSelectedCDS().getCode() == null ? "%" : spnBrand.getSelectedCDS().getCode();

										if (sdcsList == null || sdcsList.size() == 0) {
											initSdcsList(resultList, cd_season, cd_brand);
										} else {
											resultList.clear();
											for (Sdcs sdcs : (List<Sdcs>)sdcsList) {
												if (et.getText().isEmpty() || sdcs.CD_STYLE.contains(et.getText())) {
													Row row = resultList.newRow();
													row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
													row.setTag(sdcs);
												}
											}
											resultList.notifyDataSetChanged();
											sdcsList.clear();
										}
									});
								}

							}

							@Override
							public void onPositiveBtnClick(UsListView resultList) {
								// The dialog result replaces the previous targets completely.
								mTargetSdcsList.clear();
								if(onDefault().useMultiTargetSdcs()){

									for(Row r : resultList.rows()) {
										mTargetSdcsList.add((Sdcs) r.getTag());
									}

									// Sorts by style, then colour, then size, and degree is not
									// compared. For example (A,RED,M) comes before (A,RED,S),
									// which comes before (B,BLUE,M).
									Collections.sort(mTargetSdcsList, (o1, o2) -> {
										if (!o1.CD_STYLE.equals(o2.CD_STYLE)) {
											return o1.CD_STYLE.compareTo(o2.CD_STYLE);
										} else {
											if (!o1.CD_COLOR.equals(o2.CD_COLOR))
												return o1.CD_COLOR.compareTo(o2.CD_COLOR);
											else
												return o1.CD_SIZE.compareTo(o2.CD_SIZE);
										}
									});

								}else{

									// With no row selected, the target list stays empty.
									Row row = resultList.getSelectedRow();
									if(row != null){
										mTargetSdcsList.add((Sdcs)row.getTag());
									}
								}
								// The product field is cleared when no target is left. Otherwise
								// it shows the summary text.
								if (mTargetSdcsList.size() == 0) {
									mEtProduct.setText("");
								} else {
									setTargetText();
								}
								// Clears the scanner buffer and redraws the list so the rows are
								// checked against the new targets.
								ScannerHelper.Clear();
								mListView.reDraw();
							}
						})
						.setTitle(R.string.dlg_title_select_product)
						.removeNegativeButton()
						.show();
			}else{


				// In this variant every style is loaded with wildcards, and the list is kept after
				// display, so later presses only filter it locally.
				UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
					UsEditText et;
					List sdcsList;

					private void initSdcsList(UsListView resultList) {
						UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
							@Override
							protected void onPreExecute() {
								resultList.clear();
							}

							@Override
							public JsonArray doInBackground() throws UsRetrofit.ResponseException {
								return DefStaticQueryService.FACT_DELIVERY_INSP.getStyleList("%", "%").execute();
							}

							@Override
							protected void onPostExecute(JsonArray result) {
								if (result != null && result.size() > 0) {
									sdcsList = new ArrayList();
									for(JsonElement element : result)
										sdcsList.add(new Sdcs(element));
									et.performButtonClick();
								}
							}
						});
					}


					@Override
					public void onLayoutInflated(UsDlgListView scanDlg, UsListView resultList) {


						et = scanDlg.addView(UsEditText.class);
						et.setTitle(R.string.cmn_style_code);
						et.setTitleWeight(0.3f);
						et.useSideButton(true);
						et.setAllCaps(true);

						if(onDefault().useMultiTargetSdcs()){

							resultList.setAdapter( a ->
									a
											.addHeader(DefHeader.Check)
											.addHeader(DefHeader.CD_PROD)
							);

							UsListView scdsList = scanDlg.addView(UsListView.class);
							scdsList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
									, 0, 1f)));
							LinearLayout layout = scanDlg.addView(LinearLayout.class);
							UsButton btnAdd = new UsButton(root);
							btnAdd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
							btnAdd.setOnClickListener((b) -> {
								RowList list = scdsList.getCheckedRow();
								if (list.size() == 0) {
									UsToast.show(root, R.string.msg_no_selected);
								} else {
									for (Row row : list) {
										if (resultList.rows().row((r) ->
												r.getTag().equals(row.getTag())
										) == null) {
											resultList.newRow(row);
										}
									}
									scdsList.setCheckedAll(false);
									resultList.setCheckedAll(false);
								}
							});
							btnAdd.setText(R.string.cmn_add);

							UsButton btnDelete = new UsButton(root);
							btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
							btnDelete.setOnClickListener((b) -> {
								RowList list = resultList.getCheckedRow();
								if (list.size() == 0) {
									UsToast.show(root, R.string.msg_no_selected);
								} else {
									for (Row row : list) {
										resultList.removeRow(row);
									}
									scdsList.setCheckedAll(false);
									resultList.setCheckedAll(false);
								}
							});
							btnDelete.setText(R.string.cmn_delete);

							layout.addView(btnAdd);
							layout.addView(btnDelete);

							et.setOnButtonClickListener((btn) -> {
										// Loads only while sdcsList is null. If a load returns
										// nothing, sdcsList stays null and the next press tries
										// again.
										if (sdcsList == null) {
											initSdcsList(scdsList);
										} else {
											scdsList.clear();
											for (Sdcs sdcs : (List<Sdcs>)sdcsList) {
												if (et.getText().isEmpty() || sdcs.CD_STYLE.contains(et.getText())) {
													Row row = scdsList.newRow();
													row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
													row.setTag(sdcs);
												}
											}
											scdsList.notifyDataSetChanged();
										}
									});


							scdsList.setAdapter( a ->
									a
									.addHeader(DefHeader.Check)
									.addHeader(DefHeader.CD_PROD)
							);

							// Starts the chosen list with the current targets, the same way as the
							// filtered variant.
							for (Sdcs sdcs : mTargetSdcsList) {
								Row row = resultList.newRow();
								row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
								row.setTag(sdcs);
							}

						}else{

							resultList.setAdapter( a -> a
									.addHeader(DefHeader.CD_PROD)
									.isSelectRow(true));

							et.setOnButtonClickListener((btn) -> {


								if (sdcsList == null) {
									initSdcsList(resultList);
								} else {
									resultList.clear();
									for (Sdcs sdcs : (List<Sdcs>)sdcsList) {
										if (et.getText().isEmpty() || sdcs.CD_STYLE.contains(et.getText())) {
											Row row = resultList.newRow();
											row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayTargetStyleDegree(sdcs));
											row.setTag(sdcs);
										}
									}
									resultList.notifyDataSetChanged();
								}
							});
						}

					}

					// Runs the first search as soon as the dialog appears.
					@Override
					public void onShowingDailog(AlertDialog alertDialog, Button positiveButton, Button negativeButton) {
						et.performButtonClick();
					}

					// Replaces the targets the same way as the filtered variant, including the
					// style/colour/size sort in multi mode.
					@Override
					public void onPositiveBtnClick(UsListView resultList) {
						mTargetSdcsList.clear();
						if(onDefault().useMultiTargetSdcs()){

							for(Row r : resultList.rows()) {
								mTargetSdcsList.add((Sdcs) r.getTag());
							}

							Collections.sort(mTargetSdcsList, (o1, o2) -> {
								if (!o1.CD_STYLE.equals(o2.CD_STYLE)) {
									return o1.CD_STYLE.compareTo(o2.CD_STYLE);
								} else {
									if (!o1.CD_COLOR.equals(o2.CD_COLOR))
										return o1.CD_COLOR.compareTo(o2.CD_COLOR);
									else
										return o1.CD_SIZE.compareTo(o2.CD_SIZE);
								}
							});

						}else{

							Row row = resultList.getSelectedRow();
							if(row != null){
								mTargetSdcsList.add((Sdcs)row.getTag());
							}
						}
						if (mTargetSdcsList.size() == 0) {
							mEtProduct.setText("");
						} else {
							setTargetText();
						}
						ScannerHelper.Clear();
						mListView.reDraw();
					}
				})
						.setTitle(R.string.dlg_title_select_product)
						.removeNegativeButton()
						.show();


			}

		});

		// Style view: one row per product, with the inspected quantity taken from the product's
		// code count.
		mListView.setAdapter(R.id.rb_display_style,
			new UsListView.OnProductAdapterInitialize<T>(mProductList, mCountView) {
				@Override
				public void onInitialize(UsListAdapter adapter) {
					adapter
						.addHeader(DefHeader.Index)
						.addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START))
						.addHeader(DefHeader.QT_INSP)
						.setOnRowLongClickListener((row) -> {
							DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, true);
							return true;
						})
						.isHaveFooter(true);
				}

				@Override
				public void displayProduct(UsListAdapter adapter, Product<T> product) {
					// Rows are looked up by product, so showing the product again only updates the
					// quantity cell.
					Row row = adapter.row(product);
					if (row == null) {
						row = adapter.newRow();
						row.cell(DefHeader.CD_PROD).setText(onDefault().onDisplayProduct(product));

						// A product whose degree is known but matches no target is coloured as an
						// error. A product with no degree is not coloured here, but save rejects
						// it.
						if(product.degree != null && ! mTargetSdcsList.contains(s -> s.isTarget(product))) {
							row.setErrorBackgroundColor();
						}
						row.setTag(product);
					}
					row.cell(DefHeader.QT_INSP).setIntText(product.sizeCodes());
				}
			});
		// RFID view: one row per scanned UID, keyed by the UID string, so showing a product again
		// adds only its new tags.
		mListView.addAdapter(R.id.rb_display_rfid,

			new UsListView.OnProductAdapterInitialize<T>(mProductList, mCountView) {
				@Override
				public void onInitialize(UsListAdapter adapter) {
					adapter
						.addHeader(DefHeader.Index, Properties.build().setWidth(35))
						.addHeader(DefHeader.CD_PROD, Properties.build().setWidth(190))
						.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
						.setOnRowLongClickListener((row) -> {
							// A long press on any row offers to discard all scanned tags, not just
							// that row.
							UsDlgSimple.build(root, () -> {
								ScannerHelper.Clear();
								mProductList.clear();
								mListView.reDraw();
							}).setMsg(R.string.msg_confirm_clear_inspection).setNegativeButton().show();
							return true;
						});
				}

				@Override
				public void displayProduct(UsListAdapter adapter, Product<T> product) {
					for(String uid : product.getCodes()) {
						if(adapter.row(uid) == null) {
							Row row = adapter.newRow();
							// This view uses the project display setting directly instead of the
							// onDisplayProduct hook.
							row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, product));
							row.cell(DefHeader.CD_RFIDUID).setText(uid);

							if(product.degree != null && ! mTargetSdcsList.contains(s -> s.isTarget(product))) {
								row.setErrorBackgroundColor();
							}
							row.setTag(uid);
						}
					}
				}
			});

		onDefault().onAfterView(root, mProductList);
	}

	/**
	 * Uses the code as the display label too, as when a scanned bill barcode is looked up.
	 */
	protected final void searchBill(String cd_bill) {
		searchBill(cd_bill, cd_bill);
	}

	/**
	 * Loads the master row in the background and, when the bill is saved, its targets and UIDs
	 * too. The result is then applied after an optional confirmation. A found bill replaces the
	 * current work: the bill is shown, and if it is saved its targets and tags are loaded, the
	 * date is locked and delete is enabled. An unknown code starts a new bill under that code.
	 */
	protected final void searchBill(String cd_bill, String ds_bill) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
			JsonObject master;
			boolean yn_save;
			boolean yn_trans;

			JsonArray target;
			JsonArray detail;

			@Override
			public Boolean doInBackground() throws UsRetrofit.ResponseException {
				// The target and detail rows are fetched only for a saved bill, so both stay null
				// otherwise.
				master = getMaster(cd_bill).execute();
				if(master != null) {
					yn_save = DefRest.getBool(master, "YN_SAVE");
					yn_trans = DefRest.getBool(master, "YN_TRANS");
					if(yn_save) {
						target = DefStaticQueryService.FACT_DELIVERY_INSP.getTargetDetail(cd_bill).execute();
						detail = DefStaticQueryService.FACT_DELIVERY_INSP.getDetail(cd_bill).execute();
					}
				}

				// A false result means no master row, and the code is then treated as a new bill.
				return master != null;
			}

			@Override
			protected void onPostExecute(Boolean isSearch) {
				// Null means the background call threw, so the current work is left untouched.
				if(isSearch != null) {

					// The confirmation condition holds when the found bill is saved or a saved
					// bill is already open, and the scanned quantity is not zero.
					DefStaticDlg.confirm(root, getString(R.string.msg_working_data_exist_confirm_search, ds_bill),
						() -> (yn_save || mBtnDelete.isEnabled()) && mProductList.sizeOfQty()!=0, (context, isClear) -> {
							// The current work is cleared when a bill was found or when the
							// confirmation callback reports a clear.
							if(isSearch || isClear)
								clear();

							if(isSearch) {
								mDvBill.setDate(DefRest.getString(master, "DT_BILL"));
								mEtBill.setCDS(DefRest.getString(master, "CD_BILL"), DefRest.getString(master, "DS_BILL"));
								if(yn_save) {
									mTargetSdcsList.clear();
									for(JsonElement element : target)
										mTargetSdcsList.add(new Sdcs(element));

									setTargetText();

									mProductList.clear();
									for(JsonElement element : detail)
										mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, element);

									mDvBill.setEnabled(false);
									mBtnDelete.setEnabled(true);
								} else
									mBtnDelete.setEnabled(false);
								mListView.reDraw();
							} else {
								// An unknown code is used as both the code and the label of a new
								// bill, with delete disabled.
								mEtBill.setCDS(cd_bill, cd_bill);
								mBtnDelete.setEnabled(false);
							}

							onDefault().onBillSetted(cd_bill, yn_save, yn_trans);
							// The detail and target arguments are null unless the bill was saved.
							onAfterBillSetting(root, master, detail, target);
						});
				}
			}
		});
	}

	/**
	 * Extension point for subclasses. It runs after every bill lookup with the raw query results.
	 */
	protected void onAfterBillSetting(Context context, JsonObject master, JsonArray detail, JsonArray target) {};

	protected void clearTarget() {
		mTargetSdcsList.clear();
		mEtProduct.setText("");
	}

	/**
	 * Shows the first target, plus a count of the others when there are more. For example, three
	 * targets with the first "AB12-3" produce msg_single_and_others filled with "AB12-3" and 2.
	 */
	protected void setTargetText() {
		final String s = mTargetSdcsList.size() > 0 ? onDefault().onDisplayTargetStyleDegree(mTargetSdcsList.get(0)) : "";

		mEtProduct.setText(mTargetSdcsList.size() > 1 ? getString(R.string.msg_single_and_others, s, (mTargetSdcsList.size() - 1)) : s);
	}

	/**
	 * Resets the bill, counts, products, list, delete button and scanner buffer. The targets are
	 * kept, so clearTarget must be called separately when they should go too.
	 */
	@Override
	protected void clear() {
		// For one company code the date view is not re-enabled here.
		if(!StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA"))
			mDvBill.setEnabled(true);

		mEtBill.setCDS(null);
		mCountView.clear();
		mProductList.clear();
		mListView.clear();
		mBtnDelete.setEnabled(false);

		ScannerHelper.Clear();

		// For that same company code the scanner is switched from RFID back to barcode, so the
		// next scan is a box number.
		if(StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA")){
			if(ScannerHelper.getMode() == MODE.RFID){
				ScannerHelper.SetMode(MODE.BARCODE);
			}
		}

		onDefault().onClear();
	}

	/**
	 * A customer or depart change drops the bill and targets, because they belong to the old
	 * scope.
	 */
	@Override
	protected final void onCustomerDepartChanged() {
		clear();
		clearTarget();
		onClearButtonClick();
	}

	/**
	 * Returning null leaves the bill cells unchanged. Subclasses can return a listener that
	 * replaces the bill text in the lists.
	 */
	protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
		return null;
	}

	/**
	 * Called after every accepted RFID scan. It does nothing by default.
	 */
	protected void lockWoringState() { }

	/**
	 * Returns the first failing check as a message, or null when a box and at least one target are
	 * set. save relies on this before it reads the bill code.
	 */
	protected String checkBeforeScan(Context context) {

		if(mEtBill.getCDS() == null)
			return context.getString(R.string.msg_box_no_select);

		if(mTargetSdcsList.size() == 0)
			return context.getString(R.string.msg_plz_input_custom_at_least, context.getString(R.string.cmn_target) + " " + context.getString(R.string.cmn_style_code), 1);

		return null;
	}

	/**
	 * Only barcodes that match the delivery-inspection bill spec are accepted, and they are looked
	 * up as a bill code.
	 */
	@Override
	public void onScannerBarcode(String bcode) {
		if(DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.is(bcode)) {
			searchBill(bcode);
			ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
		} else {
			DefBarcodeSpec.BILL_FACT_DELIVERY_INSP.showErrorToast(root, bcode);
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
		}
	}

	/**
	 * Refuses tags until the form is ready. For one company code a box must be chosen first, and
	 * confirming that message also switches the scanner to barcode mode. For every other case a
	 * target must be chosen. Scanning stops and false is returned on refusal. Otherwise it returns
	 * true only when the add returned a product.
	 */
	@Override
	public boolean onScannerRfidcode(String rfid) {
		// 0 means no problem. Otherwise it holds the message to show.
		int msgId = 0;

		if(mEtBill.isEmpty() && StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA"))
			msgId = R.string.msg_input_box_num;
		else if(mTargetSdcsList.size() == 0)
			msgId = R.string.msg_input_product_info;

		if (msgId != 0) {
			switch (msgId) {
				case R.string.msg_input_product_info:
					UsDlgSimple.build(root)
						.setMsg(msgId)
						.show();
					break;
				case R.string.msg_input_box_num:
					UsDlgSimple.build(root, () -> {
						ScannerHelper.Clear();
						ScannerHelper.SetMode(MODE.BARCODE);
					})
						.setMsg(msgId)
						.show();
					break;
			}
			// Stops the reader so no more tags arrive while the message is open.
			ScannerHelper.Stop();
			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			return false;
		}

		// The product is shown at once, and lockWoringState then lets a subclass react to the
		// started work.
		Product<T> product = mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_DEGREE_CODE, rfid);
		mListView.displayObject(product);
		lockWoringState();
		return product != null;
	}

	/**
	 * Runs on the background thread. The checks run in order, and each shows its own UI and stops
	 * the save on failure. Only when all pass is the bill's local data deleted and rewritten in
	 * full: the master row, one detail row per UID, and the targets that were actually scanned. It
	 * returns true only in that case.
	 */
	protected boolean save() {
		String msg = checkBeforeScan(root);

		if(msg != null) {
			UsToast.show(root, msg);
			return false;
		}

		String dt_bill = mDvBill.getDateText();
		String cd_bill = mEtBill.getCDS().getCode();

		// The hook can veto the save after the basic checks.
		if( ! onDefault().onBeforeSave(root, mProductList, mCountView, dt_bill, cd_bill, mTargetSdcsList))
			return false;


				// Each product must have a known degree and must match a target.
				if(mProductList.validate(root, mCountView, Product.Field.PRODUCT_DEGREE_CODE, (context, product) -> {
					if(product.degree == null)
						return context.getString(R.string.msg_cant_found_degree_info);
					else if( ! mTargetSdcsList.contains(sdcs -> sdcs.isTarget(product)))
						return context.getString(R.string.msg_there_is_no_specified_product);

					return null;
				}))
					if(mProductList.validateParsing(root, mCountView))
						if(mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
							@Override
							public void onInitialize(UsListAdapter adapter) {
								adapter.addHeader(DefHeader.DT_BILL)
									.addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(getDsBillReplaceListener()));
							}

							@Override
							public void onNewDisplay(Row row, JsonElement uid) {
								row.cell(DefHeader.DT_BILL).setText(uid, "DT_BILL");
								row.cell(DefHeader.CD_BILL).setText(uid, "CD_BILL");
							}

							@Override
							public SelectExecuter.RetArray onExecute(List<String> uids) {
								return DefStaticQueryService.FACT_DELIVERY_INSP.checkIsUsedUids(dt_bill, cd_bill, uids);
							}
						}, uids -> {
							// For example, a product with codes [u1, u2] where u1 is already used
							// keeps u2 and its qty goes from 2 to 1. A product holding only u1 is
							// removed.
							for(JsonElement uid : uids) {
								String code = DefRest.getString(uid, "CD_UID");
								Product<T> product = mProductList.find(Product.Field.CODE, code);
								if(product.getCodes().size() == 1)
									mProductList.remove(product);
								else {
									product.getCodes().remove(code);
									product.qty--;
								}
							}

							mListView.reDraw();
						})) {
							if(mProductList.validateContainsUidsAtQuery(root, R.string.msg_not_in_db, mCountView, DefStaticQueryService.FACT_DELIVERY_INSP::checkIsExistAtTarget)) {
								// The bill is deleted first, so saving again replaces its rows
								// instead of adding duplicates.
								DefStaticQueryService.FACT_DELIVERY_INSP.delete(cd_bill).execute();

								// The master row gets only the date and code. The other NOT NULL
								// columns are filled by the insert helper.
								DefStaticQueryService.FACT_DELIVERY_INSP.insertMaster(dm ->
										dm.newRow()
											.add("DT_BILL", dt_bill)
											.add("CD_BILL", cd_bill)
											.insert())
									.execute();

								// Writes one detail row per UID, not per product. For example, a
								// product with three codes gives three rows.
								DefStaticQueryService.FACT_DELIVERY_INSP.insertDetail(dd -> {
									for(Product<T> p : mProductList) {
										for(String uid : p.getCodes()) {

											dd.newRow()
												.add("DT_BILL", dt_bill)
												.add("CD_BILL", cd_bill)
												.add("CD_STYLE", p.style)
												.add("CD_COLOR", p.color)
												.add("CD_SIZE", p.size)
												.add("DS_DEGREE", p.degree)
												.add("CD_UID", uid)
												.insert();
										}
									}
								}).execute();


								// A target is stored only when some scanned product has its style
								// and degree, and colour and size are not compared. For example,
								// targets (AB12,3,RED,M) and (AB12,3,BLUE,S) are both stored once
								// any AB12 degree-3 tag was scanned.
								DefStaticQueryService.FACT_DELIVERY_INSP.insertTargetDetail(sd -> {
									for(Sdcs s : mTargetSdcsList) {
										if(mProductList.find(p -> StringUtils.equals(s.CD_STYLE, p.style) && StringUtils.equals(s.DS_DEGREE, p.degree)) != null)
											sd.newRow()
												.add("DT_BILL", dt_bill)
												.add("CD_BILL", cd_bill)
												.add("CD_STYLE", s.CD_STYLE)
												.add("DS_DEGREE", s.DS_DEGREE)
												.add("CD_COLOR", s.CD_COLOR)
												.add("CD_SIZE", s.CD_SIZE)
												.insert();
									}
								}).execute();

								return true;
							}
						}

		return false;
	}

	/**
	 * Asks for confirmation, then deletes the current bill's local rows in the background and
	 * calls onDeleteSuccess. It needs a bill in mEtBill, which holds because delete is enabled
	 * only after a saved bill is loaded.
	 */
	private void delete() {
		UsDlgSimple.build(root, () -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

			@Override
			public Boolean doInBackground() throws UsRetrofit.ResponseException {
				DefStaticQueryService.FACT_DELIVERY_INSP.delete(mEtBill.getCDS().getCode()).execute();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isDelete) {
				if(isDelete != null && isDelete) {
					UsToast.show(root, R.string.msg_deleted);
					onDeleteSuccess();
				}
			}
		}))
			.setMsg(R.string.msg_confirm_delete)
			.setNegativeButton()
			.show();
	}
}
