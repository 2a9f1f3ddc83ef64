/*
 * Sets up a customer picker dialog whose rows carry Pair<CDS, JsonElement> tags, filled by
 * customerType.search through CustomerSearchCallback. A search starts from the input's side
 * button, the Enter key or the dialog's neutral button (through DefStaticDlg.et), and one search
 * runs as the dialog shows. A pick, by long press or by the positive button, hands only the CDS
 * half of the tag to listener.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.UsListView;

class CustomerSearchListener implements UsDlgListView.OnLayoutInflateListener {
    final CustomerType customerType;
    final Function.P1<Pair<CDS, JsonElement>, String> displayTextReplacer;
    final Action.P1<CDS> listener;
    final Context context;
    UsEditText etInput;

    CustomerSearchListener(CustomerType customerType, Function.P1<Pair<CDS, JsonElement>, String> displayTextReplacer, Action.P1<CDS> listener, Context context) {
        this.customerType = customerType;
        this.displayTextReplacer = displayTextReplacer;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onLayoutInflated(UsDlgListView dlg, UsListView listView){
        // Publishes this dialog in the shared static field of DefStaticDlg.
        DefStaticDlg.dlgListView = dlg;

        listView.setAdapter(adapter->{
            // The code column is hidden; only the wider display column shows, and its text is
            // built from the row tag rather than a cell value.
            adapter.addHeader(DefHeader.TEMP0, Properties.build(customerType.cdHeaderTitleRes, 30).setVisible(false))
                    .addHeader(DefHeader.TEMP1, Properties.build(customerType.dsHeaderTitleRes, 150).setGravity(Gravity.START).setTextReplaceListener((row, header)->{
                        Pair<CDS, JsonElement> source = (Pair<CDS, JsonElement>) row.getTag();

                        // Without a replacer the cell reads "code : display"; for example, a CDS
                        // with code C01 and display Main Store shows "C01 : Main Store".
                        return displayTextReplacer != null ? displayTextReplacer.apply(source) : source.first.getCode() + " : " + source.first.getDisplay();
                    }))
                    .setOnRowLongClickListener(row->{
                        dlg.dismiss();

                        // Only the CDS part of the pair reaches the listener; the JsonElement
                        // stays with the row.
                        listener.apply(((Pair<CDS, JsonElement>)row.getTag()).first);

                        return true;
                    })
            .isSelectRow(true);
        });

        etInput = dlg.addView(UsEditText.class);
        etInput.useSideButton(true);
        etInput.setTitle(customerType.dsHeaderTitleRes);
        etInput.setOnKeyEnterDownListener((v)-> etInput.performButtonClick());
        etInput.setAllCaps(true);
        etInput.setOnButtonClickListener(v->{
            // A new callback is made per press, and it reads the input text when it runs.
            UsAsync.execute(etInput.getContext(), new CustomerSearchCallback(this, listView, customerType, context));
        });
    }

    @Override
    public void onShowingDailog(AlertDialog dlg, Button ok, Button negative) {
        // The first search runs with whatever the input holds at that point, so the list starts
        // filled. et is then published for the neutral button set up in
        // DefStaticDlg.searchCustomer.
        etInput.performButtonClick();
        DefStaticDlg.et = etInput;
    }

    @Override
    public void onPositiveBtnClick(UsListView listView) {
        if(listView.getSelectedRow() != null) {
            listener.apply(((Pair<CDS, JsonElement>) listView.getSelectedRow().getTag()).first);
        } else {
            UsToast.show(context, R.string.msg_no_selected);
        }
    }
}
