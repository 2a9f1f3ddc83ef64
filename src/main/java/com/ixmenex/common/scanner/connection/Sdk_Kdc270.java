package com.ixmenex.common.scanner.connection;

import android.content.Context;

import com.ixmenex.common.scanner.OnScannerListener;

/**
 * KDC270 (2D) Bluetooth barcode scanner: a serial (SPP) link that sends one barcode per line.
 */
public class Sdk_Kdc270 extends AbstBluetoothConection {
    public Sdk_Kdc270(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
    }
}
