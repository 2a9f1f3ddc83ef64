/*
 * Runs one customer search for CustomerSearchListener. The list is cleared on the UI thread, then
 * customerType fills it from the current input text in the background. Afterwards the list is
 * refreshed, or a toast reports that nothing matched.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

class CustomerSearchCallback extends UsAsync.OnExecuteCallback<Boolean> {
    final CustomerSearchListener owner;
    final UsListView listView;
    final CustomerType customerType;
    final Context context;
    CustomerSearchCallback(CustomerSearchListener owner, UsListView listView, CustomerType customerType, Context context){
        this.owner = owner;
        this.listView = listView;
        this.customerType = customerType;
        this.context = context;
    }
    @Override
    protected void onPreExecute(){
        listView.clear();
    }

    @Override
    public Boolean doInBackground() throws UsRetrofit.ResponseException {
        // The search writes rows into listView itself and returns whether any were found.
        return customerType.search(listView, owner.etInput.getText());
    }

    @Override
    protected void onPostExecute(Boolean success){
        // Null leads to no refresh and no toast; false shows the empty-result toast.
        if(success != null){
            if(success){
                listView.notifyDataSetChanged();
            } else {
                UsToast.show(context, R.string.msg_empty_found);
            }
        }
    }
}
