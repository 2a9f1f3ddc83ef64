/*
 * Connects over RFCOMM with the serial port UUID on a thread the constructor starts, then reads
 * bytes until the stream ends or fails. Lines are trimmed and posted to the main thread through
 * mMainHandler. The connect result and a later loss are broadcast and passed to onConnectResult or
 * onLost on the main thread. disconnect() sets mClosed and closes the shared socket, which ends a
 * blocking connect or read without a loss being reported.
 */
package com.ixmenex.common.scanner.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth (SPP) barcode scanner. It connects on its own thread, reports the result on
 * ACTION_MESSAGE (int extra WHAT) and hands each received line (ended by CR or LF) to the open
 * dialog or form as a barcode. The scanner is triggered by its own button, so start/stop do nothing.
 */
public abstract class AbstBluetoothConection extends AbstScanner {
    /**
     * Broadcasts carry setPackage, so only receivers inside this app get them.
     */
    public static final String ACTION_MESSAGE = "com.ixmenex.common.scanner.ACTION_MESSAGE";
    public static final String EXTRA_WHAT = "WHAT";
    public static final String EXTRA_STRING_DATA = "STRING_DATA";
    public static final String EXTRA_BYTE_ARRAY_DATA = "BYTE_ARRAY_DATA";

    /**
     * Values sent in EXTRA_WHAT; this class sends only CONNECTED, CONNECTION_LOST and
     * CONNECT_FAILED.
     */
    public static final int WHAT_CONNECTED = 4;
    public static final int WHAT_CONNECTION_LOST = 5;
    public static final int WHAT_SCAN_START = 7;
    public static final int WHAT_SCAN_STOP = 8;
    public static final int WHAT_CONNECT_FAILED = 24;

    /** Serial Port Profile */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context mAppContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothSocket mSocket;
    /**
     * Written by the connection thread and read from the main thread, hence volatile.
     */
    private volatile boolean mConnected;
    /**
     * Set only by disconnect(); tells the thread that an error came from our own close.
     */
    private volatile boolean mClosed;

    protected AbstBluetoothConection(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
        mAppContext = context.getApplicationContext();
        // The attempt starts as soon as the object is built; there is no separate connect call.
        new Thread(this::runConnection, getClass().getSimpleName()).start();
    }

    public static void sendMessage(Context context, int what, byte[] data) {
        // With null data only the WHAT code is sent; otherwise the raw bytes and their UTF-8 text
        // both go along.
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra(EXTRA_WHAT, what);
        if (data != null) {
            intent.putExtra(EXTRA_BYTE_ARRAY_DATA, data);
            intent.putExtra(EXTRA_STRING_DATA, new String(data, StandardCharsets.UTF_8));
        }
        context.sendBroadcast(intent);
    }

    protected BluetoothDevice findDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when the device has no adapter or the stored address is malformed, which
        // runConnection turns into a failed connect.
        return adapter == null || !BluetoothAdapter.checkBluetoothAddress(mBluetoothAddress) ? null : adapter.getRemoteDevice(mBluetoothAddress);
    }

    /**
     * Called on the main thread once the connect attempt ends. The wait dialog of ScannerHelper
     * tells the listener for discovered scanners; directly connected ones override this.
     */
    protected void onConnectResult(boolean connected) {
    }

    private void runConnection() {
        try {
            BluetoothDevice device = findDevice();
            if (device == null) throw new IOException("device not found");
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Stored before connect() blocks, so disconnect() can close the socket and break a
            // pending attempt.
            mSocket = socket;
            socket.connect();
            // A disconnect during the attempt counts as failure: mConnected is still false, so
            // CONNECT_FAILED is reported.
            if (mClosed) throw new IOException("closed");
            mConnected = true;
            sendMessage(mAppContext, WHAT_CONNECTED, null);
            mMainHandler.post(() -> onConnectResult(true));

            InputStream in = socket.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                // Empty lines are skipped, so "123\r\n" yields one barcode "123", not an extra
                // empty one.
                if (b == '\r' || b == '\n') {
                    if (line.size() > 0) {
                        String code = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                        // Posted so dialogs, forms and the listener are only touched on the main
                        // thread.
                        mMainHandler.post(() -> onBarcode(code));
                    }
                    line.reset();
                } else {
                    line.write(b);
                }
            }
            throw new IOException("end of stream");
        } catch (IOException | RuntimeException e) {
            // Three outcomes: never connected reports a failed connect; connected and not closed
            // by us reports a loss; closed by disconnect() reports nothing.
            boolean wasConnected = mConnected;
            mConnected = false;
            closeSocket();
            if (!wasConnected) {
                sendMessage(mAppContext, WHAT_CONNECT_FAILED, null);
                mMainHandler.post(() -> onConnectResult(false));
            } else if (!mClosed) {
                sendMessage(mAppContext, WHAT_CONNECTION_LOST, null);
                mMainHandler.post(this::onLost);
            }
        }
    }

    private void onBarcode(String code) {
        // After release() mListener is null, so barcodes still queued on the main thread are
        // dropped.
        if (mListener != null && !code.isEmpty() && (mFilter == null || mFilter.doFilter(code))) {
            if (!ScannerHelper.listenDlg(MODE.BARCODE, code))
                mListener.onScannerBarcode(code);
        }
    }

    /**
     * 연결 끊김: the scanner is released and discovery looks for the saved address again.
     */
    private void onLost() {
        if (mListener != null) mListener.onScannerLost();
        ScannerHelper.onScannerDisConnected();
        ScannerHelper.Release(true);
        mMainHandler.postDelayed(ScannerHelper::startDiscovery, INTERVAL_DISCOVERY_AFTER_LOST);
    }

    /**
     * Synchronized because the connection thread and disconnect() may close at the same time;
     * clearing the field makes a later call do nothing.
     */
    private synchronized void closeSocket() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException ignored) {
        }
        mSocket = null;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void disconnect() {
        // mClosed is set before the close so the thread's catch block sees it and stays silent.
        mClosed = true;
        mConnected = false;
        closeSocket();
    }

    @Override
    public void release(boolean disconnect) {
        mListener = null;
        if (disconnect) disconnect();
    }

    @Override
    public boolean setScannerSetting(AbstFormScannerOption option) {
        // The option argument is ignored; only the saved volume is applied.
        setVolume(loadSetting().getVolume());
        return true;
    }

    @Override
    protected List<ScannerCustomPref> getCustomSettings() {
        return null;
    }

    @Override
    protected void applyCustomSetting(ScannerCustomPref item) {
    }

    /**
     * Barcode scanners have no radio power.
     */
    @Override
    public int getPowerValue(Power power) {
        return 0;
    }
}
