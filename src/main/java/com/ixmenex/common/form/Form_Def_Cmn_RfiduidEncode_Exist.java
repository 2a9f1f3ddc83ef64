/*
 * Re-encodes existing RFID tags: codes typed or scanned as barcodes are resolved on the server to
 * a product and an RFID UID and listed as rows. The encoding button opens a dialog on the selected
 * row and drives a chain of scanner callbacks in which each success starts the next step: write
 * the tag, write the access password, write the kill password, then lock. After the lock succeeds,
 * the encode history is posted and the dialog moves to the next row further down that isn't
 * SUCCESS. A failure at any step plays a fail sound, shows that step's message on red, marks the
 * row as an error and re-enables the button so the step can be retried.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

@Page(titleRes = R.string.common_rfid_re_encoding)
@LayoutById(R.layout.form_def_cmn_rfiduid_encode_exist)
public class Form_Def_Cmn_RfiduidEncode_Exist extends AbstPageFragment<Form_Def_Cmn_RfiduidEncode> {

    @ViewById(R.id.et_rfid_code) UsEditText mEtRfidCode;
    @ViewById(R.id.us_listView) UsListView mListView;

    @Override
    public boolean onInitializeScanner(boolean isOnPause) {
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    public AbstScanner.Filter usingFilter() {
        return ProjectManager.onScannerSettingListener().getDefaultFilter();
    }
    @Override
    public void onInitRootFragment() {
        // The clear condition counts list rows directly, because this page keeps no separate
        // product list.
        mRootFrag.setBottomButtonToClear(()-> mListView.rows().size() > 1);
        // 재인코딩
        mRootFrag.setBottomButton(R.string.btn_encoding, v->{
            Row selectedRow = mListView.getSelectedRow();
            // The first lambda yields the no-selection message when no row is selected, or null
            // otherwise; only with null does the second lambda build and show the dialog.
            UsToast.showIfError(root, context-> {
                if (selectedRow == null) {
                    return context.getString(R.string.msg_no_selected);
                }
                return null;
            }, context-> {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // title
                UsEditText etProductInfo = new UsEditText(context);
                etProductInfo.setTitleWeight(0.35f);
                etProductInfo.setReadOnly(true);
                etProductInfo.setTitle(DefHeader.DS_PROD_INFO.getTitleRes());
                // title
                UsEditText etRfiduid = new UsEditText(context);
                etRfiduid.setTitleWeight(0.35f);
                etRfiduid.setTitle(R.string.common_tcp_port);
                etRfiduid.setTitle(DefHeader.CD_RFIDUID.getTitleRes());
                etRfiduid.setReadOnly(true);
                // Result line that reDrawTo resets and each scanner callback fills.
                TextView etResult= new TextView(context);
                etResult.setGravity(Gravity.CENTER);
                // layout
                layout.addView(etProductInfo);
                layout.addView(etRfiduid);
                layout.addView(etResult);
                UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {
                    // Captured in onShowingDailog; the callbacks enable or disable it so that only
                    // one write runs at a time.
                    Button btnEncoding;
                    boolean encodingSuccess;
                    // Points the dialog at a row by selecting and scrolling the list to it,
                    // copying its product info and UID, clearing the previous result and
                    // re-enabling the button. It runs for the first row when the dialog shows and
                    // for each following row after a successful history post.
                    private void reDrawTo(Row row) {
                        mListView.setSelectedAndSmoothScrollTo(row);
                        // 제품정보
                        etProductInfo.setText(row.cell(DefHeader.DS_PROD_INFO).getText());
                        // rfid uid
                        String rfiduid = row.cell(DefHeader.CD_RFIDUID).getText();
                        // Stores the full UID together with its replaceShortUid form; every later
                        // step reads the full code back through getCDS().getCode().
                        etRfiduid.setCDS(rfiduid, OnRfidUidReplaceListener.replaceShortUid(rfiduid));
                        // reset
                        etResult.setBackgroundColor(Color.TRANSPARENT);
                        etResult.setText("");
                        encodingSuccess = false;
                        btnEncoding.setEnabled(true);
                    }
                    @Override
                    public boolean onTagWrite(boolean success, String msg) {
                        // First step of the chain: a successful ID write moves on to writing the
                        // access password.
                        if(success) {
                            ScannerHelper.writeAccessPassword("00000000", DefSetting.TP_ACCESS);
                        } else {
                            String message = "WriteTagID : "+msg;
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                            etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                            etResult.setText(message);
                            // The row is found by comparing its tag with the dialog's code;
                            // onReadBarcode set the tag to the same UID as the CD_RFIDUID cell.
                            Row errorRow = mListView.row((Row row) ->{
                                return StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag());
                            });
                            errorRow.setErrorBackgroundColor();
                            btnEncoding.setEnabled(true);
                            mListView.notifyDataSetChanged();
                        }
                        // Returns true on both paths, while the later steps return false on
                        // failure.
                        return true;
                    }
                    // onTagWriteAccessPw
                    @Override
                    public boolean onTagWriteAccessPw(boolean success, String msg) {
                        if(success) {
                            // The kill password write is passed the configured access password
                            // from DefSetting.
                            ScannerHelper.writeKillPassword(DefSetting.TP_ACCESS, DefSetting.TP_KILL);
                            return true;
                        }
                        // 실패
                        String message = "WriteAccessPw : "+msg;
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                        etResult.setText(message);
                        Row errorRow = mListView.row((Row row) ->{
                            return StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag());
                        });
                        errorRow.setErrorBackgroundColor();
                        btnEncoding.setEnabled(true);
                        mListView.notifyDataSetChanged();
                        return false;
                    }
                    // onTagWriteKillPw
                    @Override
                    public boolean onTagWriteKillPw(boolean success, String msg) {
                        if(success) {
                            // Last write step; its result arrives in onTagLock.
                            ScannerHelper.tagLock("0030", "0020", DefSetting.TP_ACCESS);
                            return true;
                        }
                        // 실패
                        String message = "WriteKillPw : "+msg;
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        etResult.setBackgroundColor(Color.parseColor("#F25E5E"));
                        etResult.setText(message);
                        Row errorRow = mListView.row((Row row) ->{
                            return StringUtils.equals(etRfiduid.getCDS().getCode(), (String) row.getTag());
                        });
                        errorRow.setErrorBackgroundColor();
                        btnEncoding.setEnabled(true);
                        mListView.notifyDataSetChanged();
                        return false;
                    }
                    // onTagLock : 최종 단계 apply Post
                    @Override
                    public boolean onTagLock(boolean success, String msg) {
                        ScannerHelper.playSound(success ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                        etResult.setBackgroundColor(Color.parseColor(success ? "#a6c9ff" : "#F25E5E"));
                        String message = "Tag Lock : "+msg;
                        etResult.setText(message);
                        if(!success) {
                            btnEncoding.setEnabled(true);
                            // Here the row is found through the CD_RFIDUID column rather than the
                            // tag; both hold the same UID.
                            Row errorRow = mListView.row(DefHeader.CD_RFIDUID, etRfiduid.getCDS().getCode());
                            errorRow.setErrorBackgroundColor();
                            mListView.notifyDataSetChanged();
                            return false;
                        }
                        // The button stays disabled while the history post is pending.
                        btnEncoding.setEnabled(false);
                        Row successRow = mListView.row(DefHeader.CD_RFIDUID, etRfiduid.getCDS().getCode());
                        successRow.setSuccessBackgroundColor();
                        // The search starts at the written row's own index and only moves down the
                        // list, so rows above it are not revisited; e.g. with rows 0 to 3 and row
                        // 1 just written, rows 1, 2 and 3 are checked in that order.
                        final int start = mListView.rows().indexOf(successRow);
                        boolean pending = false;
                        for(int i=start; i<mListView.rows().size(); i++) {
                            Row row = mListView.rows().get(i);
                            if(row.getRowStatus() != Row.Status.SUCCESS) {
                                pending = true;
                                btnEncoding.setEnabled(true);
                                // The history is posted for the UID just written, and row is the
                                // one the dialog moves to after the post succeeds.
                                apply(etRfiduid.getCDS().getCode(), row);
                                break;
                            }
                        }
                        // With no row left to encode, the history is still posted, and the dialog
                        // stays on the written row with the button disabled.
                        if(!pending) {
                            apply(etRfiduid.getCDS().getCode(), null);
                        }
                        mListView.notifyDataSetChanged();
                        return true;
                    }
                    // 인코딩 버튼
                    @Override
                    public void onPositiveBtnClick() {
                        // Disabled until a callback reports back, so the button can't be pressed
                        // again while a write is in progress.
                        btnEncoding.setEnabled(false);
                        // Starts the chain by writing the fixed prefix followed by the full UID
                        // code to the tag.
                        ScannerHelper.WriteTag("00000000", "4000" + etRfiduid.getCDS().getCode());
                    }
                    // apply
                    private void apply(String rfiduid, Row row) {
                        // If the post fails, only a fail sound plays. The dialog stays on the
                        // written row with the button left as it was.
                        UsAsync.executeRest(context, DefRest.RFIDUID_PUBLISH.postExistEncodeHistory(rfiduid), v->{
                            // After a successful post the button is disabled; reDrawTo enables it
                            // again only when there is a next row.
                            btnEncoding.setEnabled(false);
                            // reDraw
                            if (row != null) {
                                reDrawTo(row);
                            }
                        }, ()->{
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        });
                    }
                    // 다이얼로그가 생성될때 호출
                    @Override
                    public void onShowingDailog(AlertDialog dialog, Button okBtn, Button colseBtn) {
                        // Because this listener replaces the button's default after the dialog is
                        // shown, pressing it runs an encoding without closing the dialog, so
                        // several rows can be done in one session.
                        btnEncoding = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        btnEncoding.setOnClickListener(v-> {
                            onPositiveBtnClick();
                        });
                        // The dialog opens on the row that was selected when the bottom button was
                        // pressed.
                        reDrawTo(selectedRow);
                    }
                }).setView(layout).removePositiveButton().setNeutralButton(R.string.btn_encoding).setNegativeButton().listenScanner().setGravity(Gravity.TOP).setTitle(R.string.common_rfid_re_encoding).show();
                return true;
            });
        });
        // Close
        mRootFrag.setBottomButton(R.string.btn_close, v -> {
            // Passes the list rows to the close confirmation.
            DefStaticDlg.showConfirmClose(root, mListView.rows(), null);
        });
    }
    // ### init
    @Override
    protected void onAfterViews() {
        // bind events RFIDUID
        mEtRfidCode.setOnKeyEnterDownListener(this::onReadBarcode);
        // The field's button submits its text the same way Enter does.
        mEtRfidCode.setOnButtonClickListener(v-> {onReadBarcode(mEtRfidCode.getText());});
        // ListView Init
        mListView.setAdapter(adapter->{
            // isSelectRow(true) enables the row selection that the encoding button reads through
            // getSelectedRow.
            adapter
                    .addHeader(DefHeader.DS_PROD_INFO) // 제품정보
                    .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setWidth(100).setReplace(new OnRfidUidReplaceListener())) // rfid code
                    .isSelectRow(true);
        });
    }
    // clear
    @Override
    protected void clear() {
        mEtRfidCode.setText("");
        mListView.clear();
    }
    // ### onReadBarcode: RFID인 경우  RFIDUID 생성 후 입력되도록
    @Override
    public void onReadBarcode(String barcode) {
        // The field is cleared first, so the entered code is gone whether or not it passes.
        mEtRfidCode.setText("");
        UsToast.showIfErrorOrExecuteRest(root, context -> {
            // Only 12 or 24 characters pass; e.g. a 13-character entry is rejected with the
            // 12-digit message, and the lookup request is not sent.
            if (barcode.length() != 12 && barcode.length() != 24) {
                return context.getString(R.string.msg_input_it,
                        getString(R.string.cmn_digit_it, 12));
            }
            // A code that already appears in the CD_RFIDUID column is rejected as a duplicate.
            if(mListView.row(DefHeader.CD_RFIDUID, barcode) != null) {
                return context.getString(R.string.msg_error_already_exist_serial, barcode);
            }
            return null;
        }, DefRest.RFIDUID_PUBLISH.getRfidcodeByBarcode(barcode), (Ds_Product<Uid> product) -> {
            // After a successful lookup a new row gets the product text and UID, and its tag is
            // set to the UID so the write callbacks can find the row.
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            Row row = mListView.newRow();
            row.cell(DefHeader.DS_PROD_INFO).setText(product.DS_PRODUCT);
            row.cell(DefHeader.CD_RFIDUID).setText(product.INFO.CD_UID);
            row.setTag(product.INFO.CD_UID);
            mListView.notifyDataSetChanged();
        }, ()->{
            // A failed lookup only plays the fail sound and adds no row.
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        });
    }
}
