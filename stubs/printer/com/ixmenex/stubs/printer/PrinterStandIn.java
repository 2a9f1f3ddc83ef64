// Stand-in for the network label printer (a device): a ZPL listener on 127.0.0.1 that records every label it receives.
package com.ixmenex.stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the network label printer (a ZPL II printer on its raw TCP port, 9100) that the app
 * prints picking/packing labels on. It listens on 127.0.0.1, keeps formats stored with ^DF (deleted
 * with ^ID), takes fonts sent with ~DY, and "prints" each label: a recalled format (^XF) gets its
 * ^FN fields filled with the label's ^FD data (^FH escapes decoded). Every printed label is kept in
 * memory ({@link #labels()}) and appended as one line to the log file.
 * Run: java ... PrinterStandIn [port=9100] [log file]   (or -Dprinter.log=FILE)
 */
public class PrinterStandIn {
    private static final List<String> LABELS = new ArrayList<>();
    private static final Map<String, List<String>> FORMATS = new HashMap<>();

    private final ServerSocket mServer;
    private final File mLog;

    public PrinterStandIn(int port, File log) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mLog = log;
        Thread t = new Thread(() -> {
            while (!mServer.isClosed()) {
                try (Socket s = mServer.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) data.write(buf, 0, n);
                    receive(data.toByteArray());
                } catch (IOException e) {
                    if (!mServer.isClosed()) e.printStackTrace();
                }
            }
        }, "printer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** printed labels, oldest first: "^XA...^XZ" with the data in place of each ^FN */
    public static synchronized List<String> labels() {
        return new ArrayList<>(LABELS);
    }

    /** formats stored on the printer (^DF), e.g. "R:PICKING.ZPL" */
    public static synchronized List<String> formats() {
        return new ArrayList<>(FORMATS.keySet());
    }

    // splits the stream into commands (^xx / ~xx ...); ~DY carries binary data of a given length
    private void receive(byte[] in) throws IOException {
        synchronized (PrinterStandIn.class) {
            List<String> block = null;
            int i = 0;
            while (i < in.length) {
                if (in[i] != '^' && in[i] != '~') { i++; continue; }
                if (in.length - i > 3 && new String(in, i, 3, StandardCharsets.US_ASCII).equals("~DY")) {
                    int p = i, commas = 0;
                    while (p < in.length && commas < 5) if (in[p++] == ',') commas++;
                    String[] a = new String(in, i + 3, p - i - 3, StandardCharsets.US_ASCII).split(",", -1);
                    i = p + Integer.parseInt(a[3].trim());
                    continue;
                }
                int j = i + 1;
                while (j < in.length && in[j] != '^' && in[j] != '~') j++;
                String cmd = new String(in, i, j - i, StandardCharsets.UTF_8).replaceAll("[\\r\\n]+$", "");
                i = j;
                if (cmd.startsWith("^XA")) block = new ArrayList<>();
                else if (cmd.startsWith("^XZ")) { if (block != null) label(block); block = null; }
                else if (block != null) block.add(cmd);
            }
        }
    }

    private void label(List<String> block) throws IOException {
        String first = block.isEmpty() ? "" : block.get(0);
        if (first.startsWith("^ID")) {
            String glob = first.substring(3).replace(".", "\\.").replace("*", ".*");
            FORMATS.keySet().removeIf(name -> name.matches(glob));
            return;
        }
        if (first.startsWith("^DF")) {
            int from = block.size() > 1 && block.get(1).equals("^FS") ? 2 : 1;
            FORMATS.put(first.substring(3), new ArrayList<>(block.subList(from, block.size())));
            return;
        }
        // a stored format (^XF) gets this label's field data; a label sent whole prints as it is
        Map<String, String> data = new HashMap<>();
        List<String> format = null;
        for (int k = 0; k < block.size(); k++) {
            String cmd = block.get(k);
            if (cmd.startsWith("^XF")) {
                format = FORMATS.getOrDefault(cmd.substring(3), new ArrayList<>());
            } else if (cmd.startsWith("^FN") && k + 1 < block.size()) {
                String hex = block.get(k + 1).startsWith("^FH") ? block.get(k + 1).substring(3) : null;
                String fd = block.get(k + (hex == null ? 1 : 2));
                if (fd.startsWith("^FD")) data.put(cmd.substring(3), unhex(fd.substring(3), hex));
            }
        }
        StringBuilder out = new StringBuilder("^XA");
        for (String cmd : format == null ? block : format)
            out.append(format != null && cmd.startsWith("^FN") ? "^FD" + data.getOrDefault(cmd.substring(3), "") : cmd);
        String label = out.append("^XZ").toString();
        LABELS.add(label);
        if (mLog != null) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(mLog, true), StandardCharsets.UTF_8)) {
                w.write(label.replace("\n", " ") + "\n");
            }
        }
    }

    private static String unhex(String text, String indicator) {
        if (indicator == null) return text;
        char c = indicator.isEmpty() ? '_' : indicator.charAt(0);
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < b.length; k++) {
            if (b[k] == c && k + 2 < b.length) {
                out.write(Integer.parseInt(new String(b, k + 1, 2, StandardCharsets.US_ASCII), 16));
                k += 2;
            } else out.write(b[k]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        String log = args.length > 1 ? args[1] : System.getProperty("printer.log", "printer-labels.txt");
        PrinterStandIn printer = new PrinterStandIn(port, new File(log));
        System.out.println("printer stand-in on 127.0.0.1:" + printer.getPort() + ", labels -> " + log);
        Thread.currentThread().join();
    }
}
