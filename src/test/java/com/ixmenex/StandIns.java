package com.ixmenex;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Starts the server and printer stand-ins (stubs/) once per JVM, outside Robolectric's sandbox: their classes are
 * loaded by the system class loader, so every test class talks to the same running stand-in over 127.0.0.1.
 */
public final class StandIns {
    public static final int PRINTER_PORT = 9100;

    private StandIns() {
    }

    public static synchronized void server() {
        if (!listening(80)) {
            try {
                outside("com.ixmenex.stubs.server.StandInServer")
                        .getMethod("start", int.class, String.class).invoke(null, 80, "stubs/server/data.json");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
    }

    public static synchronized void printer() {
        if (!listening(PRINTER_PORT)) {
            try {
                outside("com.ixmenex.stubs.printer.PrinterStandIn").getConstructor(int.class, File.class)
                        .newInstance(PRINTER_PORT, new File("target/printer-labels.txt"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("printer stand-in did not start", e);
            }
        }
    }

    /** The labels the printer stand-in has received, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> printedLabels() {
        return (List<String>) call("com.ixmenex.stubs.printer.PrinterStandIn", "labels");
    }

    /** The formats stored in the printer stand-in's memory. */
    @SuppressWarnings("unchecked")
    public static List<String> printerFormats() {
        return (List<String>) call("com.ixmenex.stubs.printer.PrinterStandIn", "formats");
    }

    /** Stops the server stand-in; server() starts it again. */
    public static void stopServer() {
        call("com.ixmenex.stubs.server.StandInServer", "stop");
    }

    /** The server stand-in's in-memory state (its data). */
    public static Object serverState() {
        return call("com.ixmenex.stubs.server.StandInServer", "state");
    }

    private static Object call(String cls, String method) {
        try {
            return outside(cls).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> outside(String cls) throws ClassNotFoundException {
        return Class.forName(cls, true, ClassLoader.getSystemClassLoader());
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
