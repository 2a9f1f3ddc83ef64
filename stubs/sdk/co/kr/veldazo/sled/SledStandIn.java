// Stand-in for the RFID sled itself (the device on the serial line behind SerProtocol.Port, no such hardware here):
// answers SerProtocol's requests from its own state (tag memory and firmware commands as not supported) and,
// while an inventory runs, reports the tags of its tags file.
package co.kr.veldazo.sled;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The sled in the reader's field: tags file lines are "EPC RSSI" (hex EPC, signal in dBm; '#' starts a comment).
 * It plugs in as SerProtocol.portOpener; the person's trigger is {@link #trigger(boolean)}, its battery {@link #battery(int)}.
 */
public class SledStandIn implements SerProtocol.PortOpener, SerProtocol.Port {
    public static final File TAGS = new File("stubs/sdk/co/kr/veldazo/sled/tags.txt");
    private static final long TAG_GAP_MS = 30, ROUND_GAP_MS = 200;

    private final File mTagsFile;
    private final LinkedBlockingQueue<byte[]> mOut = new LinkedBlockingQueue<>();
    private final Map<String, String> mRegisters = new HashMap<>();
    private volatile boolean mOpen, mConnected, mInventory, mLocating;
    private volatile String[] mSelection = new String[0];
    private List<String[]> mField = new ArrayList<>(), mRound = new ArrayList<>();
    private volatile long mNextTagAt;
    private volatile int mTriggerMode, mBattery = 80;

    public SledStandIn(File tagsFile) {
        mTagsFile = tagsFile;
    }

    /** Plugs the sled in: the reader's serial line opens onto it. */
    public static SledStandIn plugIn(File tagsFile) {
        SledStandIn sled = new SledStandIn(tagsFile);
        SerProtocol.portOpener = sled;
        return sled;
    }

    /** The sled's trigger key pressed (true) or released. */
    public void trigger(boolean pressed) {
        if (mOpen) mOut.add(SerProtocol.frame('c', '`', new byte[]{(byte) (pressed ? 0 : 1), 0, 0}));
    }

    /** The sled's battery runs down (or is charged) to the level in percent; the sled reports it. */
    public void battery(int level) {
        mBattery = level;
        if (mOpen) mOut.add(SerProtocol.frame('c', '`', new byte[]{2, (byte) level, 0}));
    }

    @Override
    public SerProtocol.Port open(boolean secondary) {
        mOpen = true;
        mOut.clear();
        return this;
    }

    @Override
    public void close() {
        mOpen = mInventory = mConnected = false;
    }

    @Override
    public int read(byte[] buffer) {
        if (!mOpen) return -1;
        byte[] f;
        try {
            f = mOut.poll(mInventory ? Math.max(1, Math.min(20, mNextTagAt - System.currentTimeMillis())) : 20, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        if (f == null) f = nextTag();
        if (f == null) return 0;
        System.arraycopy(f, 0, buffer, 0, f.length);
        return f.length;
    }

    /** The next tag of the running inventory round when it is due, as an RF packet in a 'C''@' frame. */
    private synchronized byte[] nextTag() {
        long now = System.currentTimeMillis();
        if (!mInventory || now < mNextTagAt) return null;
        if (mRound.isEmpty()) {
            mRound = new ArrayList<>(mField);
            if (mRound.isEmpty()) {
                mNextTagAt = now + ROUND_GAP_MS;
                return null;
            }
        }
        String[] tag = mRound.remove(0);
        mNextTagAt = now + (mRound.isEmpty() ? ROUND_GAP_MS : TAG_GAP_MS);
        double rssi = Double.parseDouble(tag[1]);
        String text = tag[0] + (mLocating ? String.format(Locale.ROOT, ";l:%d", Math.round(Math.max(0, Math.min(100, (rssi + 90) * 100 / 60))))
                : String.format(Locale.ROOT, ";r:%.1f", rssi));
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        int words = (t.length + 3) / 4;
        byte[] packet = new byte[8 + words * 4];
        packet[3] = (byte) SDConsts.RFCmdMsg.INVENTORY;
        packet[0] = 1;
        packet[5] = (byte) words;
        System.arraycopy(t, 0, packet, 8, t.length);
        return SerProtocol.frame('C', '@', packet);
    }

    /** The file's tags that every selection mask matches (masks on the EPC bank: CRC, PC, then the EPC). */
    private List<String[]> selectedTags() throws IOException {
        List<String[]> tags = new ArrayList<>();
        for (String line : Files.readAllLines(mTagsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 2) continue;
            String bank = String.format(Locale.ROOT, "0000%04X%s", (f[0].length() / 4) << 11, f[0]).toUpperCase(Locale.ROOT);
            boolean match = true;
            for (String c : mSelection) {
                String[] m = c.split(":"); // memType:startPosByte:maskBits:action:mask
                int from = Integer.parseInt(m[1]) * 2, to = from + Integer.parseInt(m[2]) / 4;
                match &= "1".equals(m[0]) && to <= bank.length() && bank.substring(from, to).equals(m[4].substring(0, to - from));
            }
            if (match) tags.add(f);
        }
        return tags;
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (data.length < 7 || data[0] != 'S' || data[1] != 'P') return;
        String[] req = new String(data, 5, data.length - 7, StandardCharsets.UTF_8).trim().split(" ");
        mOut.add(SerProtocol.frame('S', 'P', answer(req).getBytes(StandardCharsets.UTF_8)));
    }

    /** The reply to one request "method arg ...": a result code or a value. */
    private synchronized String answer(String[] r) throws IOException {
        String arg = r.length > 1 ? r[1] : "";
        switch (r[0]) {
            case "processSdCommand":
                switch (Integer.parseInt(arg)) {
                    case 1: return String.valueOf(mBattery);
                    case 7: return String.valueOf(mTriggerMode);
                    case 8: return mConnected ? "1" : "0";
                    case 112: mConnected = true; return "0";
                    case 113: mConnected = mInventory = false; return "0";
                    default: return reg("sd" + arg, "0");
                }
            case "processSdCommandString":
                return "0".equals(arg) ? "RFR900 20200101" : "9".equals(arg) ? "RFR900-STANDIN" : reg("sds" + arg, "");
            case "processSbCommandWithBytes":
                if ("-112".equals(arg)) mTriggerMode = Integer.parseInt(r[2], 16);
                else mRegisters.put("sb" + arg, r[2]);
                return "0";
            case "startInventory": // fastMode vibration locating withLocating phase freq
                if (!mConnected || mTriggerMode != 0) return String.valueOf(SDConsts.RFResult.MODE_ERROR);
                mLocating = Boolean.parseBoolean(r[3]) || Boolean.parseBoolean(r[4]);
                mField = selectedTags();
                mRound = new ArrayList<>();
                mNextTagAt = System.currentTimeMillis();
                mInventory = true;
                return "0";
            case "stopInventory":
                mInventory = false;
                return "0";
            case "setSelection":
                mSelection = arg.isEmpty() ? new String[0] : arg.split(",");
                return "0";
            case "getSelection":
                return String.join(",", mSelection);
            case "setRfCommand":
                if ("27".equals(arg)) mSelection = new String[0]; // remove selection
                else mRegisters.put("rf" + arg, r[2]);
                return "0";
            case "sendRfCommand":
                return reg("rf" + arg, "0");
            case "setParameter":
            case "setModuleConfig":
                mRegisters.put(r[0].substring(3) + arg, r[2]);
                return "0";
            case "getParameter":
            case "getModuleConfig":
                return reg(r[0].substring(3) + arg, "0");
            case "getEnableChannels":
            case "getDefaultChannels":
                return reg("channels", "1,2,3,4,5,6");
            case "performInventoryCustom": // tag memory, NXP and firmware upload: not done here, so not supported
            case "blockWrite":
            case "blockPermalock":
            case "blockErase":
            case "kill":
            case "lock":
            case "read":
            case "write":
            case "nxpKeyInsertion":
            case "nxpKeyVerification":
            case "nxpKeyActivation":
            case "nxpAuthenticateTam1":
            case "nxpAuthenticateTam2":
            case "sendUpgradeBegin":
            case "sendUpgradeData":
            case "sendUpgradeEnd":
                return String.valueOf(SDConsts.RFResult.NOT_SUPPORTED);
            default: // wakeup, prepareAccess, barcode trigger and the rest are acknowledged
                return "0";
        }
    }

    private String reg(String key, String def) {
        String v = mRegisters.get(key);
        return v == null ? def : v;
    }
}
