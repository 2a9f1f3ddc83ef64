/*
 * Callbacks a scanner reports to its owner: connection result, start and stop, tag reads and
 * searches, write and lock results, barcodes, clears, mode changes and loss. Every method has a
 * default, so implementers override only what they need, and boolean ones answer false unless
 * overridden. Only onScannerConnect does real work by default.
 */
package com.ixmenex.common.scanner;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;

import java.text.SimpleDateFormat;
import java.util.Date;

public interface OnScannerListener {
    default void onInitialize() { }
    /**
     * On success it shows a toast, calls ScannerHelper.applyCustomSettings, stores the current
     * local time as formatted text and resets the in-memory read counter; on failure it shows a
     * toast and adds one to the saved failure count, e.g. 2 becomes 3.
     */
    default void onScannerConnect(Context ctx, boolean successed) {
        if (successed) {
            UsToast.show(ctx, R.string.msg_scan_connected);
            ScannerHelper.applyCustomSettings();
            DefPref.START_READER_CONNECTION_TIME.set(new SimpleDateFormat("yyyy년 MM년 dd일 HH시mm분ss초").format(new Date()));
            DefSetting.TOTAL_READ_TIMES = 0;
        }
        else {
            UsToast.show(ctx, R.string.msg_scan_conn_failed);
            DefPref.FAIL_CONNECTION_TIMES.set(DefPref.FAIL_CONNECTION_TIMES.get() + 1);
        }
    }   // 장비 연결 성공 혹은 실패 이벤트
    default void onScannerStart() { }
    default void onScannerStop() { }
    default boolean onScannerRfidcode(String rfidcode) { return false; }
    default boolean onScannerRfidcode(String rfidcode, String type) { return false; }
    default boolean onScannerFind(String rfidCode) { return false; } // 검색에서 한 개의 태그가 검색됐을 경우 이벤트
    default void onScannerWrite(boolean successed, String rfidcode) { }
    default void onScannerWriteAccessPw(boolean successed, String rfidcode) { }
    default void onScannerWriteKillPw(boolean successed, String rfidcode) { }
    default void onScannerTagLock(boolean successed, String rfidcode) { }

    default void onScannerBarcode(String barcode) { }
    default void onScannerClear() { } //  스캔을 초기화 했을 경우 이벤트
    default void onScannerMode(MODE mode) { }   // 스캔 모드가 변경됐을 경우 이벤트
    default void onRssiOrLocCalculate(double value) { }
    default void onScannerLost() { }    // 연결이 해제됐을 경우 이벤트
    default boolean useRemoveSearch() { return false; }
    default boolean onScannerUseLocatingInventory() { return false; }
}
