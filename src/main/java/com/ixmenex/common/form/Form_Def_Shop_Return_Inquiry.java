/*
 * A screen that lists return request bills for a date range, filtered by bill code, warehouse and
 * a check state, and shows each bill's product quantities in a detail popup. When the views are
 * ready, a background task loads the return work types and the warehouse list. The work types feed
 * getTypeDisplay, which turns type codes into labels in both the list and the popup. onSearchList
 * fills one row per bill from the REST response, and onSearchListSuccess writes the row count into
 * the total box. The popup's header fields come from the chosen row, and its product rows come
 * from a second REST call keyed by that row's date and bill code.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstInquiryForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_QtyFix;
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

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/***
 * 반품의뢰서 조회
 */
@LayoutById(R.layout.mst_def_shop_return_inquiry)
public class Form_Def_Shop_Return_Inquiry extends AbstInquiryForm {

    /**
     * Index 0 is an "all" entry whose code is null; the entries after it are warehouses. The
     * selected code is sent as the customer filter of the bill search.
     */
    @ViewById(R.id.spn_customer) UsSpinner mSpnCustomer;
    /**
     * The checked button becomes the check filter: rb_check_all sends null, rb_check_y sends "Y",
     * and any other button sends "N".
     */
    @ViewById(R.id.rg_check) UsRadioGroup mRgCheck;
    @ViewById(R.id.et_total_box) UsEditText mEtTotalBox;

    /**
     * Stays empty until the background task in onAfterViews finishes, so getTypeDisplay shows raw
     * codes until then.
     */
    UsList<WorkType> mWorkTypeList = new UsList<>();

    /**
     * Clears the bill code and total so values from the previous filter are not left showing. The
     * check radio group also calls this hook.
     */
    @Override
    protected void onCustomerDepartChanged() {
        super.onCustomerDepartChanged();
        mEtBill.setText("");
        mEtTotalBox.setText("");
    }

    /**
     * Does a linear search by code and falls back to the code itself when nothing matches. For
     * example, an unknown code "R9" is shown as "R9".
     */
    private String getTypeDisplay(String typeCode) {
        WorkType workType = mWorkTypeList.get(type -> type.getCode().equals(typeCode));
        return workType != null ? workType.getDisplay() : typeCode;
    }

    @Override
    protected void onAfterViews(View root) {
        // A change of check state is handled like a change of customer or department, so it also
        // clears the bill and total fields.
        mRgCheck.setOnCheckedChangeListener((group, checkedId) -> onCustomerDepartChanged());

        UsAsync.execute(this.root, new UsAsync.OnExecuteCallback<Boolean>() {
            JsonArray workTypeJa;
            JsonArray warehouseJa;

            @Override
            public Boolean doInBackground() {
                // Loads the work types registered under the return-registration key, so this
                // screen labels return types the same way registration does.
                workTypeJa = DefStaticQueryService.CMN.getWorkTypeList("SHOP_RETURN_REGIST").execute();
                warehouseJa = CustomerType.WAREHOUSE.search(null);
                // Always returns true, so the check in onPostExecute passes whenever this method
                // finishes normally.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Work types are added before the result check, on the callback that runs after
                // the background step.
                for (JsonElement je : workTypeJa) {
                    mWorkTypeList.add(new WorkType(je));
                }

                // The "all" entry goes first, so the default selection at index 0 below sends a
                // null customer code.
                mSpnCustomer.add(new CDS(null, getString(R.string.common_all)));

                if (aBoolean != null && aBoolean) {
                    for (JsonElement je : warehouseJa) {
                        String code = DefRest.getString(je, CustomerType.WAREHOUSE.mCdColumnName);
                        // Each label is "name : code". For example, a warehouse named Main with
                        // code W01 is shown as "Main : W01".
                        String display = DefRest.getString(je, CustomerType.WAREHOUSE.mDsColumnName) + " : " + code;
                        mSpnCustomer.add(new CDS(code, display));
                    }
                }

                mSpnCustomer.set(0);
            }
        });
    }

    @Override
    protected void onListAdapterInitialize(Context context, UsListAdapter listAdapter) {
        // The TP column stores raw codes and shows labels through getTypeDisplay. DS_REMARK is
        // hidden but still filled, so the detail popup can read the remark from the row.
        listAdapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_return_regist_dt_bill)
                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_return_regist_cd_bill)
                .addHeader(DefHeader.QTY, R.string.form_def_shop_return_regist_qty)
                .addHeader(DefHeader.QT_FIX, Properties.build().setWidth(70))
                .addHeader(DefHeader.TP, TextProperties.build(R.string.common_tp_return, 70).setReplace(code -> getTypeDisplay(code)))
                .addHeader(DefHeader.DS_REMARK, Properties.build().setVisible(false));
    }

    @Override
    protected boolean onSearchList(UsListView listView, String fromDate, String toDate, String cdBill) throws IOException {
        // The arguments are the date range, the bill code, the selected warehouse code and the
        // check filter, in that order.
        Response<List<Bill<Info_QtyFix>>> response =
                DefRest.DEF_USUNG_SHOP.returnInquiry_getBillList(fromDate, toDate, cdBill,
                        mSpnCustomer.getSelectedBy(CDS.Type.CODE),
                        mRgCheck.getCheckedId() == R.id.rb_check_all ? null
                            : mRgCheck.getCheckedId() == R.id.rb_check_y ? "Y"
                            : "N"
                        ).execute();

        if (response.isSuccessful()) {
            for (Bill<Info_QtyFix> bill : response.body()) {
                // A bill code that is already in the list stops the whole search with a toast and
                // returns false. Rows created before that point are not removed here.
                if (listView.row(DefHeader.CD_BILL, bill.CD_BILL) != null) {
                    UsToast.show(root, getString(R.string.msg_error_already_exist_bill, bill.CD_BILL));
                    return false;
                }

                Row row = listView.newRow();

                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.QT_FIX).setIntText(bill.INFO.QT_FIX);
                // Stores the raw type code; the column's replace listener shows the label.
                row.cell(DefHeader.TP).setText(bill.TP_BILL);
                // TEMP0 carries the remark into the hidden DS_REMARK column.
                row.cell(DefHeader.DS_REMARK).setText(bill.TEMP0);
            }
            return true;
        } else {
            UsToast.showErrorBody(root, response);
            return false;
        }
    }

    @Override
    protected void onSearchListSuccess(UsListView listView) {
        // The total is the number of bill rows. For example, 12 bills found sets the box to "12".
        mEtTotalBox.setText(listView.getCount() + "");
    }

    @Override
    protected void onAfterDetailPopup(Row row, UsDlgListView dialog) {
        // Shows the bill date as a single, disabled date, so the popup is read-only.
        UsDateView dateView = dialog.addView(UsDateView.class);
        dateView.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
        dateView.setTitle(R.string.form_def_shop_return_regist_dt_bill);
        dateView.setEnabled(false);
        dateView.setDate(row.cell(DefHeader.DT_BILL).getText());

        UsEditText typeView = dialog.addView(UsEditText.class);
        typeView.setTitle(R.string.common_tp_return);
        typeView.setReadOnly(true);
        // getTypeDisplay returns unmatched input unchanged, so this works whether the cell text is
        // a code or a label.
        typeView.setText(getTypeDisplay(row.cell(DefHeader.TP).getText()));

        UsEditText billView = dialog.addView(UsEditText.class);
        billView.setTitle(R.string.form_def_shop_return_regist_cd_bill);
        billView.setReadOnly(true);
        billView.setText(row.cell(DefHeader.CD_BILL).getText());

        UsEditText remarkView = dialog.addView(UsEditText.class);
        remarkView.setTitle(R.string.header_ds_remark);
        remarkView.setReadOnly(true);
        // Reads the remark from the hidden column filled during the list search.
        remarkView.setText(row.cell(DefHeader.DS_REMARK).getText());
    }

    @Override
    protected void onDetailPopupAdapterInitialize(Context context, UsListAdapter listAdapter) {
        listAdapter.addHeader(DefHeader.Index)
                .addHeader(DefHeader.CD_PROD)
                .addHeader(DefHeader.QTY, R.string.form_def_shop_return_regist_qty)
                .addHeader(DefHeader.QT_FIX);
    }

    @Override
    protected boolean onSearchDetail(UsListView listView, Row row) throws IOException {
        // Looks up the products using the selected row's bill date and bill code.
        Response<List<Ds_Product<Info_QtyFix>>> response =
                DefRest.DEF_USUNG_SHOP.returnInquiry_getDetail(row.cell(DefHeader.DT_BILL).getText(),
                        row.cell(DefHeader.CD_BILL).getText()).execute();

        if (response.isSuccessful()) {
            for (Ds_Product<Info_QtyFix> product : response.body()) {
                Row addRow = listView.newRow();

                // The product description goes into the CD_PROD column.
                addRow.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                addRow.cell(DefHeader.QTY).setIntText(product.INFO.QTY);
                addRow.cell(DefHeader.QT_FIX).setIntText(product.INFO.QT_FIX);
            }
            return true;
        } else {
            UsToast.showErrorBody(root, response);
            return false;
        }
    }

    /**
     * Returns false and saves nothing; restoreState is empty to match.
     */
    @Override
    protected boolean saveState(JsonObject jo) {
        return false;
    }

    @Override
    protected void restoreState(JsonObject jo) {

    }
}
