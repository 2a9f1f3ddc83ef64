package com.ixmenex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the server and printer stand-ins (stubs/) once per JVM, outside Robolectric's sandbox: their classes are
 * loaded by the system class loader, so every test class talks to the same running stand-in over 127.0.0.1.
 */
public final class StandIns {
    public static final int PRINTER_PORT = 9100;

    private StandIns() {
    }

    public static synchronized void server() {
        if (!listening(80)) start("com.ixmenex.stubs.server.StandInServer", "main", "80", "stubs/server/data.json");
    }

    public static synchronized void printer() {
        if (!listening(PRINTER_PORT)) start("com.ixmenex.stubs.printer.PrinterStandIn", "main", String.valueOf(PRINTER_PORT));
    }

    private static void start(String cls, String method, String... args) {
        try {
            Class.forName(cls, true, ClassLoader.getSystemClassLoader())
                    .getMethod(method, String[].class).invoke(null, (Object) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in " + cls + " did not start", e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
