/*
 * Drives a screen that lists stock bills and transmits them. A radio group switches between
 * untransmitted bills read from local storage through StaticQueryService.WMS_TRANS and transmitted
 * bills fetched from the server through Rest.USUNG, and each choice has its own list adapter keyed
 * by the radio button id. A search runs the chosen query in a UsAsync callback and fills rows
 * through changeListView. The submenu buttons delete the selected bills, remove closed transmitted
 * bills from local storage, transmit selected local bills, or close the screen. Each action asks
 * for confirmation first, then works on the checked rows and records the transmission state
 * locally with updateTrans.
 */
package com.ixmenex.ncat.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsImageButton;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.webservice.Model.Model_StockBill;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Response;

/**
 * getCollection exposes the list rows for the ConfirmCloseable contract.
 */
public class Form_Wms_Trans extends AbstSubMenuFragment implements ConfirmCloseable {

    UsEditText mEtRemark;
    UsRadioGroup mRgTypeTrans;
    UsDateView mDtWork;
    UsImageButton mBtnsearch;
    UsListView mListView;
    /**
     * Kept as a field so the radio group listener can show this button only while transmitted
     * bills are listed.
     */
    Button mBtnLocalDelete;

    @Override
    public View getContentView(LayoutInflater inflater) {
        // In the transmitted view, one closed row (YN_CLOSE true) among the checked rows blocks
        // the whole deletion. Example: with three checked rows where the second is closed, the
        // loop stops at the second row, paints it as an error, shows a toast, and delete is never
        // called.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_delete_selection,
                v -> UsDlgSimple.build(root, () -> {
                    // The checked rows are read inside the confirm callback, so they reflect the
                    // selection at the moment the user confirms.
                    RowList checkedRow = mListView.getCheckedRow();
                    // -1 means no blocking row was found.
                    int msgId = -1;
                    if (mRgTypeTrans.getCheckedId() == R.id.rb_trans_y) {
                        for (Row row : checkedRow) {
                            if (row.cell(Header.YN_CLOSE).getAsBool() == true) {
                                msgId = R.string.msg_included_close;
                                row.setErrorBackgroundColor();
                                break;
                            }
                        }
                    }
                    if (msgId != -1) {
                        mListView.notifyDataSetChanged();
                        UsToast.show(root, msgId);
                    } else
                        delete(checkedRow);
                }).setMsg(R.string.msg_confim_delete).setNegativeButton().show());

        // Local delete applies the reverse rule: every checked row must be closed. The first row
        // with YN_CLOSE false stops the deletion and is highlighted, so only closed transmitted
        // bills are ever removed from local storage.
        mBtnLocalDelete = setBtnTitle(R.id.submenu_btn2, R.string.btn_local_delete,
                v -> {
                    UsDlgSimple.build(root, () -> {
                        RowList checkedRow = mListView.getCheckedRow();
                        int msgId = -1;
                        for (Row row : checkedRow) {
                            if (row.cell(Header.YN_CLOSE).getAsBool() == false) {
                                msgId = R.string.msg_included_not_close;
                                row.setErrorBackgroundColor();
                                break;
                            }
                        }
                        if (msgId != -1) {
                            mListView.notifyDataSetChanged();
                            UsToast.show(root, msgId);
                        } else
                            deleteLocal(checkedRow);
                    }).setMsg(R.string.msg_confirm_delete_close_local_data).setNegativeButton().show();
                });

        setBtnTitle(R.id.submenu_btn3, R.string.btn_trans_selection,
                v -> {
                    List<Row> list;
                    // The selection is captured before the dialog opens. An empty selection shows
                    // a toast and opens no dialog.
                    if ((list = mListView.getCheckedRow()).size() == 0)
                        UsToast.show(root, R.string.msg_no_selected);
                    else
                        UsDlgSimple.build(root, () -> trans(list)).setMsg(R.string.msg_confirm_trans).setNegativeButton().show();
                });

        // After confirmation the host returns to its initial fragment.
        setBtnTitle(R.id.submenu_btn4, R.string.btn_close,
                v ->
                        UsDlgSimple.build(root, () -> root.replaceInitFragment())
                        .setMsg(R.string.msg_close_yn).setNegativeButton().show());
        View      view = inflater.inflate(R.layout.form_wms_trans, null, false);

        mEtRemark = view.findViewById(R.id.et_remark);
        mRgTypeTrans = view.findViewById(R.id.rbg_typeTrans);
        mDtWork = view.findViewById(R.id.dt_work);
        mBtnsearch = view.findViewById(R.id.btn_search);
        mBtnsearch.setOnClickListener(this);
        mListView = view.findViewById(R.id.listView);

        mBtnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // yn_trans is stored when the search starts, so doInBackground and onPostExecute
                // branch on the same radio choice.
                UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
                    // Holds the server reply; it is set only when transmitted bills are searched.
                    Response<List<Bill<Integer>>> bills;
                    // Holds the local master rows; it is set only when untransmitted bills are
                    // searched.
                    JsonArray localBills;
                    boolean yn_trans;

                    @Override
                    public void onPreExecute() {
                        mListView.clear();
                        yn_trans = mRgTypeTrans.getCheckedId() == R.id.rb_trans_y;
                    }

                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // Each search fills only one of localBills and bills; the other stays null.
                        if(!yn_trans)
                            localBills = StaticQueryService.WMS_TRANS.getListMST(mDtWork.getFromDateText(), mDtWork.getToDateText(), "N", mEtRemark.getText()).execute();
                        else
                            bills = Rest.USUNG.wmsStock_lists(mDtWork.getFromDateText(), mDtWork.getToDateText()).execute();
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        int messageId = -1;
                        // A null result shows no message, so execution falls through to
                        // changeListView.
                        if(result == null)
                            ;
                        else if(yn_trans){
                            // A failed server reply shows its error body as a toast. messageId
                            // stays -1, so changeListView still runs, but it receives a null
                            // server list and adds no rows.
                            if(bills.isSuccessful()){
                                if(bills.body().size() == 0)
                                    messageId = R.string.msg_not_exist_data;
                            }else {
                                try {
                                    UsToast.show(root, bills.errorBody().string());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            if(localBills != null && localBills.size() == 0)
                                messageId = R.string.msg_not_exist_data;
                        }

                        // The server list is passed only when the reply succeeded; otherwise null
                        // is passed.
                        if(messageId != -1)
                            UsToast.show(root, messageId);
                        else
                            changeListView(yn_trans, localBills, bills != null && bills.isSuccessful() ? bills.body() : null);
                    }

                });
            }
        });

        // Switching the radio swaps the list adapter to the one registered under the checked id.
        // The local-delete button is shown only for transmitted bills.
        mRgTypeTrans.setOnCheckedChangeListener((group, checkedId) -> {
            mListView.changeAdapter(checkedId);
            switch (checkedId) {
                case R.id.rb_trans_n:
                    mBtnLocalDelete.setVisibility(View.GONE);
                    break;
                case R.id.rb_trans_y:
                    mBtnLocalDelete.setVisibility(View.VISIBLE);
                    break;
            }
        });

        // Runs the listener once for the initial selection, so the button visibility matches the
        // starting radio state.
        mRgTypeTrans.performCurrentCheckedChange();


        // Untransmitted view: checkbox, date, bill code, quantity, remark and transmit flag, with
        // a footer.
        mListView.setAdapter(R.id.rb_trans_n, new UsListView.OnAdapterInitialize<JsonElement>() {
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.CHECK).addHeader(Header.DT).addHeader(Header.CD_BILL).addHeader(Header.QT).addHeader(Header.DS_REMARK).addHeader(Header.YN_TRANS).isHaveFooter(true);
            }
        });
        mListView.addAdapter(R.id.rb_trans_y, new UsListView.OnAdapterInitialize() {
            @Override public void onInitialize(UsListAdapter adapter) {
                // Adds CD_WORKBILL with its own Properties, width 120 and the common bill-number
                // title, plus YN_CLOSE.
                adapter.addHeader(Header.CHECK).addHeader(Header.DT).addHeader(Header.CD_BILL).addHeader(Header.CD_WORKBILL, Properties.build().setWidth(120).setTitleRes(R.string.common_no_bill)).addHeader(Header.QT).addHeader(Header.DS_REMARK).addHeader(Header.YN_TRANS).addHeader(Header.YN_CLOSE).isHaveFooter(true);
            }
        });

        return view;
    }

    /**
     * Deletes each row's bill from local storage by its date and bill code, one call per row. The
     * rows leave the list only after every delete has run.
     */
    private void deleteLocal(List<Row> rows){
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
            @Override
            protected void onPreExecute() {
                // Clears earlier error highlighting on all rows before the new attempt.
                for(Row row : mListView.rows())row.setNormalBackgroundColor();
                mListView.notifyDataSetChanged();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                for(Row row : rows) {
                    String DT_WORK = row.cell(Header.DT).getText();
                    String CD_BILL = row.cell(Header.CD_BILL).getText();
                    StaticQueryService.WMS_TRANS.delete(DT_WORK, CD_BILL).execute();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Rows are removed only when result is non-null and true.
                if(result != null && result){
                    for(Row row : rows)
                        mListView.removeRow(row);
                    mListView.notifyDataSetChanged();
                    UsToast.show(root, R.string.msg_deleted);
                }
            }

        });
    }

    /**
     * Deletes the selected bills according to the active view. In the untransmitted view, each
     * bill is deleted locally one at a time. In the transmitted view, all bills are collected and
     * sent in a single wmsStock_deleteBillList call. After the rows are removed, each bill is
     * marked untransmitted locally with updateTrans("N", ...).
     */
    private void delete(List<Row> rows){
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
            // Filled in doInBackground and read again in onPostExecute for the local updates.
            List<Model_StockBill> bills = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                for(Row row : mListView.rows())row.setNormalBackgroundColor();
                mListView.notifyDataSetChanged();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // An empty selection returns false, so onPostExecute removes nothing.
                if(rows.size() == 0) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return false;
                }
                for (Row row : rows) {
                    String DT_WORK = row.cell(Header.DT).getText();
                    String CD_BILL = row.cell(Header.CD_BILL).getText();

                    // The radio state is read for each row, so the branch follows whichever view
                    // is active when the task runs.
                    if(mRgTypeTrans.getCheckedId() == R.id.rb_trans_n)
                        StaticQueryService.WMS_TRANS.delete(DT_WORK, CD_BILL).execute();
                    else{
                        // The server-side delete also needs the work bill number, which only the
                        // transmitted view's column holds.
                        String CD_WORKBILL = row.cell(Header.CD_WORKBILL).getText();
                        bills.add(new Model_StockBill(DT_WORK, CD_WORKBILL, CD_BILL));
                    }
                }
                if(mRgTypeTrans.getCheckedId() == R.id.rb_trans_y)
                    Rest.USUNG.wmsStock_deleteBillList(bills).execute();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result != null && result){
                    for(Row row : rows)
                        mListView.removeRow(row);
                    mListView.notifyDataSetChanged();
                    UsToast.show(root, R.string.msg_deleted);

                    // Local flags are reset only after a successful server delete, from the same
                    // Model_StockBill objects that were sent.
                    if(mRgTypeTrans.getCheckedId() == R.id.rb_trans_y){
                        for(Model_StockBill bill : bills){
                            StaticQueryService.WMS_TRANS.updateTrans("N",bill.DT_BILL, bill.DS_REMARK).execute();
                        }
                    }
                }
            }

        });
    }


    /**
     * Appends one row per bill and does not clear the list, because the search's onPreExecute
     * already cleared it. Transmitted rows map DS_BILL into CD_WORKBILL, INFO into QT and TP_BILL
     * into YN_CLOSE; they always get YN_TRANS "Y" and an empty remark. Local rows copy DT_WORK,
     * CD_BILL, QT_TOTAL, DS_REMARK and YN_TRANS from the JSON fields of the same names.
     */
    private void changeListView(boolean yn_trans, JsonArray localBills, List<Bill<Integer>> bills) {
        if (yn_trans) {
            if(bills != null) for (Bill<Integer> bill : bills) {
                Row row = mListView.newRow();
                row.cell(Header.DT).setText(bill.DT_BILL);
                row.cell(Header.CD_BILL).setText(bill.CD_BILL);
                row.cell(Header.CD_WORKBILL).setText(bill.DS_BILL);
                row.cell(Header.QT).setIntText(bill.INFO);
                row.cell(Header.DS_REMARK).setText("");
                row.cell(Header.YN_TRANS).setText("Y");
                row.cell(Header.YN_CLOSE).setText(bill.TP_BILL);
            }
        } else {
            if(localBills != null)for (JsonElement elem : localBills) {
                Row row = mListView.newRow();
                row.cell(Header.DT).setText(Rest.getString(elem, "DT_WORK"));
                row.cell(Header.CD_BILL).setText(Rest.getString(elem, "CD_BILL"));
                row.cell(Header.QT).setText(Rest.getString(elem, "QT_TOTAL"));
                row.cell(Header.DS_REMARK).setText(Rest.getString(elem, "DS_REMARK"));
                row.cell(Header.YN_TRANS).setText(Rest.getString(elem, "YN_TRANS"));
            }
        }
        // The view is notified once, after all rows have been added.
        mListView.notifyDataSetChanged();
    }

    /**
     * Sends the selected local bills to the server in one wmsStock_trans call. Each bill carries
     * its remark and the detail lines read from getListDET. For each bill in a successful reply,
     * the matching row is marked transmitted, its checkbox is unchecked and disabled, and the
     * transmission date is stored locally.
     */
    private void trans(List<Row> selectedRows) {
        if (selectedRows.size() == 0)
            UsToast.show(root, R.string.msg_no_selected);
        else {
            for (Row row : selectedRows) {
                // One already-transmitted row cancels the whole batch. Example: with rows A
                // (YN_TRANS "N") and B ("Y") selected, the loop returns at B and nothing is sent.
                if (row.cell(Header.YN_TRANS).getText().equals("Y")) {
                    UsToast.show(root, R.string.msg_trans_already);
                    return;
                }
            }
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    List<Model_StockBill<Info_TransProducts<Scs<Info_Qty>>>> bills = new ArrayList<>();
                    for (Row row : selectedRows) {
                        String DT_BILL = row.cell(Header.DT).getText();
                        String CD_BILL = row.cell(Header.CD_BILL).getText();
                        String DS_REMARK = row.cell(Header.DS_REMARK).getText();
                        Model_StockBill<Info_TransProducts<Scs<Info_Qty>>> bill = new Model_StockBill<>(new Info_TransProducts());
                        bill.DT_BILL = DT_BILL;
                        bill.CD_BILL = CD_BILL;
                        bill.INFO.DS_REMARK = DS_REMARK;
                        // Each bill is sent with YN_APPLY false.
                        bill.INFO.YN_APPLY = false;

                        JsonArray arr = StaticQueryService.WMS_TRANS.getListDET(DT_BILL, CD_BILL).execute();
                        for (JsonElement elem : arr) {
                            Scs<Info_Qty> p = new Scs<>(new Info_Qty());
                            p.CD_STYLE = Rest.getString(elem, "CD_STYLE");
                            p.CD_COLOR = Rest.getString(elem, "CD_COLOR");
                            p.CD_SIZE = Rest.getString(elem, "CD_SIZE");
                            // The detail quantity comes from QT_REAL. A non-numeric value makes
                            // Integer.parseInt throw NumberFormatException.
                            p.INFO.QTY = Integer.parseInt(Rest.getString(elem, "QT_REAL"));
                            bill.INFO.PRODUCTS.add(p);
                        }
                        bills.add(bill);
                    }
                    Response<List<Model_StockBill<Info_Apply>>> response = Rest.USUNG.wmsStock_trans(bills).execute();

                    if (response.isSuccessful()) {
                        for (Model_StockBill bill : response.body()) {
                            // Reply bills are matched back to list rows on the pair of date and
                            // bill code.
                            Row row = mListView.row(r -> bill.DT_BILL.equals(r.cell(Header.DT).getText())
                                    && bill.CD_BILL.equals(r.cell(Header.CD_BILL).getText()));
                            row.setSuccessBackgroundColor();
                            // The checkbox state is kept as the cell text "T" or "F". Setting "F"
                            // and disabling the cell stops the row from being selected again.
                            row.cell(Header.CHECK).setText("F");
                            row.cell(Header.CHECK).getProperties().setEnable(false);
                            row.cell(Header.YN_TRANS).setText("Y");
                            // The local record is keyed by date and bill code and receives the
                            // DT_TRANS returned by the server.
                            StaticQueryService.WMS_TRANS.updateTrans("Y", bill.DT_TRANS, bill.DT_BILL, bill.CD_BILL).execute();
                        }
                        UsDlgSimple.build(root).setMsg(R.string.msg_trans_success).show();
                        return true;
                    } else {
                        UsDlgSimple.build(root).setMsg(response.errorBody().string()).show();

                        // On failure, every still-checked row ("T") is painted as an error.
                        for (Row row : mListView.rows())
                            if (row.cell(Header.CHECK).getText().equals("T"))
                                row.setErrorBackgroundColor();

                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The list is refreshed only after a successful transmission, which shows the
                    // row colour and checkbox changes.
                    if (result != null && result)
                        mListView.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onCustomerDepartChanged() {

    }

    /**
     * Returns the live list rows.
     */
    @Override
    public Collection getCollection() {
        return mListView.rows();
    }
}
