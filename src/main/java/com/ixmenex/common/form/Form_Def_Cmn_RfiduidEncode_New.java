/*
 * Drives a page that creates new RFID UIDs for one product and writes them onto tags one at a
 * time. A product is picked from a style search dialog or by scanning a product or UID barcode,
 * and setSdcsText fills the style, degree, color and size fields. The apply button then asks the
 * server for the entered quantity of UIDs and lists each as a standby row whose tag holds the full
 * UID. The encoding bottom button opens a dialog that writes the current standby UID to a tag
 * through a chain of scanner callbacks: write tag, access password, kill password, lock. After a
 * lock succeeds, the success is posted to the server and the dialog moves to the next row.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.SoundHelper.Type;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.AbstView;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * The product fields on this page are read both by the UID creation request and by each per-tag
 * success post, so they must stay unchanged while encoding runs; setSdcsText locks the search
 * field and onClickPublishApply locks the quantity field until clear runs.
 */
@Page(titleRes = R.string.common_encode_new)
@LayoutById(value = R.layout.form_def_cmn_rfiduid_encode_new)
public class Form_Def_Cmn_RfiduidEncode_New extends AbstPageFragment<Form_Def_Cmn_RfiduidEncode> {
    /**
     * These are string resource ids, but rows store the resolved text, so the standby state is
     * detected by comparing a cell against getString(STATUS_STANDBY).
     */
    private static final int STATUS_STANDBY = R.string.common_stand_by;
    private static final int STATUS_SUCCESS = R.string.common_success;
    private static final int STATUS_FAIL = R.string.common_faild;

    /**
     * Holds the typed style word or the scanned barcode; defaultTextCheck rejects an empty value,
     * so a product must be chosen before UIDs can be requested.
     */
    @ViewById(value = R.id.et_search_style)
    private UsEditText mEtSearchStyle;
    @ViewById(value = R.id.et_style)
    UsEditText mEtStyle;
    @ViewById(value = R.id.et_degree)
    UsEditText mEtDegree;
    @ViewById(value = R.id.et_color)
    UsEditText mEtColor;
    @ViewById(value = R.id.et_size)
    UsEditText mEtSize;
    /**
     * Parsed with Integer.parseInt when UIDs are requested, then made read-only once rows are
     * added.
     */
    @ViewById(value = R.id.et_encoding_qty)
    private UsEditText mEtEncodingQty;

    @ViewById(value = R.id.btn_publish_apply)
    private UsButton mBtnApply;

    @ViewById(value = R.id.listView)
    UsListView mListView;

    @Override
    public boolean onInitializeScanner(boolean isOnPause) {
        // Reports only tags not seen before and keeps reading continuously while this page owns
        // the scanner.
        ScannerHelper.SetOnlyNewTag(true);
        ScannerHelper.SetContinousReading(true);
        return true;
    }

    @Override
    protected void onAfterViews() {
        mEtSearchStyle.setAllCaps(true);
        // Enter goes through performButtonClick, so the key and the side button both end up in
        // popupSearchProduct.
        mEtSearchStyle.setOnKeyEnterDownListener(s -> {mEtSearchStyle.performButtonClick();});
        mEtSearchStyle.setOnButtonClickListener(v -> {popupSearchProduct(mEtSearchStyle.getText());});

        mBtnApply.setEnabled(false);
        // Stays disabled until setSdcsText selects a product; a failed check plays the fail sound
        // and shows the message instead of sending a request.
        mBtnApply.setOnClickListener(i -> {
            Integer msg = defaultTextCheck();
            if(msg != null) {
                ScannerHelper.playSound(Type.FAIL); UsToast.show(root, msg);
                return;
            }
            onClickPublishApply();
        });

        // TEMP0 shows the process status text (standby, success, fail), and CD_RFIDUID shows the
        // shortened UID; the full UID is kept in the row tag.
        mListView.setAdapter(a -> a.addHeader(DefHeader.Index, Properties.build().setWidth(35))
                .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.c_header_tp_process).setWidth(85))
                .addHeader(DefHeader.CD_RFIDUID).isHaveFooter(true));
    }
    /**
     * Returns the first failing message id in this order: empty search field, empty quantity, no
     * network. Null means every check passed.
     */
    private Integer defaultTextCheck() {
        return StringUtils.isEmpty(mEtSearchStyle.getText()) ? Integer.valueOf(R.string.msg_input_barcode)
            : StringUtils.isEmpty(mEtEncodingQty.getText()) ? Integer.valueOf(R.string.msg_plz_input_qty)
            : !DefCommon.isNetworkConnected(root) ? Integer.valueOf(R.string.msg_network_isnt_connected)
            : null;
    }
    @Override
    public void onInitRootFragment() {
        // The supplied check is true only when the list holds more than one row.
        mRootFrag.setBottomButtonToClear(()-> {return mListView.rows().size() > 1;});
        mRootFrag.setBottomButton(R.string.btn_encoding, v-> { Integer msg = defaultTextCheck();
            if(msg != null) {
                ScannerHelper.playSound(Type.FAIL);
                UsToast.show(root, msg);
                return;
            }
            // The first lambda returns null if at least one row still shows the standby text, and
            // otherwise an error message; the second lambda, which builds the encoding dialog, is
            // given after it.
            UsToast.showIfError(root, context -> {
                boolean flag = false;
                for(Row row : mListView.rows()) {
                    if(StringUtils.equals(getString(STATUS_STANDBY), row.cell(DefHeader.TEMP0).getText())) {
                        flag = true;
                        break;
                    }
                }
                return flag ? null : context.getString(R.string.msg_no_encodingable_code_found);
            }, context->{
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);

                // setCDS stores the full UID as the code, which is used for writing and for
                // finding the matching row, while the shortened form is what the field shows.
                UsEditText usedEtRfiduid = new UsEditText(context);
                usedEtRfiduid.setTitleWeight(0.35f);
                usedEtRfiduid.setTitle(DefHeader.CD_RFIDUID.getTitleRes());
                usedEtRfiduid.setReadOnly(true);

                TextView tTvResult = new TextView(context);
                tTvResult.setGravity(Gravity.CENTER);

                ll.addView(usedEtRfiduid);
                ll.addView(tTvResult);

                // The listener keeps the encoding state for this one dialog: a snapshot of the
                // standby rows and the index of the row currently being written.
                UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {
                    Button btnClose, btnEncoding;
                    private UsList<Row> rows;
                    // Advances only after a lock succeeds, so any failure in the chain leaves the
                    // index on the same row and pressing encode again retries it.
                    private int currentRowIdx = 0;
                    private Row currentRow;
                    private void dlgDismiss(AlertDialog dlg) { dlg.dismiss(); }
                    @Override
                    public void onShowingDailog(AlertDialog dlg, Button btnPositive, Button btnNeutral) {
                        // The listeners are attached here because the dialog buttons exist only
                        // once the dialog is showing.
                        btnEncoding = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                        btnClose = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);

                        btnEncoding.setOnClickListener(v -> onPositiveBtnClick());
                        btnClose.setOnClickListener(v -> dlgDismiss(dlg));

                        // Rows are chosen once, when the dialog opens; rows added or changed later
                        // are not part of this run.
                        rows = mListView.rows().findAll(row -> { return StringUtils.equals(row.cell(DefHeader.TEMP0).getText(), getString(STATUS_STANDBY));});
                        reDrawTo();
                    }

                    // Shows the row at currentRowIdx, selects and scrolls to it in the page list,
                    // clears the previous result and re-enables encoding. When the index has
                    // passed the last row, nothing changes.
                    private void reDrawTo() {
                        if(rows != null && rows.size()!=0 && rows.size() > currentRowIdx ) {
                            currentRow = rows.get(currentRowIdx);
                            String cdUid = (String) currentRow.getTag();
                            usedEtRfiduid.setCDS(cdUid, OnRfidUidReplaceListener.replaceShortUid(cdUid));
                            tTvResult.setBackgroundColor(Color.TRANSPARENT);
                            tTvResult.setText("");
                            btnEncoding.setEnabled(true);
                            mListView.setSelectedAndSmoothScrollTo(currentRow);
                            return;
                        }
                        // Opening the dialog with no standby rows shows a toast and closes the
                        // dialog at once.
                        if(rows == null||rows.size() == 0) {
                            UsToast.show(context, R.string.msg_no_work); btnClose.performClick();
                        }
                    }

                    @Override
                    public boolean onTagWrite(boolean result,String strMsg) {
                        // A successful ID write starts the next step of the chain; each later
                        // callback continues the chain only on success.
                        if(result){
                            ScannerHelper.writeAccessPassword("00000000", DefSetting.TP_ACCESS);
                        } else {
                            strMsg = "WriteTagID : " + strMsg;
                            ScannerHelper.playSound(Type.FAIL);
                            tTvResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                            tTvResult.setText(strMsg);
                            // The failing row is found by matching its tag to the full UID shown
                            // in the dialog, then given the error background.
                            mListView.row(row -> {return StringUtils.equals(usedEtRfiduid.getCDS().getCode(), (String) row.getTag());}).setErrorBackgroundColor();
                            btnEncoding.setEnabled(true); mListView.notifyDataSetChanged();
                        }
                        return true;
                    }

                    @Override
                    public boolean onTagWriteAccessPw(boolean result,String strMsg) {
                        // A failure here or in a later step shows the step name and message, marks
                        // the row as an error and re-enables encoding for a retry.
                        if(result){ ScannerHelper.writeKillPassword(DefSetting.TP_ACCESS, DefSetting.TP_KILL); return true; }
                        strMsg = "WriteAccessPw : " + strMsg;
                        ScannerHelper.playSound(Type.FAIL);

                        tTvResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                        tTvResult.setText(strMsg);
                        mListView.row(row -> {return StringUtils.equals(usedEtRfiduid.getCDS().getCode(), (String) row.getTag());}).setErrorBackgroundColor();
                        btnEncoding.setEnabled(true); mListView.notifyDataSetChanged();
                        return false;
                    }

                    @Override
                    public boolean onTagWriteKillPw(boolean result,String strMsg) {
                        // The lock codes and passwords are passed to ScannerHelper as given.
                        if(result) { ScannerHelper.tagLock("0030","0020", DefSetting.TP_ACCESS); return true; }
                        strMsg = "WriteKillPw : " + strMsg;
                        ScannerHelper.playSound(Type.FAIL);
                        tTvResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                        tTvResult.setText(strMsg);
                        mListView.row(row -> {return StringUtils.equals(usedEtRfiduid.getCDS().getCode(), (String) row.getTag());}).setErrorBackgroundColor();
                        btnEncoding.setEnabled(true); mListView.notifyDataSetChanged();
                        return false;
                    }

                    @Override
                    public boolean onTagLock(boolean result,String strMsg) {
                        // The lock result sets both the sound and the result color, whether it
                        // succeeded or failed.
                        ScannerHelper.playSound(result?Type.BEEP_BARCODE:Type.FAIL);
                        tTvResult.setBackgroundColor(result? Color.parseColor("#a6c9ff") : Color.parseColor("#F25E5E"));
                        strMsg = "Tag Lock : " + strMsg; tTvResult.setText(strMsg);
                        if(result){
                            Row row = mListView.row(r -> StringUtils.equals(usedEtRfiduid.getCDS().getCode(), (String) r.getTag()));
                            // Only a successful lock changes the status text from standby to
                            // success.
                            row.cell(DefHeader.TEMP0).setText(STATUS_SUCCESS); row.setSuccessBackgroundColor();

                            // Example: with 3 standby rows, the third success makes currentRowIdx
                            // 3, which equals rows.size(), so encoding is disabled because nothing
                            // is left.
                            ++currentRowIdx;if(rows != null && rows.size() == currentRowIdx) {btnEncoding.setEnabled(false);}
                            // The success is reported to the server before the dialog moves on;
                            // reDrawTo runs from apply's success callback, not here.
                            apply(usedEtRfiduid.getCDS().getCode()); mListView.notifyDataSetChanged();
                            return true;
                        } else {
                            // A failed lock sets the row's status to fail but keeps currentRowIdx,
                            // so the same UID stays in the dialog.
                            Row row = mListView.row(r -> StringUtils.equals(usedEtRfiduid.getCDS().getCode(), (String) r.getTag()));
                            row.setErrorBackgroundColor(); row.cell(DefHeader.TEMP0).setText(STATUS_FAIL);
                            btnEncoding.setEnabled(true); mListView.notifyDataSetChanged();
                            return false;
                        }
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        // Disabled first, so another press cannot start a second write before the
                        // callbacks finish.
                        btnEncoding.setEnabled(false);
                        // The UID code is written with "4000" put in front of it; the result comes
                        // back through onTagWrite.
                        ScannerHelper.WriteTag("00000000","4000" + usedEtRfiduid.getCDS().getCode());
                    }

                    private void apply(String cdUid) {
                        // The post carries the product fields from the page together with the
                        // encoded UID.
                        Sdcs<Uid> info = new Sdcs<>(new Uid());
                        info.CD_STYLE = mEtStyle.getText();
                        info.DS_DEGREE = mEtDegree.getText();
                        info.CD_COLOR = mEtColor.getText();
                        info.CD_SIZE = mEtSize.getText();
                        info.INFO.CD_UID = cdUid;
                        // On success the button is disabled and reDrawTo re-enables it only if
                        // another row remains. On failure only the fail sound plays and the dialog
                        // does not advance.
                        UsAsync.executeRest(context, DefRest.RFIDUID_PUBLISH.postNewEncodeSuccess(info), (req) -> {
                            btnEncoding.setEnabled(false);
                            reDrawTo();
                        }, () -> {ScannerHelper.playSound(Type.FAIL);});
                    }
                }).setView(ll).removePositiveButton().setNeutralButton(R.string.common_close).setNegativeButton(R.string.btn_encoding).listenScanner().setGravity(Gravity.BOTTOM).setTitle(R.string.common_encode_new).show();


                return true;
            });
        });
        // The close confirmation is given the current rows.
        mRootFrag.setBottomButton(R.string.btn_close, v-> {DefStaticDlg.showConfirmClose(root, mListView.rows(), null);});
    }

    @Override
    protected void clear() {
        // Resets every field and the list, unlocks the search field and quantity, and disables
        // apply until a product is chosen again.
        mEtSearchStyle.setText("");
        mEtStyle.setText("");
        mEtDegree.setText("");
        mEtColor.setText("");
        mEtSize.setText("");
        mEtEncodingQty.setText("");
        mListView.clear();
        mBtnApply.setEnabled(false);
        mEtEncodingQty.setEditEnable(true);
        mEtSearchStyle.setEditEnable( true);
        mEtSearchStyle.setButtonEnabled( true);
    }

    // region ++ Method : Search -- Style ++
    private void popupSearchProduct(String styleWord) {
        // A 12-character word is handled as a scanned barcode instead of opening the search
        // dialog.
        if(styleWord.length() == 12) { onReadBarcode(styleWord); return; }
        // The search dialog lists matching products; choosing one fills the page fields through
        // setSdcsText.
        UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
            UsEditText etInput;
            UsListView popListView;
            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView dlgListView) {
                this.popListView = dlgListView;
                dlgListView.setAdapter(new UsListView.OnAdapterInitialize<JsonElement>() {
                    @Override
                    public void onInitialize(UsListAdapter adapter) {
                        adapter.addHeader(DefHeader.CD_STYLE, Properties.build().setWidth(80))
                                .addHeader(DefHeader.DS_DEGREE, Properties.build().setWidth(45))
                                .addHeader(DefHeader.CD_COLOR)
                                .addHeader(DefHeader.CD_SIZE)
                                .addHeader(DefHeader.DS_BARCODE, Properties.build().setVisible(false)).isSelectRow(true);
                    }

                    @Override
                    public void onNewDisplay(UsListAdapter adapter, JsonElement element) {
                        Row row = adapter.newRow();
                        row.cell(DefHeader.CD_STYLE).setText(DefRest.getString(element, "CD_STYLE"));
                        row.cell(DefHeader.DS_DEGREE).setText(DefRest.getString(element, "DS_DEGREE"));
                        row.cell(DefHeader.CD_COLOR).setText(DefRest.getString(element, "CD_COLOR"));
                        row.cell(DefHeader.CD_SIZE).setText(DefRest.getString(element, "CD_SIZE"));
                        // The hidden column keeps the element's CD_UID, which becomes the
                        // search-field text when the row is chosen.
                        row.cell(DefHeader.DS_BARCODE).setText(DefRest.getString(element, "CD_UID"));
                    }
                });

                (etInput = dlg.addView(UsEditText.class)).useSideButton(true);
                etInput.setTitle(R.string.common_style_and_name);
                etInput.setOnKeyEnterDownListener(s -> {etInput.performButtonClick(); });
                etInput.setAllCaps(true);
                etInput.setValidater(AbstView.Validater.DefaultLength);
                etInput.setOnButtonClickListener(v -> {
                    // Searches run one at a time; pressing the button while one is running only
                    // shows a message.
                    if(UsAsync.isRunning()) UsToast.show(root,R.string.msg_searching);
                    else search( );
                });
                // The dialog starts with the word from the page, and onShowingDailog searches at
                // once if that word passes the length check.
                etInput.setText(styleWord);
            }
            private void search() {
                UsAsync.execute(root, new UsAsync.OnExecuteCallback < Boolean > ( ) {
                    JsonArray ja;
                    @Override
                    protected void onPreExecute() {
                        // The old results are cleared before the request, so a failed or empty
                        // search leaves the list empty.
                        popListView.clear();
                    }

                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException    {
                        ja = DefStaticQueryService.CMN.searchBarcodeByStyle(etInput.getText()).execute();
                        // A null response counts as failure; a non-null but empty array adds no
                        // rows.
                        return ja != null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if(result != null && result && ja.size()!=0) {
                            for(JsonElement e : ja) popListView.displayObject(e);
                        }
                    }
                });
            }
            @Override
            public void onShowingDailog(AlertDialog dlg, Button btnPositive, Button btnNeutral) {
                if(etInput.isValidate()) search();
            }
            @Override
            public void onPositiveBtnClick(UsListView listview) {
                // Without a selected row the dialog reports this and fills nothing.
                Row row = listview.getSelectedRow();
                if(row == null) { UsToast.show(root, R.string.msg_no_selected); return; }
                // The constructor takes style, color, size, degree in that order, which is not the
                // column order.
                Product product = new Product(
                        row.cell(DefHeader.CD_STYLE).getText(),
                        row.cell(DefHeader.CD_COLOR).getText(),
                        row.cell(DefHeader.CD_SIZE).getText(),
                        row.cell(DefHeader.DS_DEGREE).getText()
                );
                setSdcsText(product, row.cell(DefHeader.DS_BARCODE).getText());
                ScannerHelper.playSound(Type.BEEP_BARCODE);
            }
        }).show();
    }
    /**
     * Asks the server for the entered number of new UIDs for the selected product and adds one
     * standby row for each.
     */
    private void onClickPublishApply() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<List<Uid>>() {
            @Override
            protected void onPreExecute() {
                mEtEncodingQty.hideSoftInputAndClearFocus();
            }

            @Override
            public List<Uid> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException    {
                Response<List<Uid>> response = DefRest.RFIDUID_PUBLISH.getNewEncodeUidCreate(
                        Integer.parseInt(mEtEncodingQty.getText()),
                        mEtStyle.getText(),
                        mEtDegree.getText(),
                        mEtColor.getText(),
                        mEtSize.getText()
                ).execute();

                // A failed HTTP response shows its error body and returns null, which
                // onPostExecute treats the same as an empty result.
                if(response.isSuccessful()) return response.body();
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(List<Uid> result) {
                ScannerHelper.playSound(result != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                // A null or empty list only shows a message, and the fields stay editable.
                if(result == null || result.size()==0) {
                    UsDlgSimple.build(root).setMsg(R.string.msg_empty_found).removeNegativeButton().show();
                    return;
                }
                Row row;
                for(Uid uid : result) {
                    row = mListView.newRow();

                    row.cell(DefHeader.TEMP0).setText(getString(STATUS_STANDBY));
                    row.cell(DefHeader.CD_RFIDUID).setText(OnRfidUidReplaceListener.replaceShortUid(uid.CD_UID));
                    // The row tag keeps the full UID, which the encoding dialog reads and matches;
                    // the cell shows only the shortened form.
                    row.setTag(uid.CD_UID);
                }
                // Apply and quantity are locked after rows are added, so another batch needs a
                // clear first.
                mBtnApply.setEnabled(false);
                mEtEncodingQty.setEditEnable(false);
                mListView.notifyDataSetChanged();
            }
        });
    }
    // endregion

    @Override
    public void onReadBarcode(String barcode) {
        // While a request is running, any scan is rejected with a message and the fail sound.
        if (UsAsync.isRunning()) {
            UsToast.show(root, R.string.msg_searching);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (DefBarcodeSpec.PRODUCT.is(barcode)) {
            // A scan goes straight to a lookup only when the list is empty or no style is set;
            // otherwise the user must confirm, and the page is cleared before the lookup.
            if (mListView.rows().size() == 0 || StringUtils.isEmpty(mEtStyle.getText())) {
                searchByProductBarcode(barcode);
            }else UsDlgSimple.build(root, () -> {
                clear(); searchByProductBarcode(barcode);
            }).setMsg(R.string.msg_init_yn2).setNegativeButton().show();
        } else {
            // Any barcode that does not match the product spec is looked up as a UID barcode.
            if (mListView.rows().size() == 0 || StringUtils.isEmpty(mEtStyle.getText())) {
                searchByUidBarcode(barcode);
            }
            else
            {
                UsDlgSimple.build(root, () -> {
                    clear();
                    searchByUidBarcode(barcode);
                }).setMsg(R.string.msg_init_yn2).setNegativeButton().show();
            }
        }
    }

    private void searchByProductBarcode(String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonObject>() {
            @Override
            public JsonObject doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // The scanned barcode is sent to the product lookup, and the result is used as it
                // is.
                return DefStaticQueryService.CMN.getProductByBarcode(barcode).execute();
            }

            @Override
            protected void onPostExecute(JsonObject result) {
                ScannerHelper.playSound(result!=null?Type.BEEP_BARCODE:Type.FAIL);
                if(result != null) {
                    // The scanned barcode becomes the search-field text.
                    setSdcsText(new Product<>(result), barcode);
                }
            }
        });
    }

    private void searchByUidBarcode(String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Ds_Product<Uid>>() {
            @Override
            public Ds_Product<Uid> doInBackground() throws IOException {
                // The server returns the product for a UID barcode as a single DS_PRODUCT text,
                // which onPostExecute splits into fields.
                Response<Ds_Product<Uid>> response = DefRest.RFIDUID_PUBLISH.getRfidcodeByBarcode(barcode).execute();
                if(response.isSuccessful()) return response.body();
                UsToast.showErrorBody(root, response);
                return null;
            }

            @Override
            protected void onPostExecute(Ds_Product<Uid> result) {
                if (result != null) {
                    Product product = null;
                    try {
                        // The text is split by position. For "ST01-BK-L(A)": style is before the
                        // first "-" ("ST01"), degree is between the brackets ("A"), color is
                        // between the "-" found from index 1 and the last "-" ("BK"), and size is
                        // between the last "-" and "(" ("L").
                        String style = result.DS_PRODUCT.substring(0, result.DS_PRODUCT.indexOf("-"));
                        String degree = result.DS_PRODUCT.substring(result.DS_PRODUCT.indexOf("(")+1, result.DS_PRODUCT.indexOf(")"));
                        String color = result.DS_PRODUCT.substring(result.DS_PRODUCT.indexOf("-", 1)+1, result.DS_PRODUCT.lastIndexOf("-"));
                        String size = result.DS_PRODUCT.substring(result.DS_PRODUCT.lastIndexOf("-")+1, result.DS_PRODUCT.indexOf("("));
                        product = new Product<>(style, color, size, degree);
                        setSdcsText(product, barcode);
                    }
                    catch (Exception e) {
                        // Text that does not fit the pattern throws from substring; the dialog
                        // then shows the raw DS_PRODUCT, and no fields are filled and no sound
                        // plays.
                        UsDlgSimple.build(root).setMsg("UID 상품변환 중 오류가 발생했습니다.\n변환 전 품번 : " + result.DS_PRODUCT).removeNegativeButton().show();
                        return;
                    }
                    ScannerHelper.playSound(Type.BEEP_BARCODE);
                }else
                    ScannerHelper.playSound(Type.FAIL);
            }
        });
    }

    /**
     * Fills the product fields, enables apply, and locks the search field and its button so the
     * product cannot change until clear runs.
     */
    private void setSdcsText(Product product, String search) {
        mEtSearchStyle.setText(search);
        mEtStyle.setText(product.style);
        mEtDegree.setText(product.degree);
        mEtColor.setText(product.color);
        mEtSize.setText(product.size);
        mBtnApply.setEnabled(true);
        mEtSearchStyle.setEditEnable(false);
        mEtSearchStyle.setButtonEnabled(false);
    }
}
