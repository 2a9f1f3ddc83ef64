// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a reader found by Readers (a paired Bluetooth device).
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class ReaderDevice {
    private final String mAddress;
    private final RFIDReader mReader = new RFIDReader(this);

    ReaderDevice(String address) {
        mAddress = address;
    }

    public RFIDReader getRFIDReader() {
        return mReader;
    }

    /** Still paired with this device. */
    boolean isReachable() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) return false;
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                if (d.getAddress().equals(mAddress)) return true;
            }
        } catch (SecurityException ignored) {
        }
        return false;
    }
}
