/*
 * Runs one product search for ProductSearchListener. The caller's OnSearchListener.onExecute
 * fetches rows for the keyword in the background. Each result then becomes a list row tagged with
 * its JsonObject. The product code column is formatted from the project's scanner settings, and
 * onDrawRow fills any extra columns.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

class ProductSearchCallback extends UsAsync.OnExecuteCallback<JsonArray> {
    final ProductSearchListener owner;
    final DefStaticDlg.OnSearchListener onSearchListener;
    final Product.Field field;
    final String search;
    final Context context;
    final UsListView listView;
    ProductSearchCallback(ProductSearchListener owner, DefStaticDlg.OnSearchListener onSearchListener, Product.Field field, String search, Context context, UsListView listView){
        this.owner = owner;
        this.onSearchListener = onSearchListener;
        this.field = field;
        this.search = search;
        this.context = context;
        this.listView = listView;
    }
    @Override
    public JsonArray doInBackground() throws UsRetrofit.ResponseException {
        // The query is chosen by the caller, so this callback serves any search that returns
        // product-shaped JSON.
        return onSearchListener.onExecute(field, search);
    }

    @Override
    protected void onPostExecute(JsonArray jsonArray){
        // Null returns without a toast or refresh; an empty array shows the not-found toast.
        if(jsonArray == null)
            return;

        if(jsonArray.size() == 0){
            UsToast.show(context, R.string.msg_empty_found);
        } else {
            for(JsonElement je : jsonArray){
                Row row = listView.newRow();
                row.setTag(je.getAsJsonObject());
                row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, new Product(je)));
                // Runs after the CD_PROD cell is set, so onDrawRow sees and may overwrite it.
                onSearchListener.onDrawRow(row, je.getAsJsonObject());
            }

            listView.notifyDataSetChanged();
        }
    }
}
