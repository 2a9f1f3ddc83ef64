/*
 * Looks for label printers by trying TCP port 9100 on every address in the device's Wi-Fi /24
 * subnet. search calls onPreDiscover on the caller's thread, then a background thread hands each
 * address to a 32-thread pool. Each connect that succeeds posts foundPrinter with a new
 * PrinterExecuter to the main thread. When the pool ends or the wait runs out, onPostDiscover is
 * posted; an exception instead posts discoveryError with its text.
 */
package com.ixmenex.printer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ixmenex.printer.executer.PrinterExecuter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 단말이 붙은 Wi-Fi 네트워크(/24)에서 라벨 프린터 포트(9100)가 열린 장비를 찾는다. 결과는 메인 스레드로 알린다.
 */
public class PrinterDiscoverer {
    /**
     * Raw printing port used both to probe hosts and for the PrinterExecuter that is reported.
     */
    private static final int PORT = 9100;
    /**
     * Connect timeout in milliseconds for each probed host.
     */
    private static final int TIMEOUT = 300;

    public interface OnDiscoverListener {
        void onPreDiscover();

        void foundPrinter(PrinterExecuter printer);

        void onPostDiscover();

        void discoveryError(String message);
    }

    public static void search(Context context, OnDiscoverListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onPreDiscover();

        new Thread(() -> {
            try {
                // With 254 hosts and 32 threads, a round of timeouts is about 8 × 300 ms, roughly
                // 2.4 s at worst.
                ExecutorService pool = Executors.newFixedThreadPool(32);
                for (String host : hosts(context)) {
                    pool.execute(() -> {
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(host, PORT), TIMEOUT);
                            // Posted from pool threads, so printers can arrive in any order.
                            main.post(() -> listener.foundPrinter(new PrinterExecuter(host, PORT)));
                        } catch (IOException ignored) {
                        }
                    });
                }
                // shutdown lets the queued probes finish; awaitTermination then blocks up to one
                // minute.
                pool.shutdown();
                pool.awaitTermination(1, TimeUnit.MINUTES);
                // Posted whether the pool finished or the one-minute wait ran out.
                main.post(listener::onPostDiscover);
            } catch (Exception e) {
                main.post(() -> listener.discoveryError(e.toString()));
            }
        }).start();
    }

    // 단말의 Wi-Fi 주소와 같은 /24 의 주소들
    private static Set<String> hosts(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiManager gives the IPv4 address as an int with the first octet in the lowest byte.
        int ip = wifi.getConnectionInfo().getIpAddress();
        // Zero means the device has no Wi-Fi address, and this ends the search through
        // discoveryError.
        if (ip == 0) throw new IOException("Wi-Fi 연결 없음");
        // For address a.b.c.d, shifting out bytes low to high gives the prefix "a.b.c.".
        String net = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
        Set<String> hosts = new LinkedHashSet<>();
        // Covers .1 to .254 and skips .0 and .255; the device's own address is included.
        for (int i = 1; i < 255; i++) hosts.add(net + i);
        return hosts;
    }
}
