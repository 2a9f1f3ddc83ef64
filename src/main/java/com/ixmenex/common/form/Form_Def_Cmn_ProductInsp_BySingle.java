/*
 * Looks up the history of one tag or barcode through a REST call and shows the UID, product,
 * remark and history rows. The scanner runs in single, non-continuous mode that does not filter to
 * new tags. Barcode and RFID reads both go to searchRfiduidHistory. It clears the screen before
 * the request, fetches on a background thread and fills the fields and list afterwards.
 */
package com.ixmenex.common.form;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_RfidHistory;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

@Page(titleRes = R.string.common_insp_single)
@LayoutById(R.layout.form_def_cmn_product_insp_by_single)
public class Form_Def_Cmn_ProductInsp_BySingle extends AbstPageFragment<Form_Def_Cmn_ProductInsp>{

	@ViewById(R.id.et_rfid_code)
	protected UsEditText mEtRfidCode;
	@ViewById(R.id.et_product)
	protected UsEditText mEtProduct;
	@ViewById(R.id.et_message)
	protected UsEditText mEtMessage;
	@ViewById(R.id.us_listView)
	protected UsListView mListView;

	@Override
	public boolean onInitializeScanner(boolean isOnPause) {
		// One read per trigger, with repeated tags allowed, so the same tag can be looked up
		// again.
		ScannerHelper.SetContinousReading(false);
		ScannerHelper.SetOnlyNewTag(false);
		return true;
	}

	@Override
	public AbstScanner.Filter usingFilter() {
		return ProjectManager.onScannerSettingListener().getDefaultFilter();
	}

	@Override
	protected void onAfterViews() {
		mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.TEMP0)
				.addHeader(DefHeader.TEMP0, R.string.form_def_cmn_rfiduid_history_inquiry_ds_history, 70)
				.addHeader(DefHeader.DT_BILL, R.string.form_def_cmn_rfiduid_history_inquiry_dt_bill)
				.addHeader(DefHeader.CD_BILL, R.string.form_def_cmn_rfiduid_history_inquiry_cd_bill, 140)
				.addHeader(DefHeader.DS_CUSTOMER, R.string.form_def_cmn_rfiduid_history_inquiry_ds_customer)
				.addHeader(DefHeader.TEMP9, R.string.form_def_cmn_rfiduid_history_inquiry_dm_regist, 160));
	}

	@Override
	public void onInitRootFragment() {
		mRootFrag.setBottomButton(R.string.btn_clear, v -> clear());
		mRootFrag.setBottomButton(R.string.btn_close, v -> root.replaceInitFragment());
	}

	@Override
	protected void clear() {
		mEtRfidCode.setText("");
		mEtProduct.setText("");
		mEtMessage.setText("");
		mListView.clear();
	}

	@Override
	public void onReadBarcode(String barcode) {
		searchRfiduidHistory(barcode);
	}

	@Override
	public boolean onReadRfid(String rfid) {
		searchRfiduidHistory(rfid);
		// The lookup is asynchronous, so false is returned whatever the later result is.
		return false;
	}

	protected void searchRfiduidHistory(String rfid) {
		UsAsync.execute(root, new UsAsync.OnExecuteCallback<Uid<Info_Remark<List<Info_RfidHistory>>>>() {
			@Override
			protected void onPreExecute() {
				// Clearing before the request means a failed lookup leaves empty fields rather
				// than the previous tag's data.
				clear();
			}

			@Override
			public Uid<Info_Remark<List<Info_RfidHistory>>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				Response<Uid<Info_Remark<List<Info_RfidHistory>>>> response = DefRest.RFIDUID.getHistory(rfid).execute();
				if(response.isSuccessful()) {
					return response.body();
				} else {
					// On an HTTP error the error body is shown and null is returned; onPostExecute
					// then plays the fail sound and leaves the fields cleared.
					UsToast.showErrorBody(root, response);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Uid<Info_Remark<List<Info_RfidHistory>>> body) {
				ScannerHelper.playSound(body != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
				if(body != null) {
					// The UID is shown in short form, and the product is derived by converting the
					// same UID as an RFID type.
					mEtRfidCode.setText(OnRfidUidReplaceListener.replaceShortUid(body.CD_UID));
					mEtProduct.setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_DEGREE_CODE, Product.convert(Product.Type.RFID, body.CD_UID)));
					mEtMessage.setText(body.INFO.DS_REMARK);
					// Each history entry adds one row, in the order the server returns them.
					for(Info_RfidHistory history : body.INFO.INFO) {
						Row row = mListView.newRow();
						row.cell(DefHeader.TEMP0).setText(history.DS_HISTORY);
						row.cell(DefHeader.DT_BILL).setText(history.DT_BILL);
						row.cell(DefHeader.CD_BILL).setText(history.CD_BILL);
						row.cell(DefHeader.DS_CUSTOMER).setText(history.DS_CUSTOMER);
						row.cell(DefHeader.TEMP9).setText(history.DM_REGISTER);
					}
					// The list is refreshed once, after all rows are added.
					mListView.notifyDataSetChanged();
				}
			}
		});
	}
}
