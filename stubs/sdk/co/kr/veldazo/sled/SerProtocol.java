// Stand-in for the sled SDK's serial protocol engine (vendor SDK, not served by any registry); its wire protocol is this file's own.
package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Talks to the sled over a serial Port, one request at a time. Every frame is
 * h0 h1 0x03 lenHi lenLo payload sumHi sumLo, where len counts the whole frame and sum is the low 16
 * bits of the sum of the bytes before it (the frame SerialReadThread checks).
 * <ul>
 * <li>host → sled 'S''P': payload = request text "method arg ..." (null as "-", byte[] as hex).</li>
 * <li>sled → host 'S''P': payload = the reply text (a result code or value); one per request.</li>
 * <li>sled → host 'C''@': RF packets of 8 + 4*words bytes, header {1, result, msgHi, msgLo, 0, words, 0, 0},
 * then text padded with 0 → client message (0, msg, result, text). 40 03 BF FC BF FC BF FC: RF operation aborted.</li>
 * <li>sled → host 0x83 0x80 or 's''p': payload = {msg, text...} → client message (2, msg, 0, text).</li>
 * <li>sled → host 'c''`': notification, byte 5 kind and byte 6 value, as SerialReadThread sorts them:
 * trigger (0/1,0), mode key (0/1,1), sled attached/detached (0/1,2), battery level (2), sleep state (3),
 * inventory state (5), resend request (8).</li>
 * </ul>
 * SerialReadThread takes each read as one frame (plus at most one trailing notification), so a Port
 * hands over one frame per read. The Port comes from {@link #portOpener}; without one there is no
 * sled and open() fails.
 */
public class SerProtocol implements ProtocolLink {
    public interface Port {
        /** Reads what is available, waiting briefly; 0 when nothing came, -1 when the line is gone. */
        int read(byte[] buffer) throws IOException;

        void write(byte[] data) throws IOException;

        void close();
    }

    public interface PortOpener {
        Port open(boolean secondary) throws IOException;
    }

    /** Opens the sled's serial line; set by whoever provides the sled (none on this machine). */
    public static PortOpener portOpener;

    static final int OP_IDLE = 0;
    static final int OP_INVENTORY = 2;
    static final int OP_CONNECTING = 65552;
    private static final long REPLY_TIMEOUT_MS = 1500;
    private static final String TAG = "SerProtocol";
    private static final String[] NATION_ISO = {"KR", "EU", "US", "AU", "BD", "BR", "BN", "CN", "HK", "IN", "ID", "IR",
            "IL", "JP", "JP", "JO", "MY", "MA", "NZ", "PK", "PE", "PH", "SG", "ZA", "TW", "TH", "UY", "VE", "VN", "RU", "DZ",
            "EG", "CL", "GT", "MO", "NI", "KH", "MM"};
    // Module type by nation, following the board suffixes of RF_GetAvailableRegionAtThisDevice
    private static final int[] MODULE_TYPE = {0, 1, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 2, 3, 1, 0, 7, 0, 1, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 6, 5, 8, 0, 0, 0, 1, 1};

    public final SerialHandler handler = new SerialHandler(Looper.getMainLooper());
    public final NotifyListener notifyListener = new NotifyListener();
    /** Present while the line is open. */
    public BarcodeManager barcodeManager;

    private Handler mClient;
    private volatile Port mPort;
    private SerialReadThread mReadThread;
    private volatile int mOperation = OP_IDLE;
    private volatile boolean mBlocked;
    private long mReadyAt;
    private int mStatus = 1;
    private boolean mStatusKnown;

    private final Object mCallLock = new Object();
    private final Object mReplyLock = new Object();
    private boolean mWaiting;
    private String mReply;
    private byte[] mLastRequest;

    public SerProtocol(Context context, Handler handler) {
        setContext(context, handler);
    }

    public void setContext(Context context, Handler handler) {
        mClient = handler;
    }

    /** Nation (0 ~ 37) of an ISO 3166 alpha-2 code; -3 when unknown. */
    public static int getNationFromIso(String iso) {
        for (int i = 0; iso != null && i < NATION_ISO.length; i++) {
            if (NATION_ISO[i].equalsIgnoreCase(iso.trim())) return i;
        }
        return SDConsts.RFResult.ARGUMENT_ERROR;
    }

    // ---- line ----

    public boolean open() {
        return openPort(false);
    }

    public boolean openSecondary() {
        return openPort(true);
    }

    private synchronized boolean openPort(boolean secondary) {
        if (mPort != null) return true;
        try {
            mPort = portOpener == null ? null : portOpener.open(secondary);
        } catch (IOException e) {
            DebugLog.log(0, true, TAG, "open failed: " + e);
        }
        if (mPort == null) return false;
        barcodeManager = new BarcodeManager();
        mOperation = OP_IDLE;
        mReadThread = new SerialReadThread(this);
        // The read thread drops what arrives until the line is quiet, so requests wait for that.
        mReadyAt = System.currentTimeMillis() + (Build.FINGERPRINT != null && Build.FINGERPRINT.contains("user") ? 60 : 500) + 100;
        mReadThread.start();
        return true;
    }

    public boolean isOpened() {
        return mPort != null;
    }

    public boolean isBlocked() {
        return mBlocked;
    }

    public synchronized void close() {
        Port port = mPort;
        mPort = null;
        barcodeManager = null;
        mOperation = OP_IDLE;
        if (mReadThread != null) mReadThread.shutdown();
        mReadThread = null;
        if (port != null) port.close();
        reply(String.valueOf(SDConsts.RFResult.NOT_AVAILABLE));
    }

    /** Called by SerialReadThread. */
    int read(byte[] buffer) {
        Port port = mPort;
        if (port == null || Thread.currentThread() != mReadThread) {
            if (Thread.currentThread() instanceof SerialReadThread)
                ((SerialReadThread) Thread.currentThread()).shutdown();
            ByteUtils.sleep(10);
            return 0;
        }
        int n;
        try {
            n = port.read(buffer);
        } catch (IOException e) {
            n = -1;
        }
        if (n < 0) {
            lost(port);
            return 0;
        }
        return n;
    }

    private void lost(Port port) {
        if (mPort != port) return;
        DebugLog.log(0, true, TAG, "serial line lost");
        close();
        sendNotification(1, SDConsts.SDCmdMsg.SLED_UNKNOWN_DISCONNECTED, 0, null);
    }

    static byte[] frame(int h0, int h1, byte[] payload) {
        int len = payload.length + 7;
        byte[] f = new byte[len];
        f[0] = (byte) h0;
        f[1] = (byte) h1;
        f[2] = 3;
        f[3] = (byte) (len >> 8);
        f[4] = (byte) len;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < len - 2; i++) sum += f[i] & 0xFF;
        f[len - 2] = (byte) (sum >> 8);
        f[len - 1] = (byte) sum;
        return f;
    }

    private static String payloadText(byte[] frame, int from) {
        String s = new String(frame, from, Math.max(0, frame.length - 2 - from), StandardCharsets.UTF_8);
        return s.trim();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        return sb.toString();
    }

    private void write(byte[] frame) {
        Port port = mPort;
        if (port == null) return;
        try {
            synchronized (port) {
                port.write(frame);
            }
        } catch (IOException e) {
            lost(port);
        }
    }

    /**
     * Sends one request and waits for its reply; "-7" when the line is closed, "-32" on timeout.
     */
    private String call(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object p : parts) {
            if (text.length() > 0) text.append(' ');
            text.append(p == null ? "-" : p instanceof byte[] ? hex((byte[]) p) : String.valueOf(p));
        }
        synchronized (mCallLock) {
            if (mPort == null) return String.valueOf(SDConsts.RFResult.NOT_AVAILABLE);
            long settle = mReadyAt - System.currentTimeMillis();
            if (settle > 0) ByteUtils.sleep(settle);
            synchronized (mReplyLock) {
                mReply = null;
                mWaiting = true;
                mLastRequest = frame('S', 'P', text.toString().getBytes(StandardCharsets.UTF_8));
            }
            write(mLastRequest);
            synchronized (mReplyLock) {
                long start = System.currentTimeMillis();
                // A reply still arriving in pieces keeps the wait going.
                while (mReply == null && mWaiting) {
                    long left = Math.max(start, ByteUtils.lastReceived) + REPLY_TIMEOUT_MS - System.currentTimeMillis();
                    if (left <= 0) break;
                    try {
                        mReplyLock.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                String r = mReply;
                mWaiting = false;
                mReply = null;
                return r == null ? String.valueOf(SDConsts.RFResult.TIMEOUT) : r;
            }
        }
    }

    private void reply(String text) {
        synchronized (mReplyLock) {
            if (mWaiting && mReply == null) {
                mReply = text;
                mReplyLock.notifyAll();
            } else if (text != null && !mWaiting) {
                DebugLog.log(1, false, TAG, "reply without request: " + text);
            }
        }
    }

    private void resend() {
        byte[] last;
        synchronized (mReplyLock) {
            last = mWaiting && mReply == null ? mLastRequest : null;
        }
        if (last != null) write(last);
    }

    private int callInt(Object... parts) {
        return ByteUtils.parseNumber(call(parts));
    }

    private boolean callOk(Object... parts) {
        return callInt(parts) == SDConsts.RFResult.SUCCESS;
    }

    private String[] callList(Object... parts) {
        String r = call(parts);
        return r.isEmpty() || r.startsWith("-") ? null : r.split(",");
    }

    // ---- client messages ----

    public void sendNotification(int what, int arg1, int arg2, Object obj) {
        Handler h = mClient;
        if (h != null) h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void sendNotificationDelayed(int what, int arg1, int arg2, long delayMillis) {
        Handler h = mClient;
        if (h != null) h.sendMessageDelayed(h.obtainMessage(what, arg1, arg2), delayMillis);
    }

    public int getCurrentOperation() {
        return mOperation;
    }

    int getMode() {
        return mOperation;
    }

    // ---- sled (SD/SB) ----

    public int wakeup() {
        // A sled that reported itself awake needs no wakeup command.
        if (mStatusKnown && mStatus == 0) return SDConsts.RFResult.SUCCESS;
        return callInt("wakeup");
    }

    public void prepareConnect() {
        mOperation = OP_CONNECTING;
    }

    public int processSdCommand(byte cmd) {
        try {
            return callInt("processSdCommand", cmd);
        } finally {
            if (mOperation == OP_CONNECTING) mOperation = OP_IDLE;
        }
    }

    public String processSdCommandString(byte cmd) {
        return call("processSdCommandString", cmd);
    }

    public int processSdCommandWithArg(byte cmd, byte arg) {
        return callInt("processSdCommandWithArg", cmd, arg);
    }

    public int processSdCommandWithBytes(byte cmd, byte[] arg) {
        return callInt("processSdCommandWithBytes", cmd, arg);
    }

    public int processSbCommand(byte cmd) {
        return callInt("processSbCommand", cmd);
    }

    public int processSbCommandWithBytes(byte cmd, byte[] arg) {
        return callInt("processSbCommandWithBytes", cmd, arg);
    }

    // ---- RF ----

    public boolean prepareAccess(boolean buzzer) {
        return callOk("prepareAccess", buzzer);
    }

    public int startInventory(boolean fastMode, boolean vibration, boolean locating, boolean withLocating, boolean phase, boolean freq) {
        int r = callInt("startInventory", fastMode, vibration, locating, withLocating, phase, freq);
        if (r == SDConsts.RFResult.SUCCESS) mOperation = OP_INVENTORY;
        return r;
    }

    public int stopInventory() {
        int r = callInt("stopInventory");
        if (r == SDConsts.RFResult.SUCCESS && mOperation == OP_INVENTORY) mOperation = OP_IDLE;
        return r;
    }

    public int performInventoryCustom(int memType, int memAddress, int lenInWord, String accessPassword) {
        int r = callInt("performInventoryCustom", memType, memAddress, lenInWord, accessPassword);
        if (r == SDConsts.RFResult.SUCCESS) mOperation = OP_INVENTORY;
        return r;
    }

    public int sendRfCommand(int cmd) {
        return callInt("sendRfCommand", cmd);
    }

    public int setRfCommand(int cmd, String v1, String v2, String v3, String v4) {
        return callInt("setRfCommand", cmd, v1, v2, v3, v4);
    }

    /** The parameter's value as text; "" when the sled gives none. */
    public String getParameter(int param) {
        return call("getParameter", param);
    }

    public int setParameter(int param, String value) {
        return callInt("setParameter", param, value);
    }

    public int getModuleConfig(int config) {
        return callInt("getModuleConfig", config);
    }

    public int setModuleConfig(int config, String value) {
        return callInt("setModuleConfig", config, value);
    }

    public int getModuleType(int nation) {
        return nation >= 0 && nation < MODULE_TYPE.length ? MODULE_TYPE[nation] : SDConsts.RFResult.ARGUMENT_ERROR;
    }

    public String[] getEnableChannels() {
        return callList("getEnableChannels");
    }

    public String[] getDefaultChannels(int nation) {
        return callList("getDefaultChannels", nation);
    }

    public int setEnableChannels(int nation, String[] channels) {
        return callInt("setEnableChannels", nation, channels == null ? null : String.join(",", channels));
    }

    public boolean resetToFactoryDefaults() {
        return callOk("resetToFactoryDefaults");
    }

    /** Each criteria travels as memType:startPosByte:maskBits:action:mask, joined by ','. */
    public int setSelection(SelectionCriterias criterias) {
        StringBuilder sb = new StringBuilder();
        for (SelectionCriterias.Criteria c : criterias.getCriteria()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(c.getSelectMemType()).append(':').append(c.getSelectStartPosByte()).append(':')
                    .append(c.getSelectMaskLengthBit()).append(':').append(c.getSelectAction()).append(':').append(c.getSelectMask());
        }
        return callInt("setSelection", sb.toString());
    }

    public SelectionCriterias getSelection() {
        String[] list = callList("getSelection");
        if (list == null) return null;
        SelectionCriterias criterias = new SelectionCriterias();
        for (String item : list) {
            String[] f = item.split(":");
            if (f.length != 5 || criterias.makeCriteria(ByteUtils.parseNumber(f[0]), f[4], ByteUtils.parseNumber(f[1]),
                    ByteUtils.parseNumber(f[2]), ByteUtils.parseNumber(f[3])) != SDConsts.RFResult.SUCCESS)
                return null;
        }
        return criterias;
    }

    public int blockWrite(int memType, int memAddress, String value, String accessPassword) {
        return callInt("blockWrite", memType, memAddress, value, accessPassword);
    }

    public int blockPermalock(int memBank, int lockMask, int lockAction, String accessPassword) {
        return callInt("blockPermalock", memBank, lockMask, lockAction, accessPassword);
    }

    public int blockErase(int memType, int memAddress, int lenInWord, String accessPassword) {
        return callInt("blockErase", memType, memAddress, lenInWord, accessPassword);
    }

    public int kill(String killPassword, String accessPassword) {
        return callInt("kill", killPassword, accessPassword);
    }

    public int lock(String mask, String action, String accessPassword) {
        return callInt("lock", mask, action, accessPassword);
    }

    public int read(int memType, int wordAddress, int lenInWord, String accessPassword) {
        return callInt("read", memType, wordAddress, lenInWord, accessPassword);
    }

    public int write(int memType, int wordAddress, String value, String accessPassword, int operation) {
        return callInt("write", memType, wordAddress, value, accessPassword, operation);
    }

    public void requestSetting(int setting) {
        call("requestSetting", setting);
    }

    public int nxpKeyInsertion(int tamType, String key) {
        return callInt("nxpKeyInsertion", tamType, key);
    }

    public int nxpKeyVerification(int tamType) {
        return callInt("nxpKeyVerification", tamType);
    }

    public int nxpKeyActivation(int tamType) {
        return callInt("nxpKeyActivation", tamType);
    }

    public int nxpAuthenticateTam1() {
        return callInt("nxpAuthenticateTam1");
    }

    public int nxpAuthenticateTam2(int tamType, int blockAddress, int block) {
        return callInt("nxpAuthenticateTam2", tamType, blockAddress, block);
    }

    // ---- firmware ----

    public int updateRfidFirmware(String path) {
        return upgrade(path, false, true);
    }

    public int updateSledFirmware(String path, boolean onlyNewer) {
        return upgrade(path, onlyNewer, false);
    }

    private int upgrade(String path, boolean versionCheck, boolean extended) {
        String version = String.format(Locale.ROOT, "%-15s", processSdCommandString((byte) 0));
        mBlocked = true;
        try {
            FirmwareUpgrader upgrader = new FirmwareUpgrader(this, version, versionCheck, extended);
            return upgrader.upgradeFWBegin(path) && upgrader.upgradeFW(path) && upgrader.upgradeFWEnd()
                    ? SDConsts.RFResult.SUCCESS : SDConsts.RFResult.FAILURE;
        } catch (RuntimeException e) {
            DebugLog.log(0, true, TAG, "upgrade failed: " + e);
            return SDConsts.RFResult.FAILURE;
        } finally {
            mBlocked = false;
        }
    }

    @Override
    public int sendUpgradeBegin(byte[] data) {
        return callInt("sendUpgradeBegin", data);
    }

    @Override
    public int sendUpgradeData(byte[] data) {
        return callInt("sendUpgradeData", data);
    }

    @Override
    public int sendUpgradeEnd(byte[] data) {
        return callInt("sendUpgradeEnd", data);
    }

    /** Progress goes to the client as (1, msg.what, percent). */
    @Override
    public void sendProgress(Message msg) {
        sendNotification(1, msg.what, msg.arg1, null);
    }

    // ---- barcode ----

    public static class BarcodeManager {
        volatile boolean paused;
    }

    public String getBarcodeRevision() {
        return call("getBarcodeRevision");
    }

    public boolean pauseBarcode() {
        BarcodeManager bm = barcodeManager;
        boolean ok = bm != null && callOk("pauseBarcode");
        if (ok) bm.paused = true;
        return ok;
    }

    public boolean resumeBarcode(BCResumeListener listener) {
        BarcodeManager bm = barcodeManager;
        boolean ok = bm != null && callOk("resumeBarcode");
        if (ok) {
            bm.paused = false;
            if (listener != null) handler.post(() -> listener.onCompleted(SDConsts.RFResult.SUCCESS));
        }
        return ok;
    }

    public boolean pressBarcodeTrigger() {
        BarcodeManager bm = barcodeManager;
        return bm != null && !bm.paused && callOk("pressBarcodeTrigger");
    }

    public boolean releaseBarcodeTrigger(boolean force) {
        return barcodeManager != null && callOk("releaseBarcodeTrigger", force);
    }

    public int setBarcodeParam(int param, String name, String value) {
        return callInt("setBarcodeParam", param, name, value);
    }

    public String getBarcodeParamString(int param, String name) {
        return call("getBarcodeParamString", param, name);
    }

    public int getBarcodeParamInt(int param, String name) {
        return callInt("getBarcodeParamInt", param, name);
    }

    // ---- from SerialReadThread ----

    void setAckReceived(boolean received) {
        // A reply cut off on the line is asked for again.
        if (!received) resend();
    }

    void onReAck() {
        resend();
    }

    void onBbData(byte[] frame) {
        reply(payloadText(frame, 5));
    }

    void onRfData(byte[] packet) {
        if (packet.length == 8 && (packet[0] & 0xFF) == 0x40 && packet[1] == 3) {
            if (mOperation == OP_INVENTORY) mOperation = OP_IDLE;
            return;
        }
        if (packet.length < 8) return;
        int msg = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        String text = new String(packet, 8, packet.length - 8, StandardCharsets.UTF_8).replace("\0", "").trim();
        sendNotification(0, msg, packet[1], text.isEmpty() ? null : text);
    }

    void onBbbcData(byte[] frame) {
        if (frame.length < 8) return;
        sendNotification(2, frame[5] & 0xFF, 0, payloadText(frame, 6));
    }

    void onNotifyStart() {
        sendNotification(1, SDConsts.SDCmdMsg.TRIGGER_PRESSED, 0, null);
    }

    void onNotifyStop() {
        sendNotification(1, SDConsts.SDCmdMsg.TRIGGER_RELEASED, 0, null);
    }

    void onSecondaryStart() {
        sendNotification(1, SDConsts.SDCmdMsg.SLED_WAKEUP, 0, null);
    }

    void onSecondaryStop() {
        sendNotification(1, SDConsts.SDCmdMsg.SLED_UNKNOWN_DISCONNECTED, 0, null);
    }

    void setLevel(int level) {
        sendNotification(1, SDConsts.SDCmdMsg.BATTERY_STATE_CHANGED, level, null);
    }

    void setStatusFlag(boolean known) {
        mStatusKnown = known;
    }

    /** 0 awake, 1 asleep */
    void setStatus(int status) {
        mStatus = status;
    }

    void onInventoryState(byte state) {
        if (state != 0) mOperation = OP_INVENTORY;
        else if (mOperation == OP_INVENTORY) mOperation = OP_IDLE;
    }

    /** The mode key: a press asks the client to switch mode once. */
    public class NotifyListener {
        private boolean mPressed;

        public void start() {
            if (!mPressed) {
                mPressed = true;
                sendNotification(1, SDConsts.SDCmdMsg.MODE_KEY_PRESSED, 1, null);
            }
        }

        public void setActive(boolean active) {
            mPressed = active;
        }
    }

    /** The engine's own messages; 2 = battery low while reading, which ends the inventory. */
    public class SerialHandler extends Handler {
        SerialHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && mOperation == OP_INVENTORY && stopInventory() == SDConsts.RFResult.SUCCESS)
                sendNotification(0, SDConsts.RFCmdMsg.NOTIFY, SDConsts.RFResult.LOW_BATTERY, null);
        }
    }
}
