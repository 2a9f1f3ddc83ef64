package com.ixmenex.common.scanner.connection;

import android.content.Context;

import com.ixmenex.common.scanner.OnScannerListener;

/**
 * PM3 Bluetooth barcode scanner: a serial (SPP) link that sends one barcode per line.
 */
public class Sdk_Pm3 extends AbstBluetoothConection {
    public Sdk_Pm3(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
    }
}
