/*
 * Lets the user look up a box by its barcode and then search for the matching RFID tag with the
 * scanner. A box number entered with Enter, through the field's button, or read by the barcode
 * scanner goes to getBoxData. That method calls the common REST service off the main thread and
 * keeps the response body in the result field. When the body is 32 characters long, the form fills
 * the RFID, style, color and size fields from it and switches the scanner to RFID mode, searching
 * on the first 12 characters. Scanner start and stop callbacks lock and unlock the inputs, and
 * clearing returns the scanner to barcode mode.
 */
package com.ixmenex.common.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class Form_Def_Cmn_BoxSearch extends AbstSubMenuFragment implements MenuActivity.OnReplaceFragmentListener {

    UsEditText mEtBox, mEtStyle, mEtColor, mEtSize, mEtRfiduid;

    Button mBtnClear, mBtnStart, mBtnStop, mBtnClose;
    UsListView mListView;
    /**
     * Last successful response body, written on the background thread. A failed lookup resets it
     * to null, and clearing the form does not reset it.
     */
    String result;

    @Override
    public View getContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.form_def_cmn_box_search, null, false);

        mEtBox = rootView.findViewById(R.id.boxnum);
        mEtBox.setAllCaps(true);
        mEtStyle = rootView.findViewById(R.id.style);
        mEtColor = rootView.findViewById(R.id.color);
        mEtSize = rootView.findViewById(R.id.size);
        mEtRfiduid = rootView.findViewById(R.id.rfiduid);

        mListView = rootView.findViewById(R.id.listView);
        // Columns are the DefHeader constants Index, DS_BOXNUM and QTY, with the footer switched
        // on.
        mListView.setAdapter(adapter ->
                adapter.addHeader(DefHeader.Index).addHeader(DefHeader.DS_BOXNUM).addHeader(DefHeader.QTY).isHaveFooter(true));

        // Both Enter and the field's button start a lookup with the current text, and neither
        // checks that text before the request.
        mEtBox.setOnKeyEnterDownListener(s -> getBoxData(s));
        mEtBox.setOnButtonClickListener(view -> getBoxData(mEtBox.getText()));

        mBtnClear = setBottomButton(R.string.btn_clear, view -> {
            // With rows in the list, the user must confirm through a dialog whose positive action
            // runs onCustomerDepartChanged. With an empty list the fields are cleared straight
            // away.
            if (mListView.rows().size() != 0) {
                UsDlgSimple.build(root, this::onCustomerDepartChanged)
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton().show();
            } else
                onCustomerDepartChanged();
        });
        // Start and Stop only drive the scanner. Button enabling happens in onScannerStart and
        // onScannerStop, and the stop button's disabled state set below matches the not-scanning
        // state.
        mBtnStart = setBottomButton(R.string.btn_start, view -> ScannerHelper.Start());
        mBtnStop = setBottomButton(R.string.btn_stop, view -> ScannerHelper.Stop());
        mBtnClose = setBottomButton(R.string.btn_close, view -> {
            // Closing always asks for confirmation, then returns the activity to its initial
            // fragment.
            UsDlgSimple.build(root, () -> {
                root.replaceInitFragment();
            }).setMsg(R.string.msg_confirm_close).setNegativeButton().show();
        });
        mBtnStop.setEnabled(false);

        // The form starts in barcode mode so the first scan reads a box barcode. getBoxData
        // switches to RFID only after a 32-character reply.
        ScannerHelper.SetMode(MODE.BARCODE);
        return rootView;
    }

    @Override
    public void onReplace(MenuType type) {

    }

    @Override
    public void onReplaceInitMenuType() {

    }

    @Override
    public void onScannerStart() {
        // While scanning, box entry, clear, start and close are disabled, so the box and the
        // search target cannot change mid-scan; only stop stays usable.
        mEtBox.setEnabled(false);
        mBtnClear.setEnabled(false);
        mBtnStart.setEnabled(false);
        mBtnClose.setEnabled(false);
        mBtnStop.setEnabled(true);
    }

    @Override
    public void onScannerStop() {
        mEtBox.setEnabled(true);
        mBtnClear.setEnabled(true);
        mBtnStart.setEnabled(true);
        mBtnClose.setEnabled(true);
        mBtnStop.setEnabled(false);
    }

    @Override
    public boolean onScannerFind(String barcode) {
        // A found tag is rejected with a prompt until a box number is present. After that it
        // counts as a match only when it equals the whole stored response body, so after a failed
        // lookup, with result null, no non-null tag matches.
        if (StringUtils.isEmpty(mEtBox.getText())) {
            UsToast.show(root, R.string.msg_plz_scan_box_barcode);
            return false;
        }
        if (StringUtils.equals(barcode, result)) {
            return true;
        }
        return false;
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // The scanned barcode fills the box field first, so the field is non-empty for the
        // onScannerFind check once the RFID search begins.
        mEtBox.setText(barcode);
        getBoxData(barcode);
    }

    private void getBoxData(String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<String>(){
            @Override
            public String doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // execute() runs the call synchronously on the worker thread. A network failure
                // throws IOException out of doInBackground instead of reaching the else branch.
                Response<String> response = DefRest.DEF_USUNG_COMMON.getBoxData(barcode).execute();
                if(response.isSuccessful()) {
                    // The field is written here on the worker thread and read later by
                    // onScannerFind, and the same body is also returned for onPostExecute.
                    result = response.body();
                }
                else {
                    result = null;
                    UsToast.showErrorBody(root, response);
                }
                // The sound depends on HTTP success alone, so a successful reply whose body is not
                // 32 characters still plays the barcode beep.
                ScannerHelper.playSound(response.isSuccessful() ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                // Retrofit's body() is null for an unsuccessful response, so in that case
                // onPostExecute receives null and leaves the fields as they were.
                return response.body();
            }

            @Override
            protected void onPostExecute(String result) {
                // The parameter shadows the field of the same name. Only a body of exactly 32
                // characters is decoded: characters 0 to 11 go into the RFID field, and the whole
                // string goes to Product.convert for style, color and size.
                if (!StringUtils.isEmpty(result) && result.length() == 32) {
                    mEtRfiduid.setText(result.substring(0, 12));
                    Product product = Product.convert(Product.Type.RFID, result);
                    mEtStyle.setText(product.style);
                    mEtColor.setText(product.color);
                    mEtSize.setText(product.size);
                    // The search target is read back from the RFID field, so the scanner searches
                    // for the 12-character prefix rather than the full body.
                    ScannerHelper.SetMode(MODE.RFID);
                    ScannerHelper.setSearch(mEtRfiduid.getText());
                }
            }
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Clears every input and returns the scanner to barcode mode, but leaves the list rows
        // untouched.
        mEtBox.setText("");
        mEtRfiduid.setText("");
        mEtStyle.setText("");
        mEtColor.setText("");
        mEtSize.setText("");
        ScannerHelper.SetMode(MODE.BARCODE);
    }

    @Override
    public boolean initializeScanner(boolean clear) {
        // The parent setup runs first, then the scanner is initialized with this fragment as
        // listener, the menu type's option and the project's default filter. The method reports
        // true whatever clear is.
        super.initializeScanner(clear);
        ScannerHelper.Initialize(this, this.getManutype().getOption(),
                ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(false);
        return true;
    }
}
