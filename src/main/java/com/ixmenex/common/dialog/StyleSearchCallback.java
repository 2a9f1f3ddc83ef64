/*
 * Lists every barcode of a style for BarcodeSearchListener in style mode. The query runs in the
 * background, an empty result shows a toast, and any results go to the owner's setProducts to fill
 * the list.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.google.gson.JsonArray;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

class StyleSearchCallback extends UsAsync.OnExecuteCallback<JsonArray> {
    final BarcodeSearchListener owner;
    final String search;
    final Context context;
    final UsListView listView;
    StyleSearchCallback(BarcodeSearchListener owner, String search, Context context, UsListView listView){
        this.owner = owner;
        this.search = search;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public JsonArray doInBackground() throws UsRetrofit.ResponseException {
        return DefStaticQueryService.CMN.searchBarcodeByStyle(search).execute();
    }

    @Override
    protected void onPostExecute(JsonArray jsonArray){
        // Null returns without a toast or list change.
        if(jsonArray == null)
            return;

        if(jsonArray.size() == 0){
            UsToast.show(context, R.string.msg_empty_found);
        } else {
            // Unlike the barcode lookup, even a single result is listed for the user to pick
            // rather than chosen at once.
            owner.setProducts(jsonArray, listView);
        }
    }
}
