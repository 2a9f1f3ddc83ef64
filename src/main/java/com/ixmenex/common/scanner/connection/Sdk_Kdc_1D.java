package com.ixmenex.common.scanner.connection;

import android.content.Context;

import com.ixmenex.common.scanner.OnScannerListener;

/**
 * KDC200/250/350 (1D) Bluetooth barcode scanner: a serial (SPP) link that sends one barcode per line.
 */
public class Sdk_Kdc_1D extends AbstBluetoothConection {
    public Sdk_Kdc_1D(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
    }
}
