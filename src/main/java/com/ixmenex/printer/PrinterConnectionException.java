/*
 * Connection failure that keeps the target as "host:port", for example "host:9100", next to the
 * cause.
 */
package com.ixmenex.printer;

/**
 * 프린터 연결 실패 (주소:포트)
 */
public class PrinterConnectionException extends PrinterException {
    private final String mConnectionInfo;

    public PrinterConnectionException(String tcpAddress, int port, Throwable cause) {
        super(cause);
        mConnectionInfo = tcpAddress + ":" + port;
    }

    public String getConnectionInfo() {
        return mConnectionInfo;
    }
}
