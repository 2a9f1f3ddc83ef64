/*
 * Drives a barcode engine that is reached only through broadcast intents. The constructor
 * registers mScanDataReceiver for the callback actions, then broadcasts an open request tagged
 * with SEQ_BARCODE_OPEN in EXTRA_INT_DATA3. The service echoes that code back, so callbacks can be
 * matched to the request they answer. A successful open stores the returned handle and at once
 * sends a parameter request that turns sound off. Decoded data reaches the listener as a String,
 * and disconnect closes with the stored handle. The static useBarcodeSound runs its own short
 * open-then-set exchange without needing an instance.
 */
package com.ixmenex.common.scanner.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;

import java.util.List;

public class Sdk_BluebirdBarcode extends AbstScanner {
    /**
     * Filled from EXTRA_HANDLE on every success callback; it stays 0 until one arrives, and
     * disconnect sends whatever value it holds.
     */
    private int mBarcodeHandle;//핸들
    private String mCurrentStatus = STATUS_CLOSE;//현재 상태

    //로컬 바코드 스캔 요청 코드
    private static final int SEQ_BARCODE_OPEN = 100;
    /**
     * Each request puts its code in EXTRA_INT_DATA3, and the service returns it in the callback,
     * which is how the receivers tell an open reply from a set-parameter reply.
     */
    private static final int SEQ_BARCODE_CLOSE = 200;
    private static final int SEQ_BARCODE_GET_STATUS = 300;
    private static final int SEQ_BARCODE_SET_TRIGGER_ON = 400;
    private static final int SEQ_BARCODE_SET_TRIGGER_OFF = 500;
    private static final int SEQ_BARCODE_SET_PARAMETER = 600;
    private static final int SEQ_BARCODE_GET_PARAMETER = 700;

    //로컬 상태값
    private final static String STATUS_OPEN = "STATUS_OPEN";
    private final static String STATUS_CLOSE = "STATUS_CLOSE";
    private final static String STATUS_TRIGGER_ON = "STATUS_TRIGGER_ON";

    public Sdk_BluebirdBarcode(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
        // The listener is told it is connected before the receiver is registered or the open
        // request is sent, so this report never waits for the service to answer.
        listener.onScannerConnect(context, true);

        //바코드 데이터 콜백을위한 IntentFilter 추가
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_DECODING_DATA);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_REQUEST_FAILED);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_PARAMETER);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_GET_STATUS);
        // Registration has to come before the open broadcast; otherwise the success reply carrying
        // the handle could arrive with no receiver listening.
        context.registerReceiver(mScanDataReceiver, filter);

        //바코드 open할 시점에 SEQ_BARCODE_OPEN 키를 붙여서 보냄으로써 Callback 받을때 해당 키로 구분함.
        context.sendBroadcast(getBarcodeOpenIntent());
    }

    /**
     * Works without a Swing-style instance: a throwaway receiver sends a sound parameter as soon
     * as the open succeeds, using the handle it receives. It removes itself when the set-parameter
     * call succeeds, or when the open or set call fails.
     */
    public static void useBarcodeSound(Context context, final boolean soundOn) {
        BroadcastReceiver soundOnoffReceiver = new BroadcastReceiver() {
            // The handle is kept per receiver, so concurrent calls to useBarcodeSound do not share
            // it.
            int handle;
            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                // Defaults to 0 when the extra is absent, which matches no SEQ code, so such
                // callbacks fall through every branch.
                final int seq = intent.getIntExtra(Constants.EXTRA_INT_DATA3, 0);

                if (action.equals(Constants.ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS)) {
                    if (seq == SEQ_BARCODE_OPEN) {
                        handle = intent.getIntExtra(Constants.EXTRA_HANDLE, 0);
                        context.sendBroadcast(getSetSoundIntent(handle, soundOn));
                    } else if (seq == SEQ_BARCODE_SET_PARAMETER) {
                        //설정이 끝나면 리시버 해제
                        try {
                            // unregisterReceiver throws IllegalArgumentException if this receiver
                            // is already gone; the exception is swallowed so a duplicate callback
                            // is harmless.
                            context.unregisterReceiver(this);
                        } catch (Exception e) {
                        }
                    }
                } else if (action.equals(Constants.ACTION_BARCODE_CALLBACK_REQUEST_FAILED)
                        && (seq == SEQ_BARCODE_OPEN || seq == SEQ_BARCODE_SET_PARAMETER)) {
                    try {
                        context.unregisterReceiver(this);
                    } catch (Exception e) {
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_REQUEST_FAILED);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_PARAMETER);
        filter.addAction(Constants.ACTION_BARCODE_CALLBACK_GET_STATUS);
        context.registerReceiver(soundOnoffReceiver, filter);
        context.sendBroadcast(getBarcodeOpenIntent());
    }

    /**
     * The open request carries no handle; the service supplies one in its success reply.
     */
    private static Intent getBarcodeOpenIntent() {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_BARCODE_OPEN);
        intent.putExtra(Constants.EXTRA_INT_DATA3, SEQ_BARCODE_OPEN);
        return intent;
    }

    private static Intent getBarcodeCloseIntent(int handle) {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_BARCODE_CLOSE);
        intent.putExtra(Constants.EXTRA_HANDLE, handle);
        intent.putExtra(Constants.EXTRA_INT_DATA3, SEQ_BARCODE_CLOSE);
        return intent;
    }

    /**
     * Builds a set-parameter request. EXTRA_INT_DATA2 holds the fixed parameter number, and the
     * value goes as a string, for example soundOn false sends "0".
     */
    private static Intent getSetSoundIntent(int handle, boolean soundOn) {
        Intent intent = new Intent(Constants.ACTION_BARCODE_SET_PARAMETER);
        intent.putExtra(Constants.EXTRA_HANDLE, handle);
        //Sound On? Off?
        intent.putExtra(Constants.EXTRA_INT_DATA2, 0x01F6);
        intent.putExtra(Constants.EXTRA_STR_DATA1, soundOn ? "1" : "0");
        intent.putExtra(Constants.EXTRA_INT_DATA3, SEQ_BARCODE_SET_PARAMETER);
        return intent;
    }

    //바코드 스캐너 콜백을 위한 리시버
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            final int seq = intent.getIntExtra(Constants.EXTRA_INT_DATA3, 0);

            // new String(byte[]) decodes with the platform default charset.
            if (action.equals(Constants.ACTION_BARCODE_CALLBACK_DECODING_DATA)) {
                byte[] byTmp = intent.getByteArrayExtra(Constants.EXTRA_BARCODE_DECODING_DATA);

                if (mListener != null) {
                    // If ScannerHelper.listenDlg returns true, the listener is skipped for this
                    // value; null data is dropped without any call.
                    if (byTmp != null && !ScannerHelper.listenDlg(MODE.BARCODE, new String(byTmp))) {
                        mListener.onScannerBarcode(new String(byTmp));
                    }
                }

            } else if (action.equals(Constants.ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS)) {
                // Every success reply overwrites the handle, including set-parameter replies, and
                // a reply without EXTRA_HANDLE resets it to 0.
                mBarcodeHandle = intent.getIntExtra(Constants.EXTRA_HANDLE, 0);

                //open 성공시 비프음 끄기
                if (seq == SEQ_BARCODE_OPEN) {
                    // Only the open reply triggers the sound-off request. Its own success reply
                    // lands in this branch again and rewrites the handle, but it sends nothing
                    // further.
                    mContext.sendBroadcast(getSetSoundIntent(mBarcodeHandle, false));
                }
            }
        }
    };

    /**
     * The action names and extra keys must match the service exactly, because the service and the
     * receivers above are linked only by these strings.
     */
    public static class Constants {
        /* Action */
        public static final String ACTION_BARCODE_OPEN = "kr.co.bluebird.android.bbapi.action.BARCODE_OPEN";
        public static final String ACTION_BARCODE_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
        public static final String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
        public static final String ACTION_BARCODE_SET_TRIGGER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
        public static final String ACTION_BARCODE_SET_PARAMETER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_PARAMETER";
        public static final String ACTION_BARCODE_GET_PARAMETER = "kr.co.bluebird.android.bbapi.action.BARCODE_GET_PARAMETER";

        /* Callback Action */
        public static final String ACTION_BARCODE_CALLBACK_DECODING_DATA = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA";
        public static final String ACTION_BARCODE_CALLBACK_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS";
        public static final String ACTION_BARCODE_CALLBACK_PARAMETER = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_PARAMETER";
        public static final String ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS";
        public static final String ACTION_BARCODE_CALLBACK_REQUEST_FAILED = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED";

        /* Extra */
        public static final String EXTRA_HANDLE = "EXTRA_HANDLE";
        public static final String EXTRA_INT_DATA2 = "EXTRA_INT_DATA2";
        public static final String EXTRA_INT_DATA3 = "EXTRA_INT_DATA3";
        public static final String EXTRA_STR_DATA1 = "EXTRA_STR_DATA1";

        /* Barcode Extra Data */
        public static final String EXTRA_BARCODE_DECODING_DATA = "EXTRA_BARCODE_DECODING_DATA";

        /* Barcode Status */
        public static final int BARCODE_CLOSE = 0;
        public static final int BARCODE_OPEN = 1;
        public static final int BARCODE_TRIGGER_ON = 2;

        /* Result Code */
        public static final int ERROR_FAILED = -1;
        public static final int ERROR_NOT_SUPPORTED = -2;
        public static final int ERROR_NO_RESPONSE = -4;
        public static final int ERROR_BATTERY_LOW = -5;
        public static final int ERROR_BARCODE_DECODING_TIMEOUT = -6;
    }


    @Override
    public boolean setScannerSetting(AbstFormScannerOption setOption) {
        // No options are applied to this device, so callers are always told the setting failed.
        return false;
    }

    @Override
    protected List<ScannerCustomPref> getCustomSettings() {
        return null;
    }

    @Override
    protected void applyCustomSetting(ScannerCustomPref scannerCustomPref) {

    }

    @Override
    public void disconnect() {
        try {
            // The close request uses the last stored handle, which is 0 if no success reply ever
            // arrived. A second call throws from unregisterReceiver, and that exception is caught
            // and printed.
            mContext.sendBroadcast(getBarcodeCloseIntent(mBarcodeHandle));
            mContext.unregisterReceiver(mScanDataReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        // Reports connected unconditionally, independent of whether the open ever succeeded.
        return true;
    }

    @Override
    public void release(boolean disConnect) {
        // When disConnect is false nothing happens, and the receiver stays registered.
        if (disConnect) {
            disconnect();
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public int getPowerValue(Power power) {
        return 0;
    }
}
