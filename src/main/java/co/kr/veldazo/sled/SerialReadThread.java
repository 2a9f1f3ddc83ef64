/*
 * Reads bytes from a SerProtocol link on its own thread, rebuilds framed packets and passes their
 * contents to the inner PacketAnalyzer, which routes them by type to SerProtocol callbacks. run
 * first drains stale input until nothing arrives for timeoutMs, then loops on read. Each read goes
 * through analyzePacket, which checks header, mode byte, length and a 16-bit sum. analyzePacket
 * keeps partial frames in pendingPackets between reads and starts an ack timer that drops them if
 * the rest does not arrive in time. After a framing error run drains input until the line is
 * quiet, and shutdown ends the loop.
 */
package co.kr.veldazo.sled;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

class SerialReadThread extends Thread {
    private final static String TAG = SerialReadThread.class.getSimpleName();

    private SerProtocol serial;
    private volatile boolean running;
    /**
     * Fragments that do not yet make a full frame, joined in order at the start of the next
     * analyzePacket. Timer tasks also clear this list from their own threads.
     */
    private CopyOnWriteArrayList<byte[]> pendingPackets;

    private PacketAnalyzer analyzer;
    /**
     * Reused for every read; run copies each read into a second buffer before analysis.
     */
    private byte[] readBuffer;

    /**
     * A new Timer is created each time a timer is started, and the old one is cancelled first.
     */
    private Timer ackTimer;
    private TimerTask flushTask;
    private Timer flushTimer;
    private TimerTask ackTimeoutTask;

    /**
     * 60 ms when Build.FINGERPRINT contains "user", 500 ms otherwise. It is used both for the
     * quiet period of the start-up flush and for the ack timeout.
     */
    private int timeoutMs;
    /**
     * Set by run after a framing error and cleared by the ack timer task on the timer's thread,
     * hence volatile.
     */
    private volatile boolean waitingForAck;
    /**
     * True while run drains stale input; the flush timer clears it after one quiet timeoutMs.
     */
    private volatile boolean flushing;
    private boolean isUserBuild;

    public SerialReadThread(SerProtocol serial) {
        new WeakReadHandler(this);
        if (serial == null) {
            DebugLog.log(0, true, TAG, "serial is null");
        }
        this.serial = serial;
        isUserBuild = false;
        if (Build.FINGERPRINT.contains("user")) {
            isUserBuild = true;
        }
        timeoutMs = isUserBuild ? 60 : 500;
        waitingForAck = false;
        flushing = false;
        pendingPackets = new CopyOnWriteArrayList<>();
        analyzer = new PacketAnalyzer();
        clearCollections();
        readBuffer = new byte[1024];
    }

    /**
     * The loop in run exits after its current read returns. With analyzer null, later enqueue
     * paths only log or do nothing.
     */
    public final void shutdown() {
        running = false;
        if (analyzer != null) {
            analyzer = null;
        }

    }

    public final void resetIgnoreAbort() {
        if (analyzer != null) {
            analyzer.resetIgnoreAbort();
        }

    }

    /**
     * Does nothing beyond logging when serial is null.
     */
    @Override
    public void run() {
        if (serial == null) {
            DebugLog.log(0, true, TAG, "mSerial is null");
        } else {
            DebugLog.log(3, false, TAG, "read buffer flush");
            flushing = true;
            startFlushTimer();

            // discard incoming data until the line stays quiet for one timeout
            do {
                if (serial.read(readBuffer) > 0) {
                    // Each read that returns data restarts the flush timer, so draining ends only
                    // after timeoutMs with no data at all.
                    startFlushTimer();
                }
            } while (flushing);
            if (flushTimer != null) {
                flushTimer.cancel();
                flushTimer = null;
            }

            // Drops anything gathered while flushing, so analysis starts from an empty state.
            clearCollections();
            DebugLog.log(3, false, TAG, "Enter SerialReadThread loop");
            running = true;
            byte[] buffer = new byte[1024];

            int nRead;
            while (running) {
                nRead = serial.read(readBuffer);
                if (nRead > 0) {
                    System.arraycopy(readBuffer, 0, buffer, 0, nRead);
                    ByteUtils.markReceived();
                    nRead = analyzePacket(buffer, nRead);
                    // A negative result means a header, checksum or index error. Input is then
                    // thrown away: each read restarts the ack timer, and the loop ends when the
                    // timer fires after timeoutMs of silence or when shutdown is called.
                    if (nRead < 0) {
                        waitingForAck = true;
                        startAckTimer();

                        do {
                            if (serial.read(readBuffer) > 0) {
                                startAckTimer();
                            }
                        } while (waitingForAck && running);
                    }
                }
            }

            cancelAckTimer();
            clearCollections();
            DebugLog.log(3, false, TAG, "Escape SerialReadThread loop");
        }
    }

    /**
     * msg.what becomes the item type and msg.obj must hold a byte array.
     */
    public final void dispatchMessage(Message msg) {
        if (msg != null && analyzer != null) {
            analyzer.enqueue(msg.what, (byte[]) msg.obj);
        }

    }

    /**
     * Returns 0 when a frame is handled or more data is awaited, -1 on a checksum mismatch, -2 on
     * a bad index or size, and -3 on an unknown header. It cancels the ack timer first, because
     * new data has arrived.
     */
    private int analyzePacket(byte[] buffer, int nReceive) {
        cancelAckTimer();
        int nFSize = 0;
        if (this.pendingPackets.size() > 0) {
            for (byte[] packet : this.pendingPackets) {
                nFSize += packet.length;
            }
            // nReceive now counts the saved fragments plus the new bytes.
            nReceive += nFSize;
        }

        // prepend the incomplete data kept from earlier reads
        byte[] joined = new byte[nReceive];
        if (nFSize > 0) {
            int nCurrentPosition = 0;
            for (byte[] packet : this.pendingPackets) {
                System.arraycopy(packet, 0, joined, nCurrentPosition, packet.length);
                nCurrentPosition += packet.length;
            }

            // Copies just the newly read bytes, nReceive - nFSize, after the saved ones.
            System.arraycopy(buffer, 0, joined, nFSize, nReceive - nFSize);
            this.pendingPackets.clear();
        } else {
            System.arraycopy(buffer, 0, joined, 0, nReceive);
        }

        // Bytes 0 to 4 must exist to read the header, mode and length; five bytes or fewer are
        // kept pending.
        if (nReceive > 5) {
            try {
                // Only five two-byte header pairs are accepted. On any other pair the joined bytes
                // are dropped, since pendingPackets was already cleared above.
                if ((joined[0] != 67 || joined[1] != 64) && (joined[0] != 83 || joined[1] != 80) && (joined[0] != 99 || joined[1] != 96)
                        && (joined[0] != 115 || joined[1] != 112) && (joined[0] != -125 || joined[1] != -128)) {
                    DebugLog.log(0, true, TAG, "header error");
                    return -3;
                }

                // A wrong byte 2 drops the data and returns 0, so run does not start draining.
                if (joined[2] != 3) {
                    DebugLog.log(0, true, TAG, "mode error");
                    return 0;
                }

                // Byte 3 is the high byte and byte 4 the low byte of the whole frame length,
                // including the 5 header bytes and the 2 sum bytes. For example, 0x00 0x09 gives
                // 9: 5 header bytes, 2 payload bytes and 2 sum bytes.
                int nPacketLen = (joined[4] & 255) + (joined[3] & 255) * 256;
                byte[] rest = null;
                // a notification packet following the current one is delivered separately
                if (nReceive > nPacketLen && joined[nPacketLen] == 99 && joined[nPacketLen + 1] == 96) {
                    int nNotifyLen = (joined[nPacketLen + 4] & 255) + (joined[nPacketLen + 3] & 255) * 256;
                    byte[] packet = new byte[nNotifyLen];
                    System.arraycopy(joined, nPacketLen, packet, 0, nNotifyLen);
                    if (this.analyzer != null) {
                        this.analyzer.enqueue(6, packet);
                    } else {
                        DebugLog.log(3, true, TAG, "1.Analyzer");
                    }

                    DebugLog.log(3, true, TAG, "rePacket::Receive = " + nPacketLen + " / len = " + nPacketLen);
                    nReceive = nPacketLen;
                } else if (nReceive > nPacketLen) {
                    // Any other extra bytes are saved in rest and analysed again after this frame
                    // is handled.
                    rest = new byte[nReceive - nPacketLen];
                    System.arraycopy(joined, nPacketLen, rest, 0, rest.length);
                    nReceive = nPacketLen;
                }

                // A shorter length keeps the joined data pending and starts the ack timer; bytes
                // past a complete frame are analysed next.
                if (nPacketLen == nReceive) {
                    int bcc = 0;
                    // Adds up every byte except the two trailing sum bytes.
                    for (int i = 0; i < nPacketLen - 2; ++i) {
                        bcc += joined[i] & 255;
                    }

                    // only the low 16 bits of the sum are compared with the trailing two bytes
                    String sValue = Integer.toHexString(bcc);
                    // For example, a sum of 0x1ABCD gives "1abcd", whose last four digits yield
                    // 0xABCD.
                    int sum = sValue.length() > 4 ? ByteUtils.parseInt(sValue.substring(sValue.length() - 4, sValue.length()), 16) : bcc;
                    if (sum != (joined[nPacketLen - 1] & 255) + (joined[nPacketLen - 2] & 255) * 256) {
                        DebugLog.log(0, true, TAG, "checksum error");
                        return -1;
                    }

                    if (joined[0] == 99 && joined[1] == 96 && joined[2] == 3 && joined[3] == 0 && joined[4] == 9 && joined[5] == 8) {
                        this.serial.setAckReceived(true);
                    } else {
                        this.serial.setAckReceived(true);
                    }

                    // Type 4 gets only the payload: the 5 header bytes and 2 sum bytes are
                    // stripped, leaving nPacketLen - 7 bytes. The other types receive the whole
                    // frame.
                    if (joined[0] == 67) {
                        byte[] message = new byte[nPacketLen - 7];
                        System.arraycopy(joined, 5, message, 0, nPacketLen - 7);
                        if (this.analyzer != null) {
                            this.analyzer.enqueue(4, message);
                        } else {
                            DebugLog.log(3, true, TAG, "2.Analyzer");
                        }
                    } else {
                        byte[] packet = new byte[nPacketLen];
                        System.arraycopy(joined, 0, packet, 0, nPacketLen);
                        // Header 83 goes to type 5, 99 to 6, 115 to 7 and -125 to 8.
                        if (joined[0] == 83) {
                            if (this.analyzer != null) {
                                this.analyzer.enqueue(5, packet);
                            } else {
                                DebugLog.log(3, true, TAG, "3.Analyzer");
                            }
                        } else if (joined[0] == 99) {
                            if (this.analyzer != null) {
                                this.analyzer.enqueue(6, packet);
                            } else {
                                DebugLog.log(3, true, TAG, "4.Analyzer");
                            }
                        } else if (joined[0] == 115) {
                            if (this.analyzer != null) {
                                this.analyzer.enqueue(7, packet);
                            } else {
                                DebugLog.log(3, true, TAG, "5.Analyzer");
                            }
                        } else if (joined[0] == -125) {
                            if (this.analyzer != null) {
                                this.analyzer.enqueue(8, packet);
                            } else {
                                DebugLog.log(3, true, TAG, "6.Analyzer");
                            }
                        }
                    }
                    // The leftover becomes the only pending fragment, and the call repeats with 0
                    // new bytes, so the next frame is analysed from rest alone.
                    if (rest != null) {
                        this.pendingPackets.add(rest);
                        return analyzePacket(buffer, 0);
                    }
                } else {
                    // A frame longer than the data so far is saved whole and the ack timer
                    // started; the next read appends to it.
                    this.pendingPackets.add(joined);
                    this.startAckTimer();
                }
            } catch (ArrayIndexOutOfBoundsException | NegativeArraySizeException ex) {
                DebugLog.log(0, true, TAG, "index error");
                return -2;
            }
        } else {
            this.pendingPackets.add(joined);
            this.startAckTimer();
        }

        return 0;
    }

    /**
     * Called from the constructor, from run and on the INV_STATE notification. It empties the
     * pending fragments and the analyzer's buffers.
     */
    protected final void clearCollections() {
        DebugLog.log(3, false, TAG, "clearCollections");
        if (this.pendingPackets != null) {
            this.pendingPackets.clear();
        }
        if (this.analyzer != null) {
            this.analyzer.clearAll();
        }

    }

    /**
     * If no data arrives within timeoutMs, the task drops the pending fragments, ends the drain
     * loop in run and reports setAckReceived(false).
     */
    private void startAckTimer() {
        this.cancelAckTimer();
        this.ackTimeoutTask = new TimerTask() {
            @Override
            public final void run() {
                DebugLog.log(3, true, TAG, "ackTimeout");
                waitingForAck = false;
                pendingPackets.clear();
                serial.setAckReceived(false);
            }
        };
        this.ackTimer = new Timer();
        this.ackTimer.schedule(this.ackTimeoutTask, (long) this.timeoutMs);
    }

    private void cancelAckTimer() {
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }

    }

    /**
     * Restarts the quiet-period countdown; when it expires, flushing turns false and the drain
     * loop in run stops.
     */
    private void startFlushTimer() {
        if (this.flushTimer != null) {
            this.flushTimer.cancel();
            this.flushTimer = null;
        }

        this.flushTask = new TimerTask() {
            @Override
            public final void run() {
                flushing = false;
                pendingPackets.clear();
            }
        };
        this.flushTimer = new Timer();
        this.flushTimer.schedule(this.flushTask, (long) this.timeoutMs);
    }

    protected static void stopBatteryTimer() {
        DebugLog.log(3, false, TAG, "stopBattTimer");
    }

    /**
     * Forwards messages to dispatchMessage through a weak reference, so the handler does not keep
     * the thread reachable; messages are dropped once the thread is collected.
     */
    static final class WeakReadHandler extends Handler {
        private WeakReference<SerialReadThread> owner;

        public WeakReadHandler(SerialReadThread owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            SerialReadThread readThread = this.owner.get();
            if (readThread != null) {
                readThread.dispatchMessage(msg);
            }

        }
    }

    /**
     * Handles each item within the enqueue call that adds it, on that caller's thread: the reader
     * thread or a handler thread.
     */
    final class PacketAnalyzer {
        private SerialReadThread owner;
        /**
         * Type 4 payload pieces held between calls until enough bytes for the current mode, or a
         * complete packet, is available.
         */
        private CopyOnWriteArrayList<byte[]> rfBuffer;
        private CopyOnWriteArrayList<PacketAnalyzer.PacketItem> queue;
        /**
         * Set by an INV_OVERFLOW notification; while true, the next abort pattern is dropped once
         * and the flag is cleared.
         */
        private boolean ignoreAbort;
        private final Object rfLock = new Object();
        private final Object bbLock = new Object();
        private final Object bbbcLock = new Object();

        public PacketAnalyzer() {
            this.owner = SerialReadThread.this;
            DebugLog.log(3, false, TAG, "PacketAnalyzerThread");
            this.rfBuffer = new CopyOnWriteArrayList<>();
            this.queue = new CopyOnWriteArrayList<>();
            this.setIgnoreAbort(false);
        }

        public final void clearAll() {
            if (this.rfBuffer != null) {
                this.rfBuffer.clear();
            }

            if (this.queue != null) {
                this.queue.clear();
            }

        }

        public final void resetIgnoreAbort() {
            DebugLog.log(3, false, TAG, "PacketAnalyzerThread resetIgnoreAbort");
            this.ignoreAbort = false;
        }

        private synchronized void setIgnoreAbort(boolean bValue) {
            this.ignoreAbort = bValue;
        }

        private synchronized boolean isIgnoreAbort() {
            return this.ignoreAbort;
        }

        /**
         * rfLock keeps onRfData calls from overlapping.
         */
        private void writeRf(byte[] data) {
            synchronized (rfLock) {
                owner.serial.onRfData(data);
            }

        }

        private void writeBbbc(byte[] data) {
            synchronized (bbbcLock) {
                owner.serial.onBbbcData(data);
            }

        }

        /**
         * Copies data so the caller may reuse its array, adds it to the queue, then processes and
         * removes each queued item. Because the method is synchronized, only one call processes at
         * a time. The list iterates over a snapshot, so removing items inside the loop is allowed.
         */
        protected final synchronized void enqueue(int type, byte[] data) {
            if (data == null) {
                return;
            }

            PacketAnalyzer.PacketItem oItem = new PacketAnalyzer.PacketItem();
            oItem.type = type;
            oItem.data = new byte[data.length];
            System.arraycopy(data, 0, oItem.data, 0, data.length);
            queue.add(oItem);
            if (queue != null && queue.size() > 0) {
                for (PacketItem item : queue) {
                    switch (item.type) {
                        case 4:
                            byte[] rawdata = item.data;

                            DebugLog.log(3, false, TAG, "GetDataForRF");
                            int nLen = rawdata.length;
                            int nSum;
                            // in these modes data is collected until a minimum size is reached
                            if (owner.serial.getMode() == 2048 || owner.serial.getMode() == 4096) {
                                byte[] chunk = new byte[nLen];
                                System.arraycopy(rawdata, 0, chunk, 0, nLen);
                                rfBuffer.add(chunk);
                                nSum = 0;

                                for (byte[] bytes : rfBuffer) {
                                    nSum += bytes.length;
                                }

                                if (owner.serial.getMode() == 2048) {
                                    if (nSum < 48) {
                                        break;
                                    }

                                    rfBuffer.remove(rfBuffer.size() - 1);
                                } else if (owner.serial.getMode() == 4096) {
                                    if (nSum < 32) {
                                        break;
                                    }

                                    rfBuffer.remove(rfBuffer.size() - 1);
                                }
                            }

                            // Same buffering with a threshold of 8 bytes.
                            if (owner.serial.getMode() == 512 || owner.serial.getMode() == 1024) {
                                byte[] chunk = new byte[nLen];
                                System.arraycopy(rawdata, 0, chunk, 0, nLen);
                                rfBuffer.add(chunk);
                                nSum = 0;

                                for (byte[] bytes : rfBuffer) {
                                    nSum += bytes.length;
                                }

                                if (nSum < 8) {
                                    break;
                                }

                                rfBuffer.remove(rfBuffer.size() - 1);
                            }

                            // Thresholds are 64 bytes for 8192 and 16 bytes for 16384 and 32768.
                            if (owner.serial.getMode() == 8192 || owner.serial.getMode() == 16384 || owner.serial.getMode() == 32768) {
                                byte[] chunk = new byte[nLen];
                                System.arraycopy(rawdata, 0, chunk, 0, nLen);
                                rfBuffer.add(chunk);
                                nSum = 0;

                                for (byte[] bytes : rfBuffer) {
                                    nSum += bytes.length;
                                }

                                if (owner.serial.getMode() == 8192) {
                                    if (nSum < 64) {
                                        break;
                                    }

                                    rfBuffer.remove(rfBuffer.size() - 1);
                                } else if (owner.serial.getMode() == 16384) {
                                    if (nSum < 16) {
                                        break;
                                    }

                                    rfBuffer.remove(rfBuffer.size() - 1);
                                } else if (owner.serial.getMode() == 32768) {
                                    if (nSum < 16) {
                                        break;
                                    }

                                    rfBuffer.remove(rfBuffer.size() - 1);
                                }
                            }

                            // Joins every held piece in front of the new data and empties
                            // rfBuffer.
                            nSum = 0;
                            if (rfBuffer.size() > 0) {

                                for (byte[] bytes : rfBuffer) {
                                    nSum += bytes.length;
                                }

                                nLen += nSum;
                            }

                            byte[] rfData = new byte[nLen];
                            if (nSum > 0) {
                                nSum = 0;

                                for (byte[] bytes : rfBuffer) {
                                    System.arraycopy(bytes, 0, rfData, nSum, bytes.length);
                                    nSum += bytes.length;
                                }

                                System.arraycopy(rawdata, 0, rfData, nSum, nLen - nSum);
                                rfBuffer.clear();
                            } else {
                                System.arraycopy(rawdata, 0, rfData, 0, nLen);
                            }

                            // nSum now holds the mode. Data in any of the seven listed modes skips
                            // the packet splitting and reaches writeRf whole.
                            nSum = owner.serial.getMode();
                            if (nSum != 512 && nSum != 1024 && nSum != 2048 && nSum != 4096 && nSum != 8192 && nSum != 16384 && nSum != 32768) {
                                if (nLen > 5) {
                                    // split into complete packets; the word count at offset 5 gives the length
                                    int nPacketLen;
                                    // Each packet is 8 bytes plus 4 times the value read at offset
                                    // 5; a value of 3 gives 20 bytes. The loop stops at a packet
                                    // that would pass the end of the data.
                                    for (nSum = 0; nSum < nLen - 5; nSum = nPacketLen + nSum) {
                                        nPacketLen = 8 + ByteUtils.getInt(rfData, nSum + 5) * 4;
                                        if (nPacketLen <= 0 || nPacketLen > nLen - nSum) {
                                            break;
                                        }

                                        byte[] packet = new byte[nPacketLen];
                                        System.arraycopy(rfData, nSum, packet, 0, nPacketLen);
                                        writeRf(packet);
                                    }

                                    // An 8-byte remainder that matches the fixed abort pattern is
                                    // forwarded, or dropped once when ignoreAbort is set. A fixed
                                    // 8-byte pattern of mostly zeros is skipped without
                                    // forwarding.
                                    if (nLen - nSum >= 8) {
                                        boolean isAbort = false;
                                        if (rfData[nSum] == 64 && rfData[nSum + 1] == 3 && rfData[nSum + 2] == -65 && rfData[nSum + 3] == -4 && rfData[nSum + 4] == -65 && rfData[nSum + 5] == -4 && (rfData[nSum + 6] == -65 || rfData[nSum + 6] == -66) && rfData[nSum + 7] == -4) {
                                            isAbort = true;
                                        }

                                        if (isAbort) {
                                            if (isIgnoreAbort()) {
                                                setIgnoreAbort(false);
                                            } else {
                                                byte[] abortPacket = new byte[8];
                                                System.arraycopy(rfData, nSum, abortPacket, 0, 8);
                                                writeRf(abortPacket);
                                            }

                                            nSum += 8;
                                        } else {
                                            boolean isEmptyPacket = false;
                                            if (rfData[nSum] == 0 && rfData[nSum + 1] == 0 && rfData[nSum + 2] == 9 && rfData[nSum + 3] == 0 && rfData[nSum + 4] == 0 && rfData[nSum + 5] == 0 && rfData[nSum + 6] == 0 && rfData[nSum + 7] == 0) {
                                                isEmptyPacket = true;
                                            }

                                            if (isEmptyPacket) {
                                                nSum += 8;
                                            }
                                        }
                                    }

                                    // keep the incomplete rest for the next data
                                    if (nSum < nLen) {
                                        byte[] remain = new byte[nLen - nSum];
                                        System.arraycopy(rfData, nSum, remain, 0, nLen - nSum);
                                        rfBuffer.add(remain);
                                    }
                                } else {
                                    // Five bytes or fewer cannot hold a length, so all of it waits
                                    // for more data.
                                    rfBuffer.add(rfData);
                                }
                                break;
                            }

                            writeRf(rfData);
                            break;
                        case 5:
                            byte[] bbPacket = item.data;

                            DebugLog.log(3, false, TAG, "GetDataForBB::nReceive = " + bbPacket.length);
                            synchronized (bbLock) {
                                owner.serial.onBbData(bbPacket);
                                break;
                            }
                        case 6:
                            byte[] notifyPacket = item.data;
                            nLen = notifyPacket.length;
                            DebugLog.log(3, false, TAG, "GetDataForBBNotification::nReceive = " + nLen);
                            // Byte 5 chooses the kind of notification and bytes 6 and 7 its value;
                            // only notifications longer than 8 bytes are handled.
                            if (nLen > 8) {
                                if (notifyPacket[5] == 0) {
                                    if (notifyPacket[6] == 0 && notifyPacket[7] == 0) {
                                        if (owner.serial != null) {
                                            owner.serial.onNotifyStart();
                                        }
                                    } else if (notifyPacket[6] == 1 && notifyPacket[7] == 0) {
                                        if (owner.serial != null && owner.serial.notifyListener != null) {
                                            owner.serial.notifyListener.start();
                                        }
                                    } else if (notifyPacket[6] == 2 && notifyPacket[7] == 0 && owner.serial != null && owner.serial.notifyListener != null) {
                                        owner.serial.onSecondaryStart();
                                    }
                                } else if (notifyPacket[5] == 1) {
                                    if (notifyPacket[6] == 0 && notifyPacket[7] == 0) {
                                        if (owner.serial != null) {
                                            owner.serial.onNotifyStop();
                                        }
                                    } else if (notifyPacket[6] == 1 && notifyPacket[7] == 0) {
                                        if (owner.serial != null && owner.serial.notifyListener != null) {
                                            owner.serial.notifyListener.setActive(false);
                                        }
                                    } else if (notifyPacket[6] == 2 && notifyPacket[7] == 0 && owner.serial != null && owner.serial.notifyListener != null) {
                                        owner.serial.onSecondaryStop();
                                    }
                                } else if (notifyPacket[5] == 2) {
                                    // Stores the level. When the level is 7 or less and the mode
                                    // is 2, a message with what 2 is sent to SerProtocol's
                                    // handler.
                                    byte level = notifyPacket[6];
                                    if (owner.serial != null) {
                                        owner.serial.setLevel((int) notifyPacket[6]);
                                    }

                                    if (level <= 7 && owner.serial != null) {
                                        if (owner.serial.getMode() == 2 && owner.serial != null) {
                                            SerProtocol.SerialHandler handler = owner.serial.handler;
                                            owner.serial.handler.obtainMessage(2, 0, 0).sendToTarget();
                                        }
                                    }
                                } else if (notifyPacket[5] == 3) {
                                    // A value of 0 also sets the status flag before setting status
                                    // 0; a value of 1 only sets status 1.
                                    if (notifyPacket[6] == 0) {
                                        if (owner.serial != null) {
                                            owner.serial.setStatusFlag(true);
                                            owner.serial.setStatus(0);
                                        }
                                    } else if (notifyPacket[6] == 1 && owner.serial != null) {
                                        owner.serial.setStatus(1);
                                    }
                                } else if (notifyPacket[5] == 5) {
                                    // Clears pending fragments, rfBuffer and the queue before
                                    // passing byte 6 on.
                                    DebugLog.log(3, true, TAG, "receive INV_STATE");
                                    owner.clearCollections();
                                    if (owner.serial != null) {
                                        owner.serial.onInventoryState(notifyPacket[6]);
                                    }
                                } else if (notifyPacket[5] == 7) {
                                    // A value of 0 makes the next abort pattern be dropped; 1 lets
                                    // it through.
                                    if (notifyPacket[6] == 0) {
                                        DebugLog.log(3, true, TAG, "receive INV_OVERFLOW::ignore abort ");
                                        setIgnoreAbort(true);
                                    }

                                    if (notifyPacket[6] == 1) {
                                        DebugLog.log(3, true, TAG, "receive INV_OVERFLOW::don't ignore abort ");
                                        setIgnoreAbort(false);
                                    }
                                } else if (notifyPacket[5] == 11) {
                                    byte value = notifyPacket[6];
                                } else if (notifyPacket[5] == 8) {
                                    DebugLog.log(3, true, TAG, "receive RE_ACK");
                                    owner.serial.onReAck();
                                }
                            }
                            break;
                        case 7:
                            byte[] bbbcNotifyPacket = item.data;
                            nLen = bbbcNotifyPacket.length;
                            DebugLog.log(3, false, TAG, "GetDataForBBBCNotification::nReceive = " + nLen);
                            writeBbbc(bbbcNotifyPacket);
                            break;
                        case 8:
                            byte[] bbbcPacket = item.data;
                            nLen = bbbcPacket.length;
                            DebugLog.log(3, false, TAG, "GetDataForBBBC::nReceive = " + nLen);
                            writeBbbc(bbbcPacket);
                            break;
                        default:
                            break;
                    }

                    queue.remove(item);
                }
            }

        }

        /**
         * type holds the routing code 4 to 8 that analyzePacket assigns, and data a private copy
         * of the bytes.
         */
        final class PacketItem {
            protected int type;
            protected byte[] data;

            private PacketItem() {
            }
        }
    }
}
