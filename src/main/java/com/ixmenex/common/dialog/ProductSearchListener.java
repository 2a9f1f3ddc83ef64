/*
 * Fills a style-search dialog whose query and extra columns come from a
 * DefStaticDlg.OnSearchListener. A style of at least five characters, typed or taken from a
 * scanned barcode or RFID tag, starts ProductSearchCallback, which lists the results. Picks go
 * back through onSearchListener.onClick. Single mode sends one JsonObject on a long press or the
 * positive button; multi-select mode sends a JsonArray of the checked rows.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

class ProductSearchListener implements UsDlgListView.OnLayoutInflateListener{
    final Context context;
    final boolean multiSelect;
    final DefStaticDlg.OnSearchListener onSearchListener;
    final String search;
    final Product.Field field;
    UsEditText etInput;

    ProductSearchListener(Context context, boolean multiSelect, DefStaticDlg.OnSearchListener onSearchListener, String search, Product.Field field){
        this.context = context;
        this.multiSelect = multiSelect;
        this.onSearchListener = onSearchListener;
        this.search = search;
        this.field = field;
    }

    @Override
    public boolean onScanBarcode(String barcode) {
        // The barcode is converted off the UI thread. On success its style goes into the input and
        // the search button is pressed, the same path as typing.
        UsAsync.execute(context, new UsAsync.OnExecuteCallback<Product>(){
            @Override
            public Product doInBackground() throws UsRetrofit.ResponseException {
                return Product.convert(Product.Type.BARCODE, barcode);
            }

            @Override
            protected void onPostExecute(Product entity){
                // Success or fail sound follows only whether a product was found.
                ScannerHelper.playSound((entity != null ? SoundHelper.Type.SUCCESS : SoundHelper.Type.FAIL));

                if(entity != null){
                    etInput.setText(entity.style);
                    etInput.performButtonClick();
                }
            }
        });

        // Returns true right away, before the conversion finishes.
        return true;
    }

    @Override
    public boolean onScanRfid(String rfid) {
        // The RFID reader is stopped before the tag is handled, and the conversion here runs on
        // the calling thread rather than through UsAsync.
        ScannerHelper.Stop();

        Product entity = Product.convert(Product.Type.RFID, rfid);
        ScannerHelper.playSound((entity != null ? SoundHelper.Type.SUCCESS : SoundHelper.Type.FAIL));
        if(entity != null){
            etInput.setText(entity.style);
            etInput.performButtonClick();
        }

        return true;
    }



    @Override
    public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
        listView.setAdapter(adapter-> {
            // Multi-select adds a check column. Single mode instead adds a long-press pick that
            // closes the dialog.
            if(multiSelect){
                adapter.addHeader(DefHeader.Check);
            } else {
                adapter.setOnRowLongClickListener(clickRow->{
                    dlg.dismiss();

                    onSearchListener.onClick((JsonObject) clickRow.getTag());

                    return true;
                }).isSelectRow(true);
            }
            adapter.addHeader(DefHeader.CD_PROD);

            // Called after CD_PROD is added, so the caller's columns come after the product code.
            onSearchListener.onInitialize(dlg, adapter);
        });

        etInput = dlg.addView(UsEditText.class);
        etInput.useSideButton(true);
        etInput.setTitle(R.string.common_style);
        // The preset search, which may be null, is only prefilled; nothing in this listener starts
        // a search until the button is pressed.
        etInput.setText(search);
        etInput.setOnKeyEnterDownListener((v)-> etInput.performButtonClick());
        etInput.setAllCaps(true);
        etInput.setOnButtonClickListener(v->{
            String keyword = etInput.getText();
            // For example, "AB12" (4 characters) shows the 5-character hint, while "AB123" clears
            // the list and searches.
            if(keyword.length() < 5){
                UsToast.show(context, R.string.msg_default_input_upper_length, 5);
            } else {
                listView.clear();
                UsAsync.execute(etInput.getContext(), new ProductSearchCallback(this, onSearchListener, field, keyword, context, listView));
            }
        });
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        if(multiSelect){
            // Checked rows are gathered into a new array in list order; an empty check set only
            // shows a warning.
            RowList checkedRow = listView.getCheckedRow();
            if(checkedRow.size() != 0) {
                JsonArray jsonArray = new JsonArray();
                for(Row row : checkedRow){
                    jsonArray.add((JsonObject)row.getTag());
                }
                onSearchListener.onClick(jsonArray);
            } else {
                UsToast.show(context, R.string.msg_no_selected);
            }
        } else {
            if(listView.getSelectedRow() != null) {
                onSearchListener.onClick((JsonObject)listView.getSelectedRow().getTag());
            } else {
                UsToast.show(context, R.string.msg_no_selected);
            }
        }
    }
}
