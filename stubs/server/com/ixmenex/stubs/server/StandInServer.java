// Stand-in for the app's backend server (pda.backend.example, pda.example, pda.scanner-app.example): HTTP, routing, version gate.
package com.ixmenex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    interface Handler { Res handle(Req q) throws Exception; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer mServer;
    static State mState;
    private static final List<Object[]> mRoutes = new ArrayList<>();

    /** args: [port (80)] [data file (stubs/server/data.json)] */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs/server/data.json");
    }

    public static synchronized void start(int port, String dataFile) throws IOException {
        stop();
        mState = new State(new File(dataFile));
        mRoutes.clear();
        Handlers.register();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", StandInServer::dispatch);
        mServer.start();
        System.out.println("[server] listening on 127.0.0.1:" + port + ", data " + dataFile);
    }

    public static synchronized void stop() {
        if (mServer != null) mServer.stop(0);
        mServer = null;
    }

    /** The server's state, for a test in the same JVM (e.g. state().mReports, state().mPicks). */
    public static State state() { return mState; }

    static void route(String method, String pattern, Handler h) { mRoutes.add(new Object[]{method, pattern.split("/"), h}); }

    private static void dispatch(HttpExchange ex) throws IOException {
        long t0 = System.currentTimeMillis();
        Req q = null;
        Res res;
        try {
            q = new Req(ex);
            synchronized (StandInServer.class) {
                mState.reloadIfChanged();
                res = handle(q);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            res = Res.text(500, "서버 오류: " + e.getClass().getSimpleName() + " " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", res.mType);
        if (res.mDisposition != null) ex.getResponseHeaders().set("Content-Disposition", res.mDisposition);
        ex.sendResponseHeaders(res.mCode, res.mBody.length == 0 ? -1 : res.mBody.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.mBody);
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                + (q != null && q.header("CD_USER") != null ? " user=" + q.header("CD_USER") : "")
                + (q != null && q.header("CD_CUSTOMER") != null ? " wh=" + q.header("CD_CUSTOMER") : "")
                + " -> " + res.mCode + " " + res.mBody.length + "B " + (System.currentTimeMillis() - t0) + "ms");
    }

    private static Res handle(Req q) throws Exception {
        if (q.mMethod.equals("GET") && q.mPath.equals("apk/" + mState.data.VERSION.APK)) {
            Res r = new Res(200, "application/vnd.android.package-archive", apk());
            r.mDisposition = "attachment; filename=" + mState.data.VERSION.APK;
            return r;
        }
        // an app older than the offered version gets 426 with the APK address on every call (crash reports aside)
        String ver = q.header("CD_VERSION");
        if (ver != null && ver.matches("\\d+") && Integer.parseInt(ver) < mState.data.VERSION.CD_VERSION && !q.mPath.startsWith("base/"))
            return Res.text(426, "http://" + (q.header("Host") == null ? "pda.backend.example" : q.header("Host")) + "/apk/" + mState.data.VERSION.APK);
        for (Object[] r : mRoutes) {
            String[] p = (String[]) r[1];
            if (!r[0].equals(q.mMethod) || p.length != q.mSeg.size()) continue;
            List<String> args = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) {
                if (p[i].equals("*")) args.add(q.mSeg.get(i));
                else ok = p[i].equals(q.mSeg.get(i));
            }
            if (ok) {
                q.mArgs = args;
                return ((Handler) r[2]).handle(q);
            }
        }
        return Res.text(404, "없는 주소입니다: " + q.mMethod + " /" + q.mPath);
    }

    /** The update package: a small zip (an APK is one) naming the offered version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive holds only assets/version.txt and no AndroidManifest.xml or compiled
            // code, so a device can read the offered version from it but Android's package
            // installer cannot install it as a real APK.
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((mState.data.VERSION.CD_VERSION + " " + mState.data.VERSION.DS_VERSION + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static final class Req {
        final String mMethod, mPath;
        final List<String> mSeg = new ArrayList<>();
        List<String> mArgs;
        final HttpExchange mEx;
        final byte[] mRaw;

        Req(HttpExchange ex) throws IOException {
            mEx = ex;
            mMethod = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            for (String s : raw.split("/", -1)) mSeg.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            mPath = String.join("/", mSeg);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
            mRaw = b.toByteArray();
        }

        String header(String name) { return mEx.getRequestHeaders().getFirst(name); }
        String arg(int i) { return mArgs.get(i); }
        String text() { return new String(mRaw, StandardCharsets.UTF_8); }
        JsonElement body() { return mRaw.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text()); }
        /** The caller's warehouse: the app sends it as CD_CUSTOMER after login; none = every warehouse. */
        boolean inWarehouse(String cd) {
            String wh = header("CD_CUSTOMER");
            return wh == null || wh.isEmpty() || wh.equals(cd);
        }
    }

    static final class Res {
        final int mCode;
        final String mType;
        final byte[] mBody;
        String mDisposition;

        Res(int code, String type, byte[] body) { mCode = code; mType = type; mBody = body; }

        static Res text(int code, String s) { return new Res(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Res json(Object o) { return new Res(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    }
}
