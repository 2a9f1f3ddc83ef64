/*
 * Looks up products by an exact barcode on a background thread and acts on how many come back. An
 * empty result shows a toast. A single match closes the dialog and goes straight to the caller's
 * listener. Several matches are handed back to the owning BarcodeSearchListener, which fills its
 * list. BarcodeSearchListener creates one of these for each search it runs in barcode mode,
 * passing the keyword and the dialog pieces needed here.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

class BarcodeSearchCallback extends UsAsync.OnExecuteCallback<JsonArray> {
    final BarcodeSearchListener owner;
    final String search;
    final Context context;
    final UsDlgListView dlg;
    final Action.P2<JsonObject, JsonArray> listener;
    final UsListView listView;
    BarcodeSearchCallback(BarcodeSearchListener owner, String search, Context context, UsDlgListView dlg, Action.P2<JsonObject, JsonArray> listener, UsListView listView){
        this.owner = owner;
        this.search = search;
        this.context = context;
        this.dlg = dlg;
        this.listener = listener;
        this.listView = listView;
    }

    @Override
    public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        return DefStaticQueryService.CMN.getSearchProductByBarcode(search).execute();
    }

    @Override
    protected void onPostExecute(JsonArray jsonArray){
        // A null result changes nothing: there is no toast and no row.
        if(jsonArray == null)
            return;

        if(jsonArray.size() == 0){
            UsToast.show(context, R.string.msg_empty_found);
        } else if(jsonArray.size() == 1){
            dlg.dismiss();
            // The second argument is null because this path produces a single pick, even when the
            // dialog was opened in multi-select mode.
            listener.apply(jsonArray.get(0).getAsJsonObject(), null);
        } else {
            // With more than one match the dialog stays open so the user can choose among the rows
            // setProducts adds.
            owner.setProducts(jsonArray, listView);
        }
    }
}
