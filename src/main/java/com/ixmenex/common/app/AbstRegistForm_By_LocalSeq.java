/*
 * Registration screen whose bill is chosen from a popup list. The bill box is made read-only on
 * clear, scanned barcodes are ignored, and the box's button opens a dialog listing bills for one
 * chosen date. Picking a row, by long press or the positive button, passes the hidden CD_BILL code
 * and the DS_BILL text to confirmSearchBill. Start, clear, save and delete each end by calling
 * searchBill(null).
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

/**
 * 목록 팝업에서 LocalSeq 방식으로 표시된 전표를 선택하여 조회하는 등록 화면입니다.
 */
@Deprecated
public abstract  class AbstRegistForm_By_LocalSeq<PRODUCT_INFO> extends AbstRegistForm_By_BoxNum<PRODUCT_INFO> {

    @Override
    protected void onAfterViews(View contentView) {
        super.onAfterViews(contentView);
        // The callback passed to confirmClear puts oldDate back into the date view.
        mDvBill.setOnDateSelectedListener((type, oldDate, newDate) -> {
            confirmClear(null, v -> {
                mDvBill.setDate(oldDate);
            });
        });
        mEtBill.setOnButtonClickListener(btn -> UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsDateView dv;

            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                // The dialog gets a single-date view whose side button reloads the list.
                // onShowingDailog presses that button, so the list loads as soon as the dialog
                // appears.
                dv = dlg.addView(UsDateView.class);
                dv.setTitle(R.string.header_dt);
                dv.setTitleWeight(0.2f);
                dv.useSideButton(true);
                dv.setOnButtonClickListener(v1 -> {
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                        @Override
                        protected void onPreExecute() {
                            // The list is cleared before the request, so a null response leaves it
                            // empty instead of showing the previous date's rows.
                            listView.clear();
                        }

                        @Override
                        public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                            return getMasterList(dlg, dv, null).execute();
                        }

                        @Override
                        protected void onPostExecute(JsonArray response) {
                            if (response != null) {
                                // Each JSON element becomes one row. The QTY field fills the QT
                                // column, and onBillPopupDisplay can add further cells to each
                                // row.
                                for (JsonElement json : response) {
                                    Row row = listView.newRow();
                                    row.cell(DefHeader.DT_BILL).setText(json, "DT_BILL");
                                    row.cell(DefHeader.CD_BILL).setText(json, "CD_BILL");
                                    row.cell(DefHeader.DS_BILL).setText(json, "DS_BILL");
                                    row.cell(DefHeader.QT).setText(json, "QTY");
                                    onBillPopupDisplay(root, row, json);
                                }
                                listView.notifyDataSetChanged();
                            }
                        }
                    });
                });
                dv.setSelectionMode(UsDateView.SELECTION_MODE_SINGLE);
                listView.setAdapter(adapter -> {
                    // CD_BILL stays hidden but still holds the bill code that is read on
                    // selection. DS_BILL is shown under the box-number title, with the LocalSeq
                    // replace applied.
                    adapter
                            .addHeader(DefHeader.DT_BILL)
                            .addHeader(DefHeader.CD_BILL, Properties.build().setVisible(false))
                            .addHeader(DefHeader.DS_BILL, TextProperties.build().setTitleRes(R.string.common_no_box).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                            .addHeader(DefHeader.QT, getPopupQtInspRes())
                            .setOnRowLongClickListener(row -> {
                                // A long press closes the dialog first, then searches the bill and
                                // consumes the event.
                                dlg.dismiss();
                                confirmSearchBill(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.DS_BILL).getText());
                                return true;
                            })
                            .isSelectRow(true);
                    onBillPopupAdapterInitialize(root, adapter);
                });
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                Row selectedRow = listView.getSelectedRow();
                // With no selected row, the positive button only shows a toast.
                if (selectedRow == null) {
                    UsToast.show(root, R.string.msg_no_selected);
                    return;
                }

                confirmSearchBill(selectedRow.cell(DefHeader.CD_BILL).getText(), selectedRow.cell(DefHeader.DS_BILL).getText());
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
                // request data
                dv.performButtonClick();
            }
        }).setTitle(getString(getWorkNameRes()) + " " + getString(R.string.common_list))
                .show()
        );
    }

    @Override
    protected void onStartView() {
        // The screen opens by calling searchBill with null, and the clear, save and delete paths
        // below repeat that call.
        searchBill(null);
    }

    @Override
    protected void clear() {
        super.clear();
        // After the parent's clear, the bill box cannot be typed in, so the popup is the way to
        // choose a bill.
        mEtBill.setEditEnable(false);
    }

    @Override
    protected void onClearButtonClick() {
        super.onClearButtonClick();
        searchBill(null);
    }

    @Override
    protected void onSaveSuccess() {
        super.onSaveSuccess();
        searchBill(null);
    }

    @Override
    protected void onDeleteSuccess() {
        super.onDeleteSuccess();
        searchBill(null);
    }

    /**
     * @return 목록 팝업의 수량 헤더 타이틀, 재정의할 수 있습니다.
     */
    protected int getPopupQtInspRes() {
        // Subclasses can return another string resource for the popup's quantity column title.
        return R.string.header_qt_insp;
    }

    /**
     * Overridden to do nothing, so a scan never reaches the bill field or the parent's barcode
     * handling.
     */
    @Override
    public void onScannerBarcode(String barcode) {
        // ignore
    }

}
