/*
 * One TCP connection to a ZPL printer that sends label formats and labels. open connects and
 * resets the record of formats sent. print lets a listener fill a LabelParameter, sends the
 * builder's stored format only the first time its name appears on this connection, then sends one
 * label per parameter map. I/O errors come out as unchecked PrinterException. The socket, stream
 * and format set are mutable fields with no locking.
 */
package com.ixmenex.printer.executer;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.printer.LabelParameter;
import com.ixmenex.printer.PrinterConnectionException;
import com.ixmenex.printer.PrinterException;
import com.ixmenex.printer.template.LabelBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ZPL II 라벨 프린터 (TCP raw 포트) 한 대와의 연결.
 */
public class PrinterExecuter {
    /**
     * Milliseconds allowed for the connect in open.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Only one type exists, and getPrinterType always returns it.
     */
    public enum PrinterType {
        ZPL(R.drawable.sel_menu_import);

        private final int mLogoRes;

        PrinterType(int logoRes) {
            mLogoRes = logoRes;
        }

        public int getLogoRes() {
            return mLogoRes;
        }
    }

    @FunctionalInterface
    public interface OnParameterListener {
        void onParameter(LabelParameter parameter);
    }

    private final String mTcpAddress;
    private final int mPort;
    private Socket mSocket;
    private OutputStream mOut;
    // 이번 연결에서 내려보낸 양식
    private final Set<String> mFormats = new HashSet<>();

    public PrinterExecuter(String tcpAddress, int port) {
        mTcpAddress = tcpAddress;
        mPort = port;
    }

    public String getTcpAddress() {
        return mTcpAddress;
    }

    public PrinterType getPrinterType() {
        return PrinterType.ZPL;
    }

    /**
     * InetSocketAddress throws IllegalArgumentException for a port outside 0 to 65535, so that
     * case is caught along with I/O failures.
     */
    public void open() {
        try {
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(mTcpAddress, mPort), CONNECT_TIMEOUT);
            mOut = mSocket.getOutputStream();
            // A new connection starts with an empty record, so each format is sent again once.
            mFormats.clear();
        } catch (IOException | IllegalArgumentException e) {
            // Drops the half-made socket before rethrowing as PrinterConnectionException.
            close();
            throw new PrinterConnectionException(mTcpAddress, mPort, e);
        }
    }

    /**
     * Needs a successful open first, because mOut is null before open and after close.
     */
    public void flush() {
        try {
            mOut.flush();
        } catch (IOException e) {
            throw new PrinterException(e);
        }
    }

    /**
     * Can be called more than once; the null check skips a socket that is already gone.
     */
    public void close() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException ignored) {
        }
        mSocket = null;
        mOut = null;
    }

    /**
     * 양식을 (연결당 한 번) 내려보내고, 파라미터 묶음마다 라벨 한 장을 출력한다.
     */
    public void print(LabelBuilder label, OnParameterListener listener) {
        // A fresh parameter list for each call; the listener adds one map per label.
        LabelParameter parameter = new LabelParameter();
        listener.onParameter(parameter);

        // Set.add is false for a name already present, so a second print with the same format name
        // on this connection sends labels only.
        if (mFormats.add(label.getFormatName()))
            send(label.toFormat().getBytes(StandardCharsets.UTF_8));
        // With no maps, only the format is sent, and only if it is new.
        for (Map<String, Object> values : parameter.getParams())
            send(label.toLabel(values).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 프린터 초기화: 저장된 양식을 지운다.
     */
    public void initializeResource(Context context) {
        // ^ID with R:*.ZPL deletes every stored .ZPL format in R:, and clearing mFormats makes the
        // next print send its format again.
        send("^XA^IDR:*.ZPL^FS^XZ".getBytes(StandardCharsets.US_ASCII));
        mFormats.clear();
    }

    /**
     * Requires an open connection, since mOut is set only by open.
     */
    private void send(byte[] data) {
        try {
            mOut.write(data);
        } catch (IOException e) {
            throw new PrinterException(e);
        }
    }
}
