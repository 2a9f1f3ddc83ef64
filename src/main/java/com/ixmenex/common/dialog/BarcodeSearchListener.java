/*
 * Builds the content of a product search dialog with two modes, chosen by whether a search string
 * was given. With none, the input takes a style and StyleSearchCallback lists that style's
 * barcodes. With one, the input takes a barcode and BarcodeSearchCallback looks it up. Both
 * callbacks fill the list through setProducts, and a pick reaches the caller as (object, null), or
 * as (null, array) in multi-select mode. onLayoutInflated must run before onShowingDailog, which
 * reuses etInput to start a preset search.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

class BarcodeSearchListener implements UsDlgListView.OnLayoutInflateListener {
    final boolean multiSelect;
    final Action.P2<JsonObject, JsonArray> listener;
    final String search;
    final Context context;
    final Product.Field field;
    /**
     * Assigned in onLayoutInflated and null before it; onShowingDailog and both callbacks depend
     * on it being set.
     */
    UsEditText etInput;

    BarcodeSearchListener(boolean multiSelect, Action.P2<JsonObject, JsonArray> listener, String search, Context context, Product.Field field) {
        this.multiSelect = multiSelect;
        this.listener = listener;
        this.search = search;
        this.context = context;
        this.field = field;
    }


    @Override
    public void onLayoutInflated(UsDlgListView dlg, UsListView listView){
        listView.setAdapter(adapter->{
            // Multi-select adds a check column and picks only through the positive button. Single
            // mode also lets a long press pick a row and close the dialog at once.
            if(multiSelect){
                adapter.addHeader(DefHeader.Check);
            } else {
                adapter.setOnRowLongClickListener(row->{
                    dlg.dismiss();

                    // Row tags are the JsonObjects stored by setProducts, so the cast matches what
                    // that method puts in.
                    listener.apply((JsonObject) row.getTag(), null);

                    return true;
                }).isSelectRow(true);
            }
            adapter.addHeader(DefHeader.CD_PROD)
                    .addHeader(DefHeader.DS_STYLE)
                    .addHeader(DefHeader.DS_BARCODE);
        });

        etInput = dlg.addView(UsEditText.class);
        etInput.useSideButton(true);
        // Title and prefill follow the mode: style mode starts empty, and barcode mode starts with
        // the given search text.
        etInput.setTitle(search == null ? R.string.common_style : R.string.common_product_barcode);
        etInput.setText(search == null ? "" : search);
        etInput.setOnKeyEnterDownListener((v)-> etInput.performButtonClick());
        etInput.setAllCaps(true);
        // Without a preset search the input is a style (5+ chars), otherwise a barcode (8+ chars)
        etInput.setOnButtonClickListener(v->{
            // Null or empty text becomes "", so the length checks below never see null.
            String keyword = StringUtils.isEmpty(etInput.getText()) ? "" : etInput.getText();
            if(keyword.length() >= 5 && search == null) {
                // Old rows are cleared before the query so results of an earlier search do not mix
                // in.
                listView.clear();
                UsAsync.execute(etInput.getContext(), new StyleSearchCallback(this, keyword, context, listView));
            } else if(keyword.length() < 5 && search == null){
                UsToast.show(context, R.string.msg_default_input_upper_length, 5);
            } else if(keyword.length() < 8){
                UsToast.show(context, R.string.msg_default_input_upper_length, 8);
            } else {
                listView.clear();
                UsAsync.execute(etInput.getContext(), new BarcodeSearchCallback(this, keyword, context, dlg, listener, listView));
            }
        });
    }

    final void setProducts(JsonArray jsonArray, UsListView listView){
        for(JsonElement je : jsonArray){
            Row row = listView.newRow();
            row.setTag(je.getAsJsonObject());
            // The product code column is formatted by the project's scanner settings for the given
            // field, not taken raw from the JSON.
            row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, new Product(je)));

            JsonObject jo = je.getAsJsonObject();
            // DS_STYLE stays blank when its JSON value is null; CD_UID fills the barcode column.
            if(!jo.get("DS_STYLE").isJsonNull()){ row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(jo, "DS_STYLE")); }
            row.cell(DefHeader.DS_BARCODE).setText(DefRest.getString(jo, "CD_UID"));
        }

        listView.notifyDataSetChanged();
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        // Checked rows are gathered into a new array in list order; an empty check set only shows
        // a warning.
        if(multiSelect){
            RowList checkedRow = listView.getCheckedRow();
            if(checkedRow.size() != 0) {
                JsonArray jsonArray = new JsonArray();
                for(Row row : checkedRow){
                    jsonArray.add((JsonObject)row.getTag());
                }

                listener.apply(null, jsonArray);
            } else {
                UsToast.show(context, R.string.msg_no_selected);
            }
        } else {
            if(listView.getSelectedRow() != null) {
                listener.apply((JsonObject)listView.getSelectedRow().getTag(), null);
            } else {
                UsToast.show(context, R.string.msg_no_selected);
            }
        }
    }

    @Override
    public void onShowingDailog(AlertDialog dlg, Button ok, Button negative) {
        // In style mode nothing runs until the user enters a style. With a preset barcode the
        // lookup starts as soon as the dialog shows.
        if(search != null){
            etInput.performButtonClick();
        }
    }
}
