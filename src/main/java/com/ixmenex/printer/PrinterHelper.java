/*
 * Runs one piece of printer work on a single connection: open, the listener's work, flush, then
 * close. close runs in a finally block, so the socket is released even when the work or the flush
 * throws.
 */
package com.ixmenex.printer;

import com.ixmenex.printer.executer.PrinterExecuter;

/**
 * 프린터에 TCP 로 연결해 작업을 실행하고 연결을 닫는다. 백그라운드 스레드에서 호출한다.
 */
public class PrinterHelper {

    @FunctionalInterface
    public interface OnExecuteListener {
        void onExecute(PrinterExecuter executer);
    }

    public static void execute(String tcpAddress, int port, OnExecuteListener listener) {
        execute(new PrinterExecuter(tcpAddress, port), listener);
    }

    /**
     * If open throws, the listener never runs; open has already closed the partial socket.
     */
    public static void execute(PrinterExecuter printer, OnExecuteListener listener) {
        printer.open();
        try {
            listener.onExecute(printer);
            printer.flush();
        } finally {
            printer.close();
        }
    }
}
