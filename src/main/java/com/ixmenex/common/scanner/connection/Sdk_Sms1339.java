package com.ixmenex.common.scanner.connection;

import android.content.Context;

import com.ixmenex.common.scanner.OnScannerListener;

/**
 * SMS-1339 Bluetooth barcode scanner: a serial (SPP) link that sends one barcode per line.
 */
public class Sdk_Sms1339 extends AbstBluetoothConection {
    public Sdk_Sms1339(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
    }
}
