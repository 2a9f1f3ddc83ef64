package com.ixmenex.common.scanner.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.OnScannerListener;

/**
 * SHR-200 barcode scanner, connected directly (no discovery): the paired device whose name passes
 * EQUIPMENT.SHR200's filter, or the given address. The result goes to the listener itself.
 */
public class Sdk_Shr200 extends AbstBluetoothConection {
    public Sdk_Shr200(Context context, OnScannerListener listener, String bluetoothAddress) {
        super(context, listener, bluetoothAddress);
    }

    @Override
    protected BluetoothDevice findDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        if (BluetoothAdapter.checkBluetoothAddress(mBluetoothAddress)) return adapter.getRemoteDevice(mBluetoothAddress);
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && EQUIPMENT.SHR200.getBluetoothNameFilter().apply(device.getName().toUpperCase()))
                return device;
        }
        return null;
    }

    @Override
    protected void onConnectResult(boolean connected) {
        if (mListener != null) mListener.onScannerConnect(mContext, connected);
    }
}
