/*
 * Inquiry screen that lists enter-inspection bills for a date range and an optional bill code,
 * with target and inspected quantities from the shop REST service. Opening a row shows a popup
 * with that bill's date and code, read-only, and a per-product list of target and inspected
 * quantities. The bill column title, the search field title and the popup field title all come
 * from getBoxnumTitleRes, so they always show the same label. State saving does nothing.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstInquiryForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * 입고검품 현황조회
 */
@LayoutById(R.layout.mst_def_shop_enter_inquiry)
public class Form_Def_Shop_Enter_Inquiry extends AbstInquiryForm {

    /**
     * One specific company code switches the label to box number; every other company sees the
     * bill code label.
     */
    protected int getBoxnumTitleRes() {
        return DefSetting.CD_COMPANY.equals("WIVIS")? R.string.common_no_box : R.string.form_def_shop_enter_inspection_cd_bill;
    }

    @Override
    protected void onListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                .addHeader(DefHeader.CD_BILL, getBoxnumTitleRes())
                .addHeader(DefHeader.QT_TARGET, R.string.form_def_shop_enter_inspection_qt_target)
                .addHeader(DefHeader.QTY, R.string.form_def_shop_enter_inspection_qty);
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        View root = super.getContentView(inflater);
        // mEtBill is created by the base view, so it can only be retitled after super returns.
        mEtBill.setTitle(getBoxnumTitleRes());
        return root;
    }

    @Override
    protected boolean onSearchList(UsListView listView, String dateFrom, String dateTo, String cdBill) throws IOException {
        // Rows are appended to listView; this method does not clear it first.
        Response<UsList<Bill<Info_QtyTarget>>> res = DefRest.DEF_USUNG_SHOP.enterInquiry_getBillList(dateFrom, dateTo, cdBill).execute();
        if (res.isSuccessful()) {
            for (Bill<Info_QtyTarget> data : res.body()) {
                // If a returned bill code is already listed, the search stops with an error. Rows
                // added earlier in the same loop are kept. For example, if bills B1 and B2 are
                // returned and B2 is already shown, B1 is added and the method returns false.
                if (listView.row(DefHeader.CD_BILL, data.CD_BILL) != null) {
                    UsToast.show(root, getString(R.string.msg_error_already_exist_bill, data.CD_BILL));
                    return false;
                }

                Row addRow = listView.newRow();
                addRow.cell(DefHeader.DT_BILL).setText(data.DT_BILL);
                addRow.cell(DefHeader.CD_BILL).setText(data.CD_BILL);
                // Target and inspected quantities come from the bill's INFO payload.
                addRow.cell(DefHeader.QT_TARGET).setIntText(data.INFO.QT_TARGET);
                addRow.cell(DefHeader.QTY).setIntText(data.INFO.QTY);
            }
        } else {
            // On an HTTP error the error body is shown and nothing is added.
            UsToast.showErrorBody(root, res);
            return false;
        }
        return true;
    }

    @Override
    protected void onAfterDetailPopup(Row masterRow, UsDlgListView dlg) {
        UsDateView dvDateBill = dlg.addView(UsDateView.class);
        dvDateBill.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
        dvDateBill.setTitle(R.string.form_def_shop_enter_inspection_dt_bill);
        // The popup fields only display the selected bill and cannot be edited.
        dvDateBill.setEnabled(false);
        dvDateBill.setDate(masterRow.cell(DefHeader.DT_BILL).getText());

        UsEditText etCdBill = dlg.addView(UsEditText.class);
        etCdBill.setTitle(getBoxnumTitleRes());
        etCdBill.setReadOnly(true);
        etCdBill.setText(masterRow.cell(DefHeader.CD_BILL).getText());
    }

    @Override
    protected void onDetailPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QT_TARGET, R.string.form_def_shop_enter_inspection_qt_target)
                .addHeader(DefHeader.QTY, R.string.form_def_shop_enter_inspection_qty);
    }

    @Override
    protected boolean onSearchDetail(UsListView dlgListView, Row masterRow) throws IOException {
        // The detail is keyed by the date and bill code text of the master row, as it is
        // displayed.
        Response<List<Ds_Product<Info_QtyTarget>>> res = DefRest.DEF_USUNG_SHOP.enterInquiry_getDetail(masterRow.cell(DefHeader.DT_BILL).getText(), masterRow.cell(DefHeader.CD_BILL).getText()).execute();
        if (res.isSuccessful()) {
            for (Ds_Product<Info_QtyTarget> data : res.body()) {
                Row row = dlgListView.newRow();
                row.cell(DefHeader.CD_PROD).setText(data.DS_PRODUCT);
                row.cell(DefHeader.QT_TARGET).setIntText(data.INFO.QT_TARGET);
                row.cell(DefHeader.QTY).setIntText(data.INFO.QTY);
            }
        } else {
            UsToast.showErrorBody(root, res);
            return false;
        }
        return true;
    }

    @Override
    protected void onSearchListSuccess(UsListView listView) {
        mEtBill.setText(""); // bill text clear
    }

    @Override
    protected boolean saveState(JsonObject savedData) {
        // Nothing is written to savedData, and restoreState ignores it.
        return false;
    }

    @Override
    protected void restoreState(JsonObject savedData) {

    }
}
