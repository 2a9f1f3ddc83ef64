// Stand-in for the Swing RFID reader SDK's base (vendor SDK, not served by any registry): a Bluetooth serial link.
package com.ixmenex.common.scanner.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Line protocol of this stand-in: commands go out as "name arg ...\n"; each line the reader sends,
 * "WHAT,data", is broadcast as AbstBluetoothConection.ACTION_MESSAGE (WHAT, data as BYTE_ARRAY_DATA).
 */
public abstract class BaseAPI {
    public enum InventoryMode { INVENTORY_NORMAL, SEARCH_WILDCARD }

    protected Context mContext;
    private BluetoothSocket mSocket;
    private volatile boolean mConnected;

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Connects on its own thread; the result is broadcast as WHAT 4 (connected) or 24 (failed). */
    public void connect(BluetoothDevice device) {
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(AbstBluetoothConection.SPP_UUID);
                socket.connect();
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                post(AbstBluetoothConection.WHAT_CONNECT_FAILED, null);
                return;
            }
            synchronized (this) {
                mSocket = socket;
                mConnected = true;
            }
            post(AbstBluetoothConection.WHAT_CONNECTED, null);
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    int comma = line.indexOf(',');
                    try {
                        int what = Integer.parseInt((comma < 0 ? line : line.substring(0, comma)).trim());
                        onMessage(what);
                        post(what, comma < 0 ? null : line.substring(comma + 1).getBytes(StandardCharsets.UTF_8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
            boolean lost;
            synchronized (this) {
                lost = mSocket == socket;
                if (lost) stop();
            }
            if (lost) post(AbstBluetoothConection.WHAT_CONNECTION_LOST, null);
        }, "SwingLink").start();
    }

    /** Closes the link without a lost report. */
    public synchronized void stop() {
        mConnected = false;
        closeQuietly(mSocket);
        mSocket = null;
    }

    protected void onMessage(int what) {
    }

    protected synchronized void send(Object... parts) {
        if (mSocket == null) return;
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(sb.length() == 0 ? "" : " ").append(p);
        try {
            OutputStream out = mSocket.getOutputStream();
            out.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            closeQuietly(mSocket);
        }
    }

    private void post(int what, byte[] data) {
        if (mContext != null) AbstBluetoothConection.sendMessage(mContext, what, data);
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
