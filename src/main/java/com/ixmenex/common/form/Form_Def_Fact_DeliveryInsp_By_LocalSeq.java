/*
 * Delivery-inspection form in which a bill is looked up by its local sequence within one date.
 * Both the single master lookup and the master list come from
 * DefStaticQueryService.FACT_DELIVERY_INSP. The single lookup uses the date shown in mDvBill, and
 * the list uses the date in the popup picker. Clearing, saving and deleting all end with
 * searchBill(null), so the form returns to a fresh bill search. State saving, state restore and
 * scanner input do nothing here.
 */
package com.ixmenex.common.form;

import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstForm_Def_Fact_DeliveryInsp;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.TextProperties;

import org.apache.commons.lang3.StringUtils;

public class Form_Def_Fact_DeliveryInsp_By_LocalSeq extends AbstForm_Def_Fact_DeliveryInsp<Info_Null> {

    @Override
    protected TextProperties.OnReplaceListener getDsBillReplaceListener() {
        // Shows only the last 8 characters of the local sequence. For example, "ABCD12345678"
        // shows as "12345678", and shorter values are shown unchanged.
        return localSeq -> StringUtils.right(localSeq, 8);
    }

    @Override
    protected void onAfterViews(View root) {
        super.onAfterViews(root);
        // The confirmation appears only while products are loaded. Accepting it clears the working
        // data and reloads bills; the other callback sets the view back to the old date.
        mDvBill.setOnDateSelectedListener((type, oldDate, newDate) ->
                DefStaticDlg.confirm(this.root, getString(R.string.msg_working_data_exist_confirm_search, newDate), () -> mProductList.size() != 0, (context, v) -> {
                    clear();
                    clearTarget();
                    onClearButtonClick();
                }, context -> mDvBill.setDate(oldDate)));
        // Loads bills as soon as the views exist.
        searchBill(null);
    }

    @Override
    protected void onPopupMasterList(UsDateView datePicker) {
        // Limits the popup to one date, because getMasterList reads a single date text from the
        // picker.
        datePicker.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
    }

    @Override
    protected SelectExecuter.RetObject getMaster(String localSeq) {
        // The query is keyed by both the current date of mDvBill and localSeq, so the same
        // sequence on another date gives a different master.
        return DefStaticQueryService.FACT_DELIVERY_INSP.getLocalSeqMaster(mDvBill.getDateText(), localSeq);
    }

    @Override
    protected SelectExecuter.RetArray getMasterList(UsDateView datePicker) {
        return DefStaticQueryService.FACT_DELIVERY_INSP.getLocalSeqMasterList(datePicker.getDateText());
    }

    @Override
    protected void onClearButtonClick() {
        searchBill(null);
    }

    @Override
    protected void onSaveSuccess() {
        clear();
        searchBill(null);
    }

    @Override
    protected void onDeleteSuccess() {
        clear();
        searchBill(null);
    }

    @Override
    protected void restoreState(JsonObject savedData) {

    }

    @Override
    protected boolean saveState(JsonObject savedData) {
        // Nothing is written to savedData, and restoreState ignores it.
        return false;
    }

    @Override
    public void onScannerBarcode(String barcodeNumber) {

    }
}
