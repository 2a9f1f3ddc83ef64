// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): reader discovery over the given transport (paired Bluetooth devices; nothing over the service serial port here).
package com.zebra.rfid.api3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Readers {
    private static final List<RFIDReaderEventHandler> sHandlers = new CopyOnWriteArrayList<>();

    private final ENUM_TRANSPORT mTransport;
    private final Map<String, ReaderDevice> mDevices = new LinkedHashMap<>();
    private boolean mDisposed;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        mTransport = transport;
    }

    /**
     * Handlers are stored but never called in this stub; the Zebra SDK calls RFIDReaderAppeared
     * and RFIDReaderDisappeared as readers come and go.
     */
    public static void attach(RFIDReaderEventHandler handler) {
        if (!sHandlers.contains(handler)) sHandlers.add(handler);
    }

    public static void deattach(RFIDReaderEventHandler handler) {
        sHandlers.remove(handler);
    }

    public synchronized ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        if (mDisposed) throw new InvalidUsageException("GetAvailableRFIDReaderList", "Readers disposed");
        if (mTransport == ENUM_TRANSPORT.BLUETOOTH) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) throw new InvalidUsageException("Bluetooth is off", "No Bluetooth");
            try {
                for (BluetoothDevice d : adapter.getBondedDevices()) {
                    if (!mDevices.containsKey(d.getAddress())) mDevices.put(d.getAddress(), new ReaderDevice(d.getAddress()));
                }
            } catch (SecurityException e) {
                throw new InvalidUsageException("No Bluetooth permission", e.getMessage());
            }
        }
        return new ArrayList<>(mDevices.values());
    }

    public synchronized void Dispose() {
        for (ReaderDevice device : mDevices.values()) {
            try {
                if (device.getRFIDReader().isConnected()) device.getRFIDReader().disconnect();
            } catch (InvalidUsageException | OperationFailureException ignored) {
            }
        }
        mDevices.clear();
        mDisposed = true;
    }

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice device);

        void RFIDReaderDisappeared(ReaderDevice device);
    }
}
