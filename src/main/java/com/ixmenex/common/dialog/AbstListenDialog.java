/*
 * Extends the dialog base with scanner and tag callbacks that a subclass overrides to react to
 * barcode, RFID and tag events while the dialog is open. listenScanner registers the dialog with
 * ScannerHelper. Every created dialog also gets a dismiss listener that unregisters it, so
 * listening ends when the shown dialog closes.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.ixmenex.common.scanner.ScannerHelper;

public abstract class AbstListenDialog<T extends AbstDialog> extends AbstDialog<T> {

    public AbstListenDialog(Context context, OnDialogListener dialogListener) {
        super(context, dialogListener);
    }

    /**
     * 스캐너를 듣는 함수로써 필요할때 호출
     */
    public T listenScanner() {
        // Registration is separate from show and can be requested before the dialog is displayed.
        ScannerHelper.registDlgScannerListener(this);
        return (T) this;
    }

    @Override
    void onAfterCreateDialog(AlertDialog dialog) {
        super.onAfterCreateDialog(dialog);

        // This is set on every created dialog, so each show-and-dismiss cycle ends with the dialog
        // unregistered from the scanner.
        dialog.setOnDismissListener(dialog1 -> {
            ScannerHelper.unRegistDlgScannerListener(AbstListenDialog.this);
        });
    }

    /**
     * All five tag callbacks return false unless a subclass overrides them.
     */
    public boolean onTagRead(boolean validRead, String rfid) {
        return false;
    }

    public boolean onTagWrite(boolean validWrite, String value) {
        return false;
    }

    public boolean onTagWriteKillPw(boolean validWriteKillPw, String kill) {
        return false;
    }

    public boolean onTagWriteAccessPw(boolean validWriteAccessPw, String access) {
        return false;
    }

    public boolean onTagLock(boolean validLock, String pwAll) {
        return false;
    }

    /**
     * Every concrete subclass must decide how to handle RFID and barcode scans.
     */
    public abstract boolean onScanRfid(String rfid);

    public abstract boolean onScanBarcode(String barcodeData);

    /**
     * Lets a listener receive the same scanner and tag events, each of which returns false by
     * default.
     */
    public interface OnListenDialogListener extends AbstDialog.OnDialogListener {
        default boolean onScanBarcode(String barcode) {
            return false;
        }

        default boolean onScanRfid(String rfid) {
            return false;
        }

        default boolean onTagRead(boolean validRead, String rfid) {
            return false;
        }

        default boolean onTagWrite(boolean validWrite, String value) {
            return false;
        }

        default boolean onTagWriteKillPw(boolean validWriteKillPw, String kill) {
            return false;
        }

        default boolean onTagWriteAccessPw(boolean validWriteAccessPw, String access) {
            return false;
        }

        default boolean onTagLock(boolean validLock, String pwAll) {
            return false;
        }
    }
}
