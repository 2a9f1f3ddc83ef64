/*
 * Wraps one SerProtocol object behind a process-wide reader that exposes RFID, sled and barcode
 * commands as calls returning integers or strings. Callers get the single instance through
 * getReader, open the link with SD_Open, which creates or rebinds the SerProtocol, and release it
 * with SD_Close. Almost every command first runs the same guard chain of readiness, blocked, busy
 * and connection checks, then hands the work to SerProtocol, and reports a refusal as a negative
 * code such as -7, -4 or -5. Two pieces of shared state matter: the cached sled version, which
 * gates many barcode calls, and the saved inventory settings, which the locating inventory
 * replaces and RF_StopInventory restores. A Handler retries opening by alternating two open
 * methods and reports the wake-up outcome through SerProtocol notifications.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.mypidion.custommanager.ICustomService;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * getReader is the only caller of the private constructor and keeps the result in the static field
 * instance, so the shown code creates one object and reuses it. The command methods are not
 * synchronized. Concurrent use is kept apart only by SerProtocol's current-operation and blocked
 * state, which isBusy and isBlocked read.
 */
public class Reader extends AbstractReader implements ISerialManager {
    /**
     * Holds the simple class name, set in the static block, and is used as the tag for every
     * DebugLog call in this class.
     */
    private static final String logTag;
    /**
     * Trigger mode names, indexed by trigger mode value 0 to 3. BC_SetBarcodeTriggerMode sends the
     * name at the given index, and BC_GetBarcodeTriggerMode turns a returned name back into its
     * index, so the two depend on this order.
     */
    private static final String[] triggerModeNames;
    /**
     * Singleton created by the first getReader call with valid arguments. Every later valid call
     * keeps the same object but replaces its context and handler.
     */
    private static Reader instance;
    /**
     * Serialises the re-initialisation of an existing instance inside getReader. This lock is
     * separate from the class lock that the synchronized getReader already holds.
     */
    private static final Object lock;
    /**
     * Counts failed open attempts and failed state checks in openHandler. It is static, so the
     * count is shared by every message of the retry cycle, and it is reset to 0 on success or when
     * it reaches the limit of 10.
     */
    private static int toggleOpenTryCount;
    /**
     * Chooses which open message a retry from the wake-up check posts next. It is flipped on every
     * such retry, so the two open methods alternate.
     */
    private static boolean useAlternateOpen;
    /**
     * Context used for the battery broadcast query, for the key-format broadcast and for creating
     * SerProtocol. getReader replaces it.
     */
    private Context context;
    /**
     * Sled version string read through SD_GetVersion. isVersionAtLeast fills it lazily, and it is
     * cleared by getReader re-initialisation, by SD_Open and SD_Close, and by isVersionAtLeast
     * itself when the string is too short.
     */
    private String cachedVersion;
    /**
     * Handler given to SerProtocol. SD_Close sets it to null; after that SD_Open cannot create a
     * new SerProtocol until getReader supplies a handler again.
     */
    private Handler handler;
    /**
     * False when the constructor or getReader received a null argument. isReady reports this
     * state, so most commands return -7 until getReader succeeds.
     */
    private boolean initialized = false;

    /**
     * Radio settings saved before a locating inventory so that RF_StopInventory can put them back.
     * Stays null until the first inventory or locating call.
     */
    private InventorySettings inventoryState = null;
    /**
     * Decides which barcode parameter ids and values SB_GetParamValue and SB_SetParamValue accept.
     * Created in the constructor, or during re-initialisation if it is still missing.
     */
    private BarcodeParams barcodeParams;

    /**
     * Protocol object that carries all device traffic. It is null before SD_Open and again after
     * SD_Close; the guards detect this through isSerialReady, and isBusy treats a null serial as
     * busy.
     */
    private SerProtocol serial;

    /**
     * Runs the open-and-wake-up retry state machine. The no-argument Handler constructor binds to
     * the Looper of the thread that constructs the Reader, so messages run there. Message 1
     * carries a wake-up result in arg1 and arg2, message 100 tries openSecondary and message 101
     * tries open. When an open and a wake-up both succeed, message 1 is posted again so that the
     * connect state gets checked.
     */
    private Handler openHandler = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            DebugLog.log(3, false, logTag, "mSledOpenHandler::what = " + message.what + " ,arg1 = "
                    + message.arg1 + " ,arg2 = " + message.arg2);

            int what = message.what;
            boolean ret;
            Message msg;
            switch(what) {
                case 1:
                    if (message.arg1 == SDConsts.SDCmdMsg.SLED_WAKEUP) {
                        if (message.arg2 == SDConsts.RFResult.SUCCESS) {
                            // A successful wake-up is confirmed by reading the connect state.
                            // States 0 and 1 both count as reachable: they end the cycle, reset
                            // the shared counter and send a success notification.
                            int state = SD_GetConnectState();
                            DebugLog.log(3, false, logTag, "conn state = " + state);

                            // A busy or not-available answer ends the cycle quietly. No
                            // notification is sent and nothing is retried, and the counter keeps
                            // its value.
                            if ((state == SDConsts.RFResult.BUSY) || (state == SDConsts.RFResult.NOT_AVAILABLE))
                                break;
                            else if ((state == 1) || (state == 0)) {
                                DebugLog.log(3, false, logTag, "send wakeup_noti");
                                toggleOpenTryCount = 0;
                                serial.sendNotification(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.SUCCESS, null);
                                break;
                            } else {
                                // After 10 failed state checks or opens the counter is reset and a
                                // failure notification with arg2 -1 is sent. The count is static, so it
                                // carries across calls until either exit resets it.
                                if (toggleOpenTryCount >= 10) {
                                    DebugLog.log(3, false, logTag, "toggleOpenTryCnt = " + toggleOpenTryCount);
                                    toggleOpenTryCount = 0;
                                    serial.sendNotification(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.FAILURE, null);
                                    break;
                                } else {
                                    toggleOpenTryCount++;

                                    // alternate between the two open methods on each retry
                                    if (useAlternateOpen) {
                                        DebugLog.log(3, false, logTag, "retry open(921)");
                                        openHandler.sendMessage(openHandler.obtainMessage(100));
                                        useAlternateOpen = false;
                                    } else {
                                        DebugLog.log(3, false, logTag, "retry open(230)");
                                        openHandler.sendMessage(openHandler.obtainMessage(101));
                                        useAlternateOpen = true;
                                    }
                                    break;
                                }
                            }
                        } else {
                            // A failed wake-up result is only logged. Nothing is retried and no
                            // notification is sent.
                            DebugLog.log(3, true, logTag, "wakeup failed");
                            break;
                        }

                    } else if (message.arg1 == SDConsts.SDCmdMsg.SLED_UNKNOWN_DISCONNECTED)
                        DebugLog.log(3, true, logTag, "SLED_UNKNOWN_DISCONNECTED");
                    break;
                case 100:
                    // Without an available reader or a serial object, the message is dropped
                    // silently and the counter is left unchanged.
                    if (isAvailable()) {
                        if (serial != null) {
                            // Secondary open path. On success the device is woken, and a synthetic
                            // success result is posted as message 1 so the connect-state check
                            // runs next.
                            ret = serial.openSecondary();

                            DebugLog.log(3, false, logTag, "open(921)::ret = " + ret);
                            if (ret) {
                                if (serial != null) {
                                    int wakeupRet = serial.wakeup();
                                    // A negative wake-up result is only logged, which leaves the
                                    // cycle with no notification.
                                    if (wakeupRet >= 0) {
                                        msg = openHandler.obtainMessage(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.SUCCESS, null);
                                        openHandler.sendMessage(msg);
                                        DebugLog.log(3, false, logTag, "wakeup(921)::ret = " + wakeupRet);
                                    } else {
                                        DebugLog.log(3, false, logTag, "wakeup(921) failed::ret = " + wakeupRet);
                                    }
                                } else {
                                    DebugLog.log(3, false, logTag, "mSerial is null");
                                }
                            } else {
                                DebugLog.log(3, false, logTag, "open(921) failed");
                                // On an open failure the other open method is tried next, until
                                // the shared counter reaches 10. For example, from a count of 0,
                                // ten alternating failures raise it to 10; the next failure resets
                                // it to 0 and sends a failure notification.
                                if (toggleOpenTryCount < 10) {
                                    toggleOpenTryCount++;
                                    msg = openHandler.obtainMessage(101);
                                    openHandler.sendMessage(msg);
                                } else {
                                    toggleOpenTryCount = 0;
                                    serial.sendNotification(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.FAILURE, null);
                                }
                            }
                        }
                    }
                    break;
                case 101:
                    if (isAvailable()) {
                        if (serial != null) {
                            // Primary open path. It mirrors message 100, but posts message 100 on
                            // failure instead of message 101.
                            ret = serial.open();

                            DebugLog.log(3, false, logTag, "open(230)::ret = " + ret);
                            if (ret) {
                                if (serial != null) {
                                    int wakeupRet = serial.wakeup();
                                    if (wakeupRet >= 0) {
                                        msg = openHandler.obtainMessage(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.SUCCESS, null);
                                        openHandler.sendMessage(msg);
                                        DebugLog.log(3, false, logTag, "wakeup(230)::ret = " + wakeupRet);
                                    } else {
                                        DebugLog.log(3, false, logTag, "wakeup(230) failed::ret = " + wakeupRet);
                                    }
                                } else {
                                    DebugLog.log(3, false, logTag, "mSerial is null");
                                }
                            } else {
                                DebugLog.log(3, false, logTag, "open(230) failed");
                                if (toggleOpenTryCount < 10) {
                                    toggleOpenTryCount++;
                                    msg = openHandler.obtainMessage(100);
                                    openHandler.sendMessage(msg);
                                } else {
                                    toggleOpenTryCount = 0;
                                    serial.sendNotification(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.FAILURE, null);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * When either argument is null, only the uninitialised flag is set: context, handler and
     * barcodeParams stay null, and every guarded command returns -7. Otherwise both values are
     * stored and the barcode parameter table is created.
     */
    private Reader(Context context, Handler handler) {
        DebugLog.log(3, false, logTag, "Reader");
        if (context == null || handler == null) {
            DebugLog.log(0, true, logTag,
                    "Error, Create Reader Failed. context or handler is null");
            this.initialized = false;
        } else {
            this.context = context;
            this.handler = handler;
            this.initialized = true;
            this.cachedVersion = null;
            barcodeParams = new BarcodeParams();
        }
    }

    /**
     * A null argument returns null and leaves an existing instance untouched. On a later call with
     * valid arguments, if the current operation is 2 the call first runs RF_StopInventory, which
     * may also restore locating settings. It then swaps in the new context and handler and clears
     * the version cache.
     */
    public static synchronized Reader getReader(Context context, Handler handler) {
        DebugLog.log(3, false, logTag, "getReader");
        if (context == null || handler == null) {
            DebugLog.log(0, true, logTag, "getReader argument Error");
            return null;
        }

        if (instance == null) {
            instance = new Reader(context, handler);

        } else {
            synchronized (lock) {
                if (instance.serial != null && instance.serial.getCurrentOperation() == 2) {
                    instance.RF_StopInventory();
                }

                DebugLog.log(3, false, logTag, "reInit");
                if (context == null || handler == null) {
                    DebugLog.log(0, true, logTag, "Error, Create Reader Failed. context or handler is null");
                    instance.initialized = false;
                } else {
                    instance.context = context;
                    instance.handler = handler;
                    instance.initialized = true;
                    instance.cachedVersion = null;
                    if (instance.barcodeParams == null) {
                        instance.barcodeParams = new BarcodeParams();
                    }
                    // Only an open serial is rebound here. A closed one keeps its old context
                    // until SD_Open calls setContext on it.
                    if (instance.serial != null && instance.serial.isOpened()) {
                        instance.serial.setContext(instance.context, instance.handler);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Logs a hint to call getReader again when initialisation failed. Callers map a false result
     * to -7.
     */
    private boolean isReady() {
        if (!this.initialized)
            DebugLog.log(0, true, logTag, "Reader is not available. Retry GetReader.");

        return this.initialized;
    }

    /**
     * False before SD_Open and after SD_Close, because both leave serial null.
     */
    private boolean isSerialReady() {
        if (this.serial == null) {
            DebugLog.log(0, true, logTag, "Serial is not exist");
            return false;
        }

        return true;
    }

    /**
     * Sends SD command 8, the command SD_GetConnectState uses, but without that method's guards.
     * Only a reply of 1 counts as connected, so errors and state 0 both read as not connected.
     */
    private boolean isSdConnected() {
        DebugLog.log(3, false, logTag, "isSDConnected");
        return processSDCmd((byte) 8) == 1;
    }

    /**
     * True only when SD_GetTriggerMode returns 0. Any of that method's negative guard codes also
     * gives false, which the inventory callers report as -6.
     */
    private boolean isRfidMode() {
        DebugLog.log(3, false, logTag, "isRFIDMode");
        return SD_GetTriggerMode() == 0;

    }

    /**
     * The combined readiness check that most commands run first, mapping failure to -7.
     */
    private boolean isAvailable() {
        return isReady() && isSerialReady();
    }

    /**
     * A null serial counts as busy, so methods that check only isBusy return -4 instead of
     * reaching a null SerProtocol. Any current operation other than 0 refuses the command and logs
     * the operation code.
     */
    private boolean isBusy() {
        if (this.serial != null) {
            if (this.serial.getCurrentOperation() == 0) {
                return false;
            } else {
                DebugLog.log(0, true, logTag, "Can\'t process command. Other command is processing. "
                        + this.serial.getCurrentOperation());
                return true;
            }
        } else
            return true;
    }

    /**
     * Unlike isBusy, a null serial counts as not blocked here, which leaves the null case to the
     * isAvailable check that runs before it.
     */
    private boolean isBlocked() {
        if (this.serial == null || !this.serial.isBlocked()) {
            return false;
        } else {
            DebugLog.log(0, true, logTag, "Can\'t process command. blocked. Other command is processing.");
            return true;
        }
    }

    /**
     * Requires exactly 8 characters. Null or any other length gives -3; for example, a 6-character
     * password is refused before any device check.
     */
    private static int checkAccessPassword(String accessPassword) {
        DebugLog.log(3, false, logTag, "checkAccessPassword");
        if (accessPassword != null && accessPassword.length() == 8) {
            return 0;
        } else {
            DebugLog.log(0, true, logTag, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
    }

    /**
     * Accepts memory types 0 through 3 and returns -3 otherwise. The read, write, erase and custom
     * inventory calls run it before the device guards.
     */
    private static int checkMemType(int memType) {
        DebugLog.log(3, false, logTag, "checkMemType");
        if (memType <= 3 && memType >= 0) {
            return 0;
        } else {
            DebugLog.log(0, true, logTag, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    /**
     * Thin wrappers that log and forward to SerProtocol. They dereference serial directly, so
     * callers must pass isAvailable first.
     */
    private int processSBCmd(byte cmd) {
        DebugLog.log(3, false, logTag, "processSBCmd b");
        return this.serial.processSbCommand(cmd);
    }

    private int processSBCmdWithBytes(byte cmd, byte[] arg) {
        DebugLog.log(3, false, logTag, "processSBCmd b[]");
        return this.serial.processSbCommandWithBytes(cmd, arg);
    }

    private int processSDCmd(byte cmd) {
        DebugLog.log(3, false, logTag, "processSDCmd b");
        return this.serial.processSdCommand(cmd);
    }

    /**
     * The device reports failure and timeout as their decimal code strings. These are replaced
     * with readable text; any other reply passes through unchanged.
     */
    private String processSDCmdString(byte cmd) {
        DebugLog.log(3, false, logTag, "processSDCmdString b");
        String ret = this.serial.processSdCommandString(cmd);
        if (Integer.toString(SDConsts.RFResult.FAILURE).equals(ret))
            ret = "Error";
        else if (Integer.toString(SDConsts.RFResult.TIMEOUT).equals(ret))
            ret = "Timeout error";
        return ret;
    }

    private int processSDCmdWithArg(byte cmd, byte arg) {
        DebugLog.log(3, false, logTag, "processSDCmd b b");
        return this.serial.processSdCommandWithArg(cmd, arg);
    }

    // Compares characters 7..14 of the SLED version string as a number
    private boolean isVersionAtLeast(int minVersion) {
        // The version is fetched at most once and reused until something clears the cache.
        if (this.cachedVersion == null) {
            this.cachedVersion = this.SD_GetVersion();
        }

        // Guard replies such as "-7" or "-4" and the text "Error" are all shorter than 15
        // characters. They land in the else branch, which clears the cache so the next call
        // fetches the version again.
        if (this.cachedVersion != null && this.cachedVersion.length() >= 15) {
            String versionPrefix = this.cachedVersion.substring(0, 15);

            try {
                // Characters 7 to 14 form an eight-character number. For example, if they read
                // 12345678 and minVersion is 12345600, the check passes. A non-numeric slice
                // returns false but keeps the cached string.
                int version = Integer.parseInt(versionPrefix.substring(7, versionPrefix.length()));
                if (version >= minVersion) {
                    return true;
                }
            } catch (NumberFormatException e) {
                DebugLog.log(0, true, logTag, "NumberFormatException");
                return false;
            }

            return false;
        } else {
            this.cachedVersion = null;
            return false;
        }
    }

    /**
     * Reads the host device's battery level from the sticky ACTION_BATTERY_CHANGED broadcast;
     * registering a null receiver only returns the last such Intent. A missing level extra gives
     * 0, which the barcode calls treat as a battery of 4 or less.
     */
    private int getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = this.context.registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /**
     * Reads the whole file, then accepts it only if its last 15 bytes, read as characters, contain
     * the marker substring that checkRegionAllowed also looks for in serial numbers. A missing
     * file, a read error, or a file of 15 bytes or fewer is rejected.
     */
    private static boolean isFirmwareFile(String firmwareFileFullPath) {
        File file = new File(firmwareFileFullPath);

        if (!file.exists()) {
            return false;
        } else {
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            try {
                FileInputStream buf = new FileInputStream(file);
                try {
                    buf.read(bytes);
                } finally {
                    buf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (size > 15) {
                byte[] lastBytes = new byte[15];
                System.arraycopy(bytes, size - 15, lastBytes, 0, 15);
                String data = bytesToString(lastBytes);

                return data != null && data.contains("RFR900");
            } else {
                return false;
            }
        }
    }

    /**
     * Converts exactly the first 15 bytes. Each byte is formatted as two hex digits, parsed back
     * with ByteUtils.parseRadix, and its low 8 bits become one char, so byte 0x41 becomes 'A'.
     */
    private static String bytesToString(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            String tmp = String.format("%02X", bytes[i]);
            int value = ByteUtils.parseRadix(tmp, 16);
            char asciiCode = (char) (value & 0xFF);
            buf.append(asciiCode);
        }
        return buf.toString();
    }

    /**
     * Decides whether a module type fits the board serial number. A serial without the marker
     * substring, or with the marker followed by a dash, allows every module type. Otherwise the
     * suffix after the marker must match the module type, and an unlisted module type is allowed
     * after a log entry.
     */
    private static boolean checkRegionAllowed(int rfModuleType, String serialNo) {
        if (!serialNo.contains("RFR900")) {
            return true;
        }
        if (serialNo.contains("RFR900-")) {
            return true;
        }
        switch (rfModuleType) {
            case 0:
                if (serialNo.contains("RFR900N")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "Not supported region.");
                return false;
            case 1:
                if (serialNo.contains("RFR900W")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "Not supported region.");
                return false;
            case 2:
                if (serialNo.contains("RFR900J1")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except JAPAN_1.");
                return false;
            case 3:
                if (serialNo.contains("RFR900J2")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except JAPAN_2.");
                return false;
            case 4:
                // The CL exclusion is needed because a CL serial also contains the plain C form;
                // without it a CL board would pass for module type 4.
                if (serialNo.contains("RFR900C") && !serialNo.contains("RFR900CL")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except CHINA.");
                return false;
            case 5:
                if (serialNo.contains("RFR900EG")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except EGYPT.");
                return false;
            case 6:
                if (serialNo.contains("RFR900DZ")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except ALGERIA.");
                return false;
            case 7:
                if (serialNo.contains("RFR900MA")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except MOROCCO.");
                return false;
            case 8:
                if (serialNo.contains("RFR900CL")) {
                    return true;
                }
                DebugLog.log(0, true, logTag, "This RFR900 can't change to other region except CHILE.");
                return false;
            default:
                DebugLog.log(0, true, logTag, "This device has abnormal serial number");
                return true;
        }
    }

    // Saves the current RF settings and applies locating settings (true), or restores the saved ones (false)
    private int syncInventorySettings(boolean needSync) {
        // Locating path. Each current value is read and saved before its locating value is
        // written, so a failure partway returns that code with the earlier settings already
        // changed and the backup flag still false.
        if (needSync) {
            if (inventoryState == null) {
                inventoryState = new InventorySettings();
            }

            // Command 33 reads the current singulation value, and 26 and 28 read the minimum and
            // maximum, the same commands the three singulation getters send.
            int ret = this.serial.sendRfCommand(33);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setQValue(ret);

            ret = this.serial.sendRfCommand(26);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMinQ(ret);

            ret = this.serial.sendRfCommand(28);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMaxQ(ret);

            // For locating, singulation is set to 1 with a range of 0 to 15.
            ret = this.serial.setRfCommand(33, java.lang.Integer.toString(1), java.lang.Integer.toString(0),
                    java.lang.Integer.toString(15), "0");
            if (ret != 0) {
                return ret;
            }

            // An empty parameter string leaves ret at -1 and aborts the sync. Otherwise
            // ByteUtils.parseNumber reads the string, and a negative parse result also aborts.
            ret = -1;
            String dutyCycle = this.serial.getParameter(52);
            if (!"".equals(dutyCycle)) {
                ret = ByteUtils.parseNumber(dutyCycle);
            }

            if (ret < 0) {
                return ret;
            }
            inventoryState.setDutyCycle(ret);

            ret = this.serial.setParameter(52, java.lang.Integer.toString(0));
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.sendRfCommand(19);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setDwellTime(ret);

            // For locating, dwell time is set to 50, the lowest value RF_SetDwelltime accepts.
            ret = this.serial.setRfCommand(19, java.lang.Integer.toString(50), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.sendRfCommand(31);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setPower(ret);

            // Power is written as 300, which is level 30 in the ten-times form that
            // RF_SetRadioPowerState sends.
            ret = this.serial.setRfCommand(31, java.lang.Integer.toString(300), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.sendRfCommand(40);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setToggle(ret);

            // For locating, toggle is turned on with 1.
            ret = this.serial.setRfCommand(40, java.lang.Integer.toString(1), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = -1;
            String selectionFlag = this.serial.getParameter(39);
            if (!"".equals(selectionFlag)) {
                ret = ByteUtils.parseNumber(selectionFlag);
            }

            if (ret < 0) {
                return ret;
            }
            inventoryState.setSelectionFlag(ret);

            // For locating, the selection flag is set to 3, the highest value RF_SetSelectionFlag
            // accepts.
            ret = this.serial.setParameter(39, java.lang.Integer.toString(3));
            if (ret != 0) {
                return ret;
            }

            // Set only after every step has succeeded. RF_StopInventory restores settings only
            // while this flag is true.
            inventoryState.setBackedUp(true);
        } else {
            // With nothing saved there is nothing to restore, and that counts as success.
            if (inventoryState == null) {
                return 0;
            }

            // Restores in the same order as the save. If a step fails, the method returns with the
            // flag still set, so the next successful RF_StopInventory tries the whole restore
            // again.
            int ret = this.serial.setRfCommand(33, java.lang.Integer.toString(inventoryState.getQValue()),
                    java.lang.Integer.toString(inventoryState.getMinQ()),
                    java.lang.Integer.toString(inventoryState.getMaxQ()), "0");
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.setParameter(52, java.lang.Integer.toString(inventoryState.getDutyCycle()));
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.setRfCommand(19, java.lang.Integer.toString(inventoryState.getDwellTime()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // The saved power reading is multiplied by ten before sending, the same form the power
            // set command receives in RF_SetRadioPowerState.
            ret = this.serial.setRfCommand(31, java.lang.Integer.toString(inventoryState.getPower() * 10), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.setRfCommand(40, java.lang.Integer.toString(inventoryState.getToggle()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = this.serial.setParameter(39, java.lang.Integer.toString(inventoryState.getSelectionFlag()));
            if (ret != 0) {
                return ret;
            }

            inventoryState.setBackedUp(false);
            inventoryState.reset();
        }

        return 0;
    }

    /**
     * Accepts 0 to 30, with 30 sent as 0. When module config 44 already equals the requested
     * value, nothing is written. Otherwise config 43 receives ten times the value, so 26 is sent
     * as "260". The region setters ignore this method's return value.
     */
    private int setPowerLimitation(int powerLimit) {
        DebugLog.log(3, false, logTag, "RF_SetPowerLimitation");
        if (powerLimit <= 30 && powerLimit >= 0) {
            if (powerLimit == 30) {
                powerLimit = 0;
            }
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                int currentPowerLimit = this.serial.getModuleConfig(44);

                if (currentPowerLimit == powerLimit) {
                    return 0;
                } else {
                    return this.serial.setModuleConfig(43, Integer.toString(powerLimit * 10));
                }
            }
        } else {
            DebugLog.log(0, true, logTag, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    /**
     * Accepts TAM types 1 and 2 and returns -3 otherwise.
     */
    private static int checkTamType(int tamType) {
        DebugLog.log(3, false, logTag, "check_ND_TamType");
        if (tamType <= 2 && tamType > 0) {
            return 0;
        } else {
            DebugLog.log(0, true, logTag, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
    }

    /**
     * The key must be exactly 32 characters. The argument checks run before the availability
     * check, so a bad argument gives -3 even when no serial is open. The NXP calls do not check
     * isBlocked.
     */
    @Override
    public int RF_NXP_DNA_KeyInsertion(int tamType, String newKeyData) {
        DebugLog.log(3, false, logTag, "RF_NXP_DNA_KeyInsertion");
        if (checkTamType(tamType) == -3) {
            return -3;
        } else {
            DebugLog.log(3, false, logTag, "check_ND_KeyData");
            int keyDataLength = newKeyData.length();
            boolean invalid;
            if (keyDataLength % 8 == 0 && keyDataLength == 32) {
                invalid = false;
                DebugLog.log(3, true, logTag, "RFkeyData length = " + keyDataLength);
            } else {
                invalid = true;
            }

            if (invalid) {
                return -3;
            } else if (!this.isAvailable()) {
                return -7;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                // prepareAccess is called with false here, where the tag access calls pass the
                // caller's buzzer flag; a false result gives -1.
                return -5;
            } else if (!this.serial.prepareAccess(false)) {
                return -1;
            } else {
                return this.serial.nxpKeyInsertion(tamType, newKeyData);
            }
        }
    }

    /**
     * Same order as key insertion: TAM type, availability, busy, connection, then access
     * preparation.
     */
    @Override
    public int RF_NXP_DNA_KeyVerification(int tamType) {
        DebugLog.log(3, false, logTag, "RF_NXP_DNA_KeyVerification");
        if (checkTamType(tamType) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(false)) {
            return -1;
        } else {
            return this.serial.nxpKeyVerification(tamType);
        }
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tamType) {
        DebugLog.log(3, false, logTag, "RF_NXP_DNA_KeyActivation");
        if (checkTamType(tamType) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(false)) {
            return -1;
        } else {
            return this.serial.nxpKeyActivation(tamType);
        }
    }

    /**
     * Takes no arguments, so it goes straight to the device guards.
     */
    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        DebugLog.log(3, false, logTag, "RF_NXP_DNA_Authenticate_TAM1");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(false)) {
            return -1;
        } else {
            return this.serial.nxpAuthenticateTam1();
        }
    }

    /**
     * Three argument checks run in order: tamType 1 to 3, blockAddress 0 or 1, and block 0 or 1.
     * The first failure returns -3.
     */
    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int tamType, int blockAddress, int block) {
        DebugLog.log(3, false, logTag, "RF_NXP_DNA_Authenticate_TAM2");
        DebugLog.log(3, false, logTag, "check_ND_MemType");
        boolean invalid;
        if (tamType <= 3 && tamType > 0) {
            invalid = false;
        } else {
            DebugLog.log(0, true, logTag, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            invalid = true;
        }

        if (invalid) {
            return -3;
        } else {
            DebugLog.log(3, false, logTag, "check_ND_PtrPos");
            if (blockAddress <= 1 && blockAddress >= 0) {
                invalid = false;
            } else {
                DebugLog.log(0, true, logTag, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
                invalid = true;
            }

            if (invalid) {
                return -3;
            } else {
                DebugLog.log(3, false, logTag, "check_ND_PtrLen");
                if (block <= 1 && block >= 0) {
                    invalid = false;
                } else {
                    DebugLog.log(0, true, logTag, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
                    invalid = true;
                }

                if (invalid) {
                    return -3;
                } else if (!this.isAvailable()) {
                    return -7;
                } else if (this.isBusy()) {
                    return -4;
                } else if (!this.isSdConnected()) {
                    return -5;
                } else if (!this.serial.prepareAccess(false)) {
                    return -1;
                } else {
                    return this.serial.nxpAuthenticateTam2(tamType, blockAddress, block);
                }
            }
        }
    }

    /**
     * Looks up the module type for the nation and returns -1 if the board serial does not allow
     * it. It then applies the power limit for that module type and writes the channel list. This
     * overload does not check isBlocked.
     */
    @Override
    public int RF_SetEnableChannels(int nation, String[] channels) {
        DebugLog.log(3, false, logTag, "RF_SetEnableChannels");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            int rfModuleType = this.serial.getModuleType(nation);
            // Command 9 returns the board serial number, as in SD_GetSerialNumber. A failed read
            // becomes "Error", which lacks the marker substring and so passes checkRegionAllowed.
            String boardSerial = this.processSDCmdString((byte) 9);

            if (boardSerial != null && !checkRegionAllowed(rfModuleType, boardSerial)) {
                return -1;
            }

            // Power limits by module type: 7 gets 26, 3 gets 24, 5, 6 and 8 get 17, and 1, 2 and 4
            // get 30. For type 0 the limit depends on the nation; for example nation 12 gets 5 and
            // an unlisted nation gets 30. Any other module type keeps its current limit.
            if (rfModuleType == 7) {
                this.setPowerLimitation(26);
            } else if (rfModuleType == 0 || rfModuleType == 1 || rfModuleType == 2 || rfModuleType == 3 || rfModuleType == 4) {
                if (rfModuleType == 0) {
                    if (nation == 12) {
                        this.setPowerLimitation(5);
                    } else if (nation == 28) {
                        this.setPowerLimitation(26);
                    } else if (nation == 33) {
                        this.setPowerLimitation(20);
                    } else if (nation == 35) {
                        this.setPowerLimitation(14);
                    } else if (nation == 34) {
                        this.setPowerLimitation(27);
                    } else {
                        this.setPowerLimitation(30);
                    }
                } else if (rfModuleType == 3) {
                    this.setPowerLimitation(24);
                } else {
                    this.setPowerLimitation(30);
                }
            } else if (rfModuleType == 5 || rfModuleType == 6 || rfModuleType == 8) {
                this.setPowerLimitation(17);
            }

            // The result of setPowerLimitation does not gate this write; only the region check
            // above can stop it.
            return this.serial.setEnableChannels(nation, channels);
        }
    }

    /**
     * Same flow as the nation overload, after SerProtocol.getNationFromIso has converted the ISO
     * region string to a nation code.
     */
    @Override
    public int RF_SetEnableChannels(String region, String[] channels) {
        DebugLog.log(3, false, logTag, "RF_SetEnableChannels");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            int nation = SerProtocol.getNationFromIso(region);
            int rfModuleType = this.serial.getModuleType(nation);

            String boardSerial = this.processSDCmdString((byte) 9);
            if (boardSerial != null && !checkRegionAllowed(rfModuleType, boardSerial)) {
                return -1;
            }

            if (rfModuleType == 7) {
                this.setPowerLimitation(26);
            } else if (rfModuleType == 0 || rfModuleType == 1 || rfModuleType == 2 || rfModuleType == 3 || rfModuleType == 4) {
                if (rfModuleType == 0) {
                    if (nation == 12) {
                        this.setPowerLimitation(5);
                    } else if (nation == 28) {
                        this.setPowerLimitation(26);
                    } else if (nation == 33) {
                        this.setPowerLimitation(20);
                    } else if (nation == 35) {
                        this.setPowerLimitation(14);
                    } else if (nation == 34) {
                        this.setPowerLimitation(27);
                    } else {
                        this.setPowerLimitation(30);
                    }
                } else if (rfModuleType == 3) {
                    this.setPowerLimitation(24);
                } else {
                    this.setPowerLimitation(30);
                }
            } else if (rfModuleType == 5 || rfModuleType == 6 || rfModuleType == 8) {
                this.setPowerLimitation(17);
            }

            return this.serial.setEnableChannels(nation, channels);
        }
    }

    /**
     * Converts the ISO string and requires a nation of 0 to 37. It then runs the same serial check
     * and power-limit table as RF_SetEnableChannels before writing the nation to module config 11.
     */
    @Override
    public int RF_SetRegionISO(String region) {
        DebugLog.log(3, false, logTag, "RF_SetRegionISO");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            int nation = SerProtocol.getNationFromIso(region);
            if (nation <= 37 && nation >= 0) {
                int rfModuleType = this.serial.getModuleType(nation);
                String boardSerial = this.processSDCmdString((byte) 9);

                if (boardSerial != null && !checkRegionAllowed(rfModuleType, boardSerial)) {
                    return -1;
                }

                if (rfModuleType == 7) {
                    this.setPowerLimitation(26);
                } else if (rfModuleType == 0 || rfModuleType == 1 || rfModuleType == 2 || rfModuleType == 3 || rfModuleType == 4) {
                    if (rfModuleType == 0) {
                        if (nation == 12) {
                            this.setPowerLimitation(5);
                        } else if (nation == 28) {
                            this.setPowerLimitation(26);
                        } else if (nation == 33) {
                            this.setPowerLimitation(20);
                        } else if (nation == 35) {
                            this.setPowerLimitation(14);
                        } else if (nation == 34) {
                            this.setPowerLimitation(27);
                        } else {
                            this.setPowerLimitation(30);
                        }

                    } else if (rfModuleType == 3) {
                        this.setPowerLimitation(24);
                    } else {
                        this.setPowerLimitation(30);
                    }
                } else if (rfModuleType == 5 || rfModuleType == 6 || rfModuleType == 8) {
                    this.setPowerLimitation(17);
                }

                return this.serial.setModuleConfig(11, Integer.toString(nation));
            } else {
                DebugLog.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.MYANMAR");
                return -3;
            }
        }
    }

    /**
     * Runs without the busy and connection checks, and returns false when not available. It only
     * compares the converted nation with the stored config 11 value.
     */
    @Override
    public boolean RF_checkRegionISO(String region) {
        DebugLog.log(3, false, logTag, "RF_GetRegion");
        if (!this.isAvailable()) {
            return false;
        }
        int nation = SerProtocol.getNationFromIso(region);
        if (nation <= 37 && nation >= 0) {
            int devRegion = this.serial.getModuleConfig(11);
            DebugLog.log(3, false, logTag, "RF_checkRegionISO::nation = " + nation + " ,devRegion = " + devRegion);
            return nation == devRegion;
        } else {
            DebugLog.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.MYANMAR");
            return false;
        }
    }

    /**
     * Sends RF command 36 after the full guard chain and returns its result unchanged.
     */
    @Override
    public int RF_ModuleReboot() {
        DebugLog.log(3, false, logTag, "RF_ModuleReboot");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(36);
        }
    }

    /**
     * Checks only availability before reading the enabled channel list; it returns null when
     * unavailable.
     */
    @Override
    public String[] RF_GetEnableChannels() {
        DebugLog.log(3, false, logTag, "RF_GetEnableChannels");
        if (!this.isAvailable()) {
            return null;
        } else {
            return this.serial.getEnableChannels();
        }
    }

    /**
     * Reads the current nation from module config 11 and returns null when the board serial does
     * not allow that module type. There is no busy or connection check.
     */
    @Override
    public String[] RF_GetDefaultChannels() {
        DebugLog.log(3, false, logTag, "RF_GetDefaultChannels");
        if (!this.isAvailable()) {
            return null;
        } else {
            int nation = this.serial.getModuleConfig(11);
            int rfModuleType = this.serial.getModuleType(nation);
            String boardSerial = this.processSDCmdString((byte) 9);
            if (boardSerial != null && !checkRegionAllowed(rfModuleType, boardSerial)) {
                return null;
            }

            return this.serial.getDefaultChannels(nation);
        }
    }

    /**
     * Parameter 52 comes back as a string. An empty string means failure and gives -1; otherwise
     * the value is parsed with ByteUtils.parseNumber.
     */
    @Override
    public int RF_GetDutyCycle() {
        DebugLog.log(3, false, logTag, "RF_GetDutyCycle");
        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(52);
            return "".equals(hexString) ? -1 : ByteUtils.parseNumber(hexString);
        }
    }

    /**
     * Accepts 0 to 1000. It checks availability and busy, but not blocked or connection.
     */
    @Override
    public int RF_SetDutyCycle(int dutyCycle) {
        DebugLog.log(3, false, logTag, "RF_SetDutyCycle");
        if (dutyCycle <= 1000 && dutyCycle >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(52, Integer.toString(dutyCycle));
            }
        } else {
            DebugLog.log(0, true, logTag, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
            return -3;
        }
    }

    /**
     * Parameter 51 is read as a string, with empty giving -1.
     */
    @Override
    public int RF_GetAccessTimeout() {
        DebugLog.log(3, false, logTag, "RF_GetAccessTimeout");
        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(51);
            return "".equals(hexString) ? -1 : ByteUtils.parseNumber(hexString);
        }
    }

    /**
     * Accepts 100 to 10000. Only isBusy guards it; with serial null, isBusy reports busy, so the
     * call returns -4 rather than -7.
     */
    @Override
    public int RF_SetAccessTimeout(int accessTimeout) {
        DebugLog.log(3, false, logTag, "RF_SetAccessTimeout");
        if (accessTimeout <= 10000 && accessTimeout >= 100) {
            if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(51, java.lang.Integer.toString(accessTimeout));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
            return -3;
        }
    }

    /**
     * Returns the reading of RF command 31, the command syncInventorySettings saves as power.
     */
    @Override
    public int RF_GetRadioPowerState() {
        DebugLog.log(3, false, logTag, "RF_GetRadioPowerState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(31);
        }
    }

    /**
     * Accepts 5 to 30 and sends ten times the value, so 20 is sent as "200".
     */
    @Override
    public int RF_SetRadioPowerState(int powerState) {
        DebugLog.log(3, false, logTag, "RF_SetRadioPowerState");
        if (powerState <= 30 && powerState >= 5) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.setRfCommand(31, java.lang.Integer.toString(powerState * 10), null, null, "0");
            }
        } else {
            DebugLog.log(0, true, logTag, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    /**
     * Returns module config 68, which RF_SetLBTValue writes.
     */
    @Override
    public int RF_GetLBTSValue() {
        DebugLog.log(3, false, logTag, "RF_GetLBTSValue");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.getModuleConfig(68);
        }
    }

    /**
     * Only 0, 1 and 3 are accepted; 2 and every other value give -3.
     */
    @Override
    public int RF_SetLBTValue(int value) {
        DebugLog.log(3, true, logTag, "RF_SetLBTValue");
        if (value == 0 || value == 1 || value == 3) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.setModuleConfig(68, java.lang.Integer.toString(value));
            }
        } else {
            DebugLog.log(0, true, logTag, "LBT value = 0 or 1 or 3 ");
            return -3;
        }
    }

    /**
     * Reads module config 24, which RF_SetRFMode compares before writing.
     */
    @Override
    public int RF_GetRFMode() {
        DebugLog.log(3, false, logTag, "RF_GetRFMode");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.getModuleConfig(24);
        }
    }

    /**
     * Accepts 0 to 5 and skips the write, returning 0, when config 24 already holds the requested
     * mode.
     */
    @Override
    public int RF_SetRFMode(int rfMode) {
        DebugLog.log(3, false, logTag, "RF_SetRFMode");
        if (rfMode <= 5 && rfMode >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.getModuleConfig(24) == rfMode ? 0 : this.serial.setModuleConfig(24, java.lang.Integer.toString(rfMode));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.DSB_ASK_4");
            return -3;
        }
    }

    /**
     * The current value comes from command 33; the next two getters read the minimum and maximum
     * through commands 26 and 28.
     */
    @Override
    public int RF_GetSingulationControl() {
        DebugLog.log(3, false, logTag, "RF_GetSingulationControl");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(33);
        }
    }

    @Override
    public int RF_GetMinSingulationControl() {
        DebugLog.log(3, false, logTag, "RF_GetMinSingulationControl");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(26);
        }
    }

    @Override
    public int RF_GetMaxSingulationControl() {
        DebugLog.log(3, false, logTag, "RF_GetMaxSingulationControl");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(28);
        }
    }

    /**
     * A maxQ of 0 stands for 15. All three values must lie in 0 to 15, with minQ <= qValue <=
     * maxQ. For example, (4, 0, 0) becomes (4, 0, 15) and passes, while (5, 6, 15) fails because
     * qValue is below minQ.
     */
    @Override
    public int RF_SetSingulationControl(int qValue, int minQ, int maxQ) {
        DebugLog.log(3, false, logTag, "RF_SetSingulationControl");
        if (maxQ == 0) {
            maxQ = 15;
        }

        if (qValue < minQ || qValue > maxQ || qValue < 0 || qValue > 15 || minQ > maxQ
                || minQ > 15 || minQ < 0 || maxQ > 15 || maxQ < 0) {
            DebugLog.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.setRfCommand(33, java.lang.Integer.toString(qValue),
                    java.lang.Integer.toString(minQ), java.lang.Integer.toString(maxQ), "0");
        }
    }

    /**
     * A false result from resetToFactoryDefaults becomes -1 and a true one becomes 0.
     */
    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        DebugLog.log(3, false, logTag, "RF_ResetConfigToFactoryDefaults");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.resetToFactoryDefaults() ? 0 : -1;
        }
    }

    /**
     * Returns the nation stored in module config 11, the key that the region setters write.
     */
    @Override
    public int RF_GetRegion() {
        DebugLog.log(3, false, logTag, "RF_GetRegion");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.getModuleConfig(11);
        }
    }

    /**
     * Like RF_SetRegionISO, but takes the nation code directly. Module type 1 is handled
     * differently: only nations 36 and 37 get a limit of 26 and other nations keep the current
     * limit, whereas the ISO and channel setters give type 1 a limit of 30.
     */
    @Override
    public int RF_SetRegion(int nation) {
        DebugLog.log(3, false, logTag, "RF_SetRegion");
        if (nation <= 37 && nation >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                int rfModuleType = this.serial.getModuleType(nation);
                String boardSerial = this.processSDCmdString((byte) 9);
                if (boardSerial != null && !checkRegionAllowed(rfModuleType, boardSerial)) {
                    return -1;
                }

                if (rfModuleType == 7) {
                    this.setPowerLimitation(26);
                } else if (rfModuleType == 0 || rfModuleType == 1 || rfModuleType == 2 || rfModuleType == 3 || rfModuleType == 4) {
                    if (rfModuleType == 0) {
                        if (nation == 12) {
                            this.setPowerLimitation(5);
                        } else if (nation == 28) {
                            this.setPowerLimitation(26);
                        } else if (nation == 33) {
                            this.setPowerLimitation(20);
                        } else if (nation == 35) {
                            this.setPowerLimitation(14);
                        } else if (nation == 34) {
                            this.setPowerLimitation(27);
                        } else {
                            this.setPowerLimitation(30);
                        }
                    } else if (rfModuleType == 1) {
                        if (nation == 36 || nation == 37) {
                            this.setPowerLimitation(26);
                        }
                    } else if (rfModuleType == 3) {
                        this.setPowerLimitation(24);
                    } else {
                        this.setPowerLimitation(30);
                    }
                } else if (rfModuleType == 5 || rfModuleType == 6 || rfModuleType == 8) {
                    this.setPowerLimitation(17);
                }

                return this.serial.setModuleConfig(11, java.lang.Integer.toString(nation));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.KOREA ~ SDConsts.RFRegion.MYANMAR");
            return -3;
        }
    }

    /**
     * On a guard failure, returns the error code as a decimal string. Otherwise it returns a
     * "RFRegion:" list of name=code pairs chosen from the board serial suffix.
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {
        DebugLog.log(3, false, logTag, "RF_GetAvailableRegionAtThisDevice");
        if (!this.isAvailable()) {
            return Integer.toString(-7);
        } else if (this.isBlocked()) {
            return Integer.toString(-4);
        } else if (this.isBusy()) {
            return Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return Integer.toString(-5);
        } else {
            String boardSerial = this.processSDCmdString((byte) 9);
            if (boardSerial != null) {
                if (boardSerial.contains("RFR900J1")) {
                    return "RFRegion:JAPAN_1=13;";
                }

                if (boardSerial.contains("RFR900J2")) {
                    return "RFRegion:JAPAN_2=14;";
                }

                if (boardSerial.contains("RFR900W")) {
                    return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;PAKISTAN=19;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                }
                // The C test comes before the CL case and contains it, because a CL serial also
                // contains C. A plain C serial gets the single-region list after the nested check.
                if (boardSerial.contains("RFR900C")) {
                    if (boardSerial.contains("RFR900CL")) {
                        return "RFRegion:CHILE=32;";
                    }
                    return "RFRegion:CHINA=7;";
                }
                if (boardSerial.contains("RFR900DZ")) {
                    return "RFRegion:ALGERIA=30;";
                }
                if (boardSerial.contains("RFR900MA")) {
                    return "RFRegion:MOROCCO=17;";
                }
                if (boardSerial.contains("RFR900EG")) {
                    return "RFRegion:EGYPT=31;";
                }
                // The last three entries in this list carry spaces around the equals sign, so
                // anything that parses the list must allow for them.
                if (boardSerial.contains("RFR900N")) {
                    return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;ISRAEL=12;MALAYSIA=16;NEW_ZEALAND=18;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA = 33;MACAO = 34;NICARAGUA = 35;";
                }
            }

            // Reached when the serial is null or matches none of the suffixes, including the
            // "Error" text from a failed read.
            return "RFRegion:UNKNOWN=-1;";
        }
    }

    /**
     * Returns parameter 21, or the string "-7" when the reader is unavailable.
     */
    @Override
    public String RF_GetLibVersion() {
        DebugLog.log(3, false, logTag, "RF_GetLibVersion");
        return !this.isAvailable() ? Integer.toString(-7) : this.serial.getParameter(21);
    }

    /**
     * Both a null and an empty parameter string give -1.
     */
    @Override
    public int RF_GetRssiTrackingState() {
        DebugLog.log(3, false, logTag, "RF_GetRssiTrackingState");
        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(17);
            return hexString != null && !"".equals(hexString) ? ByteUtils.parseNumber(hexString) : -1;
        }
    }

    /**
     * Accepts 0 or 1. Only isBusy guards it, so a missing serial gives -4.
     */
    @Override
    public int RF_SetRssiTrackingState(int state) {
        DebugLog.log(3, false, logTag, "RF_SetRssiTrackingState");
        if (state >= 0 && state <= 1) {
            if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(17, java.lang.Integer.toString(state));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }
    }

    /**
     * Parameter 38 is read as a string, with empty giving -1.
     */
    @Override
    public int RF_GetSession() {
        DebugLog.log(3, false, logTag, "RF_GetSession");

        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(38);
            return "".equals(hexString) ? -1 : ByteUtils.parseNumber(hexString);
        }
    }

    /**
     * Accepts sessions 0 to 3, guarded only by isBusy.
     */
    @Override
    public int RF_SetSession(int session) {
        DebugLog.log(3, false, logTag, "RF_SetSession");
        if (session <= 3 && session >= 0) {
            if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(38, java.lang.Integer.toString(session));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }
    }

    /**
     * Reads toggle through RF command 40, the command syncInventorySettings saves and restores.
     */
    @Override
    public int RF_GetToggle() {
        DebugLog.log(3, false, logTag, "RF_GetToggle");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(40);
        }
    }

    /**
     * Accepts 0 or 1 and writes it through command 40.
     */
    @Override
    public int RF_SetToggle(int state) {
        DebugLog.log(3, false, logTag, "RF_SetToggle");
        if (state <= 1 && state >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.setRfCommand(40, java.lang.Integer.toString(state), null, null, "0");
            }
        } else {
            DebugLog.log(0, true, logTag, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }
    }

    /**
     * Clears the selection by writing command 27 with zero arguments.
     */
    @Override
    public int RF_RemoveSelection() {
        DebugLog.log(3, false, logTag, "RF_RemoveSelection");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.setRfCommand(27, "0", null, "0", "0");
        }
    }

    /**
     * Needs between 1 and SelectionCriterias.CRITERIA_MAX_COUNT criteria. Null or empty criteria
     * give -3 before any device check.
     */
    @Override
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        DebugLog.log(3, false, logTag, "RF_SetSelection");
        if (selectionCriteria != null && selectionCriteria.getCriteria().size() > 0 && selectionCriteria.getCriteria().size() <= SelectionCriterias.CRITERIA_MAX_COUNT) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.setSelection(selectionCriteria);
            }
        } else {
            DebugLog.log(0, true, logTag, "selectionCriteria is null or selectionCriteria\'s size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }
    }

    /**
     * Every guard failure returns null, so the return value alone cannot tell a refusal from a
     * missing selection.
     */
    @Override
    public SelectionCriterias RF_GetSelection() {
        DebugLog.log(3, false, logTag, "RF_GetSelection");
        if (!this.isAvailable()) {
            return null;
        } else if (this.isBlocked()) {
            return null;
        } else if (this.isBusy()) {
            return null;
        } else if (!this.isSdConnected()) {
            return null;
        } else {
            return this.serial.getSelection();
        }
    }

    /**
     * Parameter 25 is read as a string, with empty giving -1.
     */
    @Override
    public int RF_GetInventorySessionTarget() {
        DebugLog.log(3, false, logTag, "RF_GetInventorySessionTarget");
        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(25);
            return "".equals(hexString) ? -1 : ByteUtils.parseNumber(hexString);
        }
    }

    /**
     * Reads dwell time through RF command 19.
     */
    @Override
    public int RF_GetDwelltime() {
        DebugLog.log(3, false, logTag, "RF_GetDwelltime");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.sendRfCommand(19);
        }
    }

    /**
     * Accepts 50 to 400 and writes the value unscaled, unlike power.
     */
    @Override
    public int RF_SetDwelltime(int dwellTime) {
        DebugLog.log(3, false, logTag, "RF_SetDwelltime");
        if (dwellTime <= 400 && dwellTime >= 50) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.serial.setRfCommand(19, java.lang.Integer.toString(dwellTime), null, null, "0");
            }
        } else {
            DebugLog.log(0, true, logTag, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }
    }

    /**
     * Any guard failure returns the text "Error". Otherwise the result is the integer from RF
     * command 22, as a decimal string.
     */
    @Override
    public String RF_GetRFIDVersion() {
        DebugLog.log(3, false, logTag, "RF_GetRFIDVersion");
        if (!this.isAvailable()) {
            return "Error";
        } else if (this.isBlocked()) {
            return "Error";
        } else if (this.isBusy()) {
            return "Error";
        } else if (!this.isSdConnected()) {
            return "Error";
        } else {
            return java.lang.Integer.toString(this.serial.sendRfCommand(22));
        }
    }

    /**
     * A null path gives -3 before any device check. The update also requires charge state 1 from
     * SD_GetChargeState, otherwise it returns -14.
     */
    @Override
    public int RF_UpdateRFIDFirmware(String firmwareFileFullPath) {
        DebugLog.log(3, false, logTag, "RF_UpdateRFIDFirmware");
        if (firmwareFileFullPath == null) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            return this.serial.updateRfidFirmware(firmwareFileFullPath);
        }
    }

    /**
     * Accepts 0 or 1, guarded only by isBusy.
     */
    @Override
    public int RF_SetInventorySessionTarget(int inventorySessionTarget) {
        DebugLog.log(3, false, logTag, "RF_SetInventorySessionTarget");
        if (inventorySessionTarget <= 1 && inventorySessionTarget >= 0) {
            if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(25, java.lang.Integer.toString(inventorySessionTarget));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
            return -3;
        }
    }

    /**
     * Parameter 39 is the same value syncInventorySettings saves and sets to 3 for locating.
     */
    @Override
    public int RF_GetSelectionFlag() {
        DebugLog.log(3, false, logTag, "RF_GetSelectionFlag");
        if (!this.isAvailable()) {
            return -7;
        } else {
            String hexString = this.serial.getParameter(39);
            return "".equals(hexString) ? -1 : ByteUtils.parseNumber(hexString);
        }
    }

    /**
     * Accepts 1 to 3; 0 is refused even though the range check covers the values above it.
     */
    @Override
    public int RF_SetSelectionFlag(int selectionFlag) {
        DebugLog.log(3, false, logTag, "RF_SetSelectionFlag");
        if (selectionFlag > 0 && selectionFlag <= 3) {
            if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setParameter(39, java.lang.Integer.toString(selectionFlag));
            }
        } else {
            DebugLog.log(0, true, logTag, "RFSelectionFlag range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
            return -3;
        }
    }

    /**
     * The three perform methods share one chain: full guards, trigger mode 0 or -6, battery status
     * above 7 or -12, a fresh or reset InventorySettings, access preparation with the buzzer flag,
     * then startInventory. This variant passes true as the last two startInventory flags.
     */
    @Override
    public int RF_PerformInventoryWithPhaseFreq(boolean fastMode, boolean buzzer,
                                                boolean vibration) {
        DebugLog.log(3, false, logTag, "RF_PerformInventoryWithPhaseFreq");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.isRfidMode()) {
            return -6;
        } else {
            // SD command 1 returns the battery status that SD_GetBatteryStatus reports. A value of
            // 7 or below stops the inventory with -12; for example, 7 is refused and 8 proceeds.
            int chargeState = this.processSDCmd((byte) 1);
            if (chargeState <= 7) {
                return -12;
            } else {
                // inventoryState is replaced or reset before the start. Only the locating path
                // fills it through syncInventorySettings.
                if (inventoryState == null) {
                    inventoryState = new InventorySettings();
                } else {
                    inventoryState.reset();
                }

                if (!this.serial.prepareAccess(buzzer)) {
                    return -1;
                } else {
                    return this.serial.startInventory(fastMode, vibration, false, false, true, true);
                }
            }
        }
    }

    /**
     * Plain inventory: every startInventory option after vibration is false.
     */
    @Override
    public int RF_PerformInventory(boolean fastMode, boolean buzzer, boolean vibration) {
        DebugLog.log(3, false, logTag, "RF_PerformInventory");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.isRfidMode()) {
            return -6;
        } else {
            int chargeState = this.processSDCmd((byte) 1);
            if (chargeState <= 7) {
                return -12;
            } else {
                if (inventoryState == null) {
                    inventoryState = new InventorySettings();
                } else {
                    inventoryState.reset();
                }

                if (!this.serial.prepareAccess(buzzer)) {
                    return -1;
                } else {
                    return this.serial.startInventory(fastMode, vibration, false, false, false, false);
                }
            }
        }
    }

    /**
     * Same as RF_PerformInventory, but with the fourth startInventory flag set to true.
     */
    @Override
    public int RF_PerformInventoryWithLocating(boolean fastMode, boolean buzzer, boolean vibration) {
        DebugLog.log(3, false, logTag, "RF_PerformInventoryWithLocating");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.isRfidMode()) {
            return -6;
        } else {
            int chargeState = this.processSDCmd((byte) 1);
            if (chargeState <= 7) {
                return -12;
            } else {
                if (inventoryState == null) {
                    inventoryState = new InventorySettings();
                } else {
                    inventoryState.reset();
                }

                if (!this.serial.prepareAccess(buzzer)) {
                    return -1;
                } else {
                    return this.serial.startInventory(fastMode, vibration, false, true, false, false);
                }
            }
        }
    }

    /**
     * Locates a single tag. epcRef must be non-empty, of even length and at most 64 characters,
     * otherwise the call returns -3. After the usual guards and the battery check, it swaps in the
     * locating settings, selects the tag by epcRef and starts inventory with vibration on and fast
     * mode off.
     */
    @Override
    public int RF_PerformInventoryForLocating(String epcRef) {
        DebugLog.log(3, false, logTag, "RF_PerformInventoryForLocating");
        if (epcRef != null && epcRef.length() != 0 && epcRef.length() % 2 == 0 && epcRef.length() <= 64) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else if (!this.isRfidMode()) {
                return -6;
            } else {
                int chargeState = this.processSDCmd((byte) 1);
                if (chargeState <= 7) {
                    return -12;
                } else {
                    // Saving and replacing the settings comes first so that RF_StopInventory can
                    // restore them. Any failure here is reported as -1, and the device code is
                    // only logged.
                    int ret = this.syncInventorySettings(true);
                    if (ret != 0) {
                        DebugLog.log(0, true, logTag, "Error reason 1 = " + ret);
                        return -1;
                    } else {
                        SelectionCriterias criteria = new SelectionCriterias();
                        // The bit length is four per character, so a 24-character epcRef gives 96.
                        int ret2 = criteria.makeCriteria(1, epcRef, 4, epcRef.length() * 4, 0);
                        if (ret2 != 0) {
                            DebugLog.log(0, true, logTag, "Error reason 2 = " + ret2);
                            return -1;
                        } else {
                            // RF_SetSelection runs the guard chain again before writing. If it
                            // fails, the locating settings stay applied and backed up until a
                            // successful RF_StopInventory restores them.
                            int ret3 = this.RF_SetSelection(criteria);
                            if (ret3 != 0) {
                                DebugLog.log(0, true, logTag, "Error reason 3 = " + ret3);
                                return -1;
                            } else if (!this.serial.prepareAccess(true)) {
                                return -1;
                            } else {
                                return this.serial.startInventory(false, true, true, false, false, false);
                            }
                        }
                    }
                }
            }
        } else {
            return -3;
        }
    }

    /**
     * Skips the busy check, because stopping has to work while an operation is running. Settings
     * are restored only when the stop returned 0 and a locating backup exists, and the restore
     * result is not part of the return value.
     */
    @Override
    public int RF_StopInventory() {
        DebugLog.log(3, false, logTag, "RF_StopInventory");
        if (this.isReady() && this.isSerialReady()) {
            int ret = this.serial.stopInventory();
            if (ret == 0 && inventoryState != null && inventoryState.isBackedUp()) {
                this.syncInventorySettings(false);
            }

            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Checks the memory type and the password before the device guards; writeValue and memAddress
     * are not validated here.
     */
    @Override
    public int RF_BlockWrite(int memType, int memAddress, String writeValue, String accessPassword) {
        DebugLog.log(3, false, logTag, "RF_BlockWrite");
        if (checkMemType(memType) == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.blockWrite(memType, memAddress, writeValue, accessPassword);
        }
    }

    /**
     * Only the password is validated here; memBank, lockMask and lockAction go to SerProtocol as
     * given.
     */
    @Override
    public int RF_BlockPermalock(int memBank, int lockMask, int lockAction, String accessPassword) {
        DebugLog.log(3, false, logTag, "RF_BlockPermalock");
        if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.blockPermalock(memBank, lockMask, lockAction, accessPassword);
        }
    }

    /**
     * Same check order as RF_BlockWrite, with lenInWord passed through unvalidated.
     */
    @Override
    public int RF_BlockErase(int memType, int memAddress, int lenInWord, String accessPassword) {
        DebugLog.log(3, false, logTag, "RF_BlockErase");
        if (checkMemType(memType) == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.serial.blockErase(memType, memAddress, lenInWord, accessPassword);
        }
    }

    /**
     * Both passwords must be exactly 8 characters. A false result from prepareAccess is logged as
     * a request to set a selection first and returns -1.
     */
    @Override
    public int RF_KILL(String killPassword, String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_KILL");
        DebugLog.log(3, false, logTag, "checkKillPassword");

        int ret1;
        if (killPassword != null && killPassword.length() == 8) {
            ret1 = 0;
        } else {
            DebugLog.log(0, true, logTag, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            ret1 = -3;
        }

        if (ret1 == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {

            DebugLog.log(0, true, logTag, "Please, Set selection");
            return -1;
        } else {
            return this.serial.kill(killPassword, accessPassword);
        }
    }

    /**
     * mask and action must each be exactly 4 characters. The mask check runs first, and both run
     * before the password check.
     */
    @Override
    public int RF_LOCK(String mask, String action, String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_LOCK");
        if (mask == null || mask.length() != 4) {
            DebugLog.log(0, true, logTag, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
            return -3;
        }

        if (action != null && action.length() == 4) {
            if (checkAccessPassword(accessPassword) == -3) {
                return -3;
            } else if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else if (!this.serial.prepareAccess(buzzer)) {
                return -1;
            } else {
                return this.serial.lock(mask, action, accessPassword);
            }
        } else {
            DebugLog.log(0, true, logTag, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
            return -3;
        }
    }

    /**
     * Validates the memory type and password. This path does not check isBlocked.
     */
    @Override
    public int RF_PerformInventoryCustom(int memType, int memAddress, int memLenInWord,
                                         String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_PerformInventoryCustom");
        if (checkMemType(memType) == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            DebugLog.log(0, true, logTag, "Please, Set selection");
            return -1;
        } else {
            return this.serial.performInventoryCustom(memType, memAddress, memLenInWord, accessPassword);
        }
    }

    /**
     * Validates the memory type and password, runs the full guards and prepares access with the
     * buzzer flag before reading.
     */
    @Override
    public int RF_READ(int memType, int wordMemAddr, int lenInWord, String accessPassword,
                       boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_READ");
        if (checkMemType(memType) == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            return -1;
        } else {
            return this.serial.read(memType, wordMemAddr, lenInWord, accessPassword);

        }
    }

    @Override
    public int RF_WRITE(int memType, int wordMemAddr, String writeValue, String accessPassword,
                        boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_WRITE");
        if (checkMemType(memType) == -3) {
            return -3;
        } else if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            return -1;
        } else {
            // Tag memory writes pass 14 as the last write argument; the password and tag ID
            // writers pass 15, 16 and 20.
            return this.serial.write(memType, wordMemAddr, writeValue, accessPassword, 14);
        }
    }

    public boolean RF_GetSettingWriteInfo() {
        DebugLog.log(3, true, logTag, "start RF_GetSettingWriteInfo");
        if (!this.isAvailable()) {
            return false;
        } else {
            this.serial.requestSetting(68);
            this.serial.requestSetting(69);
            this.serial.requestSetting(70);
            this.serial.requestSetting(71);

            DebugLog.log(3, true, logTag, "end RF_GetSettingWriteInfo");
            return true;
        }
    }

    /**
     * Writes the new access password to memory type 0 at word address 2. Only accessPassword goes
     * through checkAccessPassword.
     */
    @Override
    public int RF_WriteAccessPassword(String newAccessPassword, String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_WriteAccessPassword");
        if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            return -1;
        } else {
            return this.serial.write(0, 2, newAccessPassword, accessPassword, 15);
        }
    }

    /**
     * Writes the kill password to memory type 0 at word address 0.
     */
    @Override
    public int RF_WriteKillPassword(String killPassword, String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_WriteKillPassword");
        if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            return -1;
        } else {
            return this.serial.write(0, 0, killPassword, accessPassword, 16);
        }
    }

    /**
     * Uses memory type 1 and passes tagIDLenBits in the address position of SerProtocol.write.
     */
    @Override
    public int RF_WriteTagID(int tagIDLenBits, String tagID, String accessPassword, boolean buzzer) {
        DebugLog.log(3, false, logTag, "RF_WriteTagID");
        if (checkAccessPassword(accessPassword) == -3) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (!this.serial.prepareAccess(buzzer)) {
            return -1;
        } else {
            return this.serial.write(1, tagIDLenBits, tagID, accessPassword, 20);
        }
    }

    /**
     * On a non-negative wake-up result, a success notification is scheduled through SerProtocol
     * with a delay argument of 850. The wake-up result itself is returned at once.
     */
    @Override
    public int SD_Wakeup() {
        DebugLog.log(3, false, logTag, "SD_Wakeup");
        if (!this.isAvailable()) {
            return -7;
        } else {
            int ret = -1;
            if (this.serial != null) {
                ret = this.serial.wakeup();
                if (ret >= 0) {
                    this.serial.sendNotificationDelayed(1, SDConsts.SDCmdMsg.SLED_WAKEUP, SDConsts.RFResult.SUCCESS, 850L);
                }
            }

            return ret;
        }
    }

    /**
     * Operation 65552 is checked before isBusy, so a connect already in progress gives -8 instead
     * of -4. Connect state 1 returns -10, state 0 prepares the connection and sends SD command
     * 112, and any other state gives -32.
     */
    @Override
    public int SD_Connect() {
        DebugLog.log(3, false, logTag, "SD_Connect");

        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.serial.getCurrentOperation() == 65552) {
            DebugLog.log(1, true, logTag, "Wait now is connecting... ");
            return -8;
        } else if (this.isBusy()) {
            return -4;
        } else {
            int conn_state = this.SD_GetConnectState();
            if (conn_state == 1) {
                return -10;
            } else if (conn_state == 0) {
                this.serial.prepareConnect();
                return this.serial.processSdCommand((byte) 112);
            } else {
                return -32;
            }
        }
    }

    /**
     * There are no blocked or busy checks. Operation 65568 gives -8, and operation 2 is first
     * stopped through RF_StopInventory. Then state 1 sends SD command 113, state 0 gives -9 and
     * any other state gives -32.
     */
    @Override
    public int SD_Disconnect() {
        DebugLog.log(3, false, logTag, "SD_Disconnect");
        if (!this.isAvailable()) {
            return -7;
        } else {
            int op = this.serial.getCurrentOperation();
            if (op == 65568) {
                DebugLog.log(1, true, logTag, "Wait now is disconnecting... ");
                return -8;
            } else {
                if (op == 2)
                    this.RF_StopInventory();
                int conn_state = this.SD_GetConnectState();
                if (conn_state == 1) {
                    return this.serial.processSdCommand((byte) 113);
                } else if (conn_state == 0) {
                    return -9;
                } else {
                    return -32;
                }
            }
        }
    }

    /**
     * Deprecated alias that logs and delegates to SD_Open.
     */
    @Deprecated
    public boolean RF_Open() {
        DebugLog.log(1, true, logTag, "This api is deprecated, use SD_Open");
        return this.SD_Open();
    }

    /**
     * Opens with the client id "default".
     */
    @Override
    public boolean SD_Open() {
        DebugLog.log(3, false, logTag, "SD_Open");
        return this.SD_Open("default");
    }

    @Deprecated
    public boolean RF_Open(String btAddr) {
        DebugLog.log(1, true, logTag, "This api is deprecated, SD_Open(String clientId)");
        return this.SD_Open(btAddr);
    }

    /**
     * Stores the client id, clears the version cache, and creates or rebinds SerProtocol when both
     * context and handler are set. With either one missing, an existing serial is opened
     * unchanged; with no serial at all, the result is false.
     */
    @Override
    public boolean SD_Open(String clientId) {
        DebugLog.log(3, false, logTag, "SD_Open with Id");
        ClientInfo.setClientId(clientId);
        this.cachedVersion = null;
        if ((this.context != null) && (this.handler != null)) {
            if (this.serial == null) {
                this.serial = new SerProtocol(this.context, this.handler);
            } else {
                this.serial.setContext(this.context, this.handler);
            }
        }

        if (this.serial != null) {
            boolean ret = this.serial.open();

            DebugLog.log(3, false, logTag, "SD_Open::ret = " + ret);
            return ret;
        } else
            return false;
    }

    @Deprecated
    public boolean RF_Close() {
        DebugLog.log(1, true, logTag, "This api is deprecated, SD_Close");
        return this.SD_Close();
    }

    /**
     * The version cache is cleared even when the close is refused. When the reader is not ready or
     * not opened, nothing else happens and the result is false.
     */
    @Override
    public boolean SD_Close() {
        DebugLog.log(3, false, logTag, "SD_Close");
        this.cachedVersion = null;
        if (this.isReady() && this.isSerialReady()) {

            // Stop inventory & disconnect
            this.SD_Disconnect();

            // The serial and the handler are both dropped after closing. A later SD_Open therefore
            // needs getReader to supply a handler before it can create a new SerProtocol.
            this.serial.close();
            if (this.handler != null) {
                this.handler = null;
            }

            this.serial = null;

            return true;
        } else {
            return false;
        }
    }

    /**
     * SD command 0 returns the version string. isVersionAtLeast reads it through this method, so a
     * guard failure here also makes the version checks fail.
     */
    @Override
    public String SD_GetVersion() {
        DebugLog.log(3, false, logTag, "SD_GetVersion");
        if (!this.isAvailable()) {
            return Integer.toString(-7);
        } else if (this.isBlocked()) {
            return Integer.toString(-4);
        } else if (this.isBusy()) {
            return Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return "Error";
        } else {
            return this.processSDCmdString((byte) 0);
        }
    }

    /**
     * Returns the text "Not Supported API" when isVersionAtLeast fails, otherwise the reply to SD
     * command 24.
     */
    @Override
    public String SD_GetBootLoaderVersion() {
        DebugLog.log(3, false, logTag, "SD_GetBootLoaderVersion");
        if (!this.isAvailable()) {
            return Integer.toString(-7);
        } else if (this.isBlocked()) {
            return Integer.toString(-4);
        } else if (this.isBusy()) {
            return Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return "Error";
        } else {
            return this.isVersionAtLeast(20160608) ? this.processSDCmdString((byte) 24) : "Not Supported API";
        }
    }

    /**
     * Returns the reply to SD command 1, the same value the inventory calls compare against 7.
     */
    @Override
    public int SD_GetBatteryStatus() {
        DebugLog.log(3, false, logTag, "SD_GetBatteryStatus");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 1);
        }
    }

    /**
     * Returns the reply to SD command 7. isRfidMode treats 0 as RFID mode, and the barcode scan
     * calls treat 1 as barcode mode.
     */
    @Override
    public int SD_GetTriggerMode() {
        DebugLog.log(3, false, logTag, "SD_GetTriggerMode");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 7);
        }
    }

    /**
     * Accepts 1 to 10. The value is sent as the bytes from ByteUtils.toBytes with SB command -106.
     */
    @Override
    public int SD_SetBatteryNotiInterval(int interval) {
        DebugLog.log(3, false, logTag, "SD_SetBatteryNotiInterval");
        if (interval <= 10 && interval > 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSBCmdWithBytes((byte) -106, ByteUtils.toBytes(interval));
            }
        } else {
            DebugLog.log(0, true, logTag, "SD Battery interval range = 1 ~ 10");
            return -3;
        }
    }

    /**
     * Returns the reply to SD command 27.
     */
    @Override
    public int SD_GetBatteryNotiInterval() {
        DebugLog.log(3, false, logTag, "SD_GetBatteryNotiInterval");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 27);
        }
    }

    /**
     * Switching to mode 0 first releases any held barcode trigger through SerProtocol, then sends
     * the mode byte; mode 1 is sent without that step.
     */
    @Override
    public int SD_SetTriggerMode(int triggerMode) {
        DebugLog.log(3, false, logTag, "SD_SetTriggerMode");
        if (triggerMode >= 0 && triggerMode <= 1) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                if (triggerMode == 0) {
                    this.serial.releaseBarcodeTrigger(true);
                }

                return this.processSBCmdWithBytes((byte) -112, ByteUtils.toBytes(triggerMode));
            }
        } else {
            DebugLog.log(0, true, logTag, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }
    }

    /**
     * Accepts levels 0 to 2, sent as bytes with SB command -123.
     */
    @Override
    public int SD_SetBuzzerLevel(int level) {
        DebugLog.log(3, false, logTag, "SD_SetBuzzerLevel int");
        if (level <= 2 && level >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSBCmdWithBytes((byte) -123, ByteUtils.toBytes(level));
            }
        } else {
            DebugLog.log(0, true, logTag, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
    }

    @Override
    public int SD_GetBuzzerLevel() {
        DebugLog.log(3, false, logTag, "SD_GetBuzzerLevel");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 17);
        }
    }

    /**
     * Accepts 0 to 6, sent as bytes with SB command -122.
     */
    @Override
    public int SD_SetAutoSleepTimeout(int timeout) {
        DebugLog.log(3, false, logTag, "SD_SetAutoSleepTimeout int");
        if (timeout <= 6 && timeout >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSBCmdWithBytes((byte) -122, ByteUtils.toBytes(timeout));
            }
        } else {
            DebugLog.log(0, true, logTag, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        DebugLog.log(3, false, logTag, "SD_GetAutoSleepTimeout");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 18);
        }
    }

    /**
     * Unlike most commands it does not require a connection, because it reports the connection
     * itself. openHandler, SD_Connect and SD_Disconnect decide their next step from its value.
     */
    @Override
    public int SD_GetConnectState() {
        DebugLog.log(3, false, logTag, "SD_GetConnectState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.processSDCmd((byte) 8);
        }
    }

    /**
     * Sends the state as a single byte argument with SD command -119.
     */
    @Override
    public int SD_SetBuzzerEnable(int state) {
        DebugLog.log(3, false, logTag, "SD_SetBuzzerEnable");
        if (state >= 0 && state <= 1) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSDCmdWithArg((byte) -119, (byte) state);
            }
        } else {
            DebugLog.log(0, true, logTag, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
    }

    @Override
    public int SD_GetBuzzerState() {
        DebugLog.log(3, false, logTag, "SD_GetBuzzerState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 19);
        }
    }

    /**
     * The firmware update calls require this method to return 1.
     */
    @Override
    public int SD_GetChargeState() {
        DebugLog.log(3, false, logTag, "SD_GetChargeState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 20);
        }
    }

    /**
     * Uses SD command 9, the same command the region checks read.
     */
    @Override
    public String SD_GetSerialNumber() {
        DebugLog.log(3, false, logTag, "SD_GetSerialNumber");
        if (!this.isAvailable()) {
            return Integer.toString(-7);
        } else if (this.isBlocked()) {
            return Integer.toString(-4);
        } else if (this.isBusy()) {
            return Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return "Error";
        } else {
            return this.processSDCmdString((byte) 9);
        }
    }

    /**
     * Requires a battery status of 30 or more, or charge state 1, otherwise returns -14. For
     * example, a battery of 25 still proceeds while charge state is 1.
     */
    @Override
    public int SD_UpdateSLEDFirmware(String firmwareFileFullpath) {
        DebugLog.log(3, false, logTag, "SD_UpdateSLEDFirmware");

        if (firmwareFileFullpath == null) {
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (this.SD_GetBatteryStatus() >= 30 || this.SD_GetChargeState() == 1) {
            return this.serial.updateSledFirmware(firmwareFileFullpath, false);
        } else {
            return -14;
        }
    }

    /**
     * The file check runs before the availability check, so a bad file gives -3 even with no
     * serial. The update also needs charge state 1 and a sled that passes the version check,
     * otherwise it returns -14 or -36.
     */
    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(String firmwareFileFullpath) {
        DebugLog.log(3, false, logTag, "SD_SmartUpdateSLEDFirmware");
        if (firmwareFileFullpath == null) {
            return -3;
        } else if (!isFirmwareFile(firmwareFileFullpath)) {
            DebugLog.log(0, true, logTag, "File is not available");
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else if (this.SD_GetChargeState() != 1) {
            return -14;
        } else {
            return this.isVersionAtLeast(20160523) ? this.serial.updateSledFirmware(firmwareFileFullpath, true) : -36;
        }
    }

    /**
     * Accepts 0 or 1, sent as bytes with SB command -109.
     */
    @Override
    public int SD_SetModeKeyEnable(int state) {
        DebugLog.log(3, false, logTag, "SD_SetModeKeyEnable");
        if (state <= 1 && state >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSBCmdWithBytes((byte) -109, ByteUtils.toBytes(state));
            }
        } else {
            DebugLog.log(0, true, logTag, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }
    }

    /**
     * Returns the reply to SD command 21. SB_StartScan and BC_SetTriggerState treat 1 as enabled.
     */
    @Override
    public int SD_GetModeKeyEnableState() {
        DebugLog.log(3, false, logTag, "SD_GetModeKeyEnableState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 21);
        }
    }

    /**
     * Accepts 0 or 1, sent as bytes with SB command -108.
     */
    @Override
    public int SD_SetTriggerKeyEnable(int state) {
        DebugLog.log(3, false, logTag, "SD_SetTriggerKeyEnable");
        if (state <= 1 && state >= 0) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                return this.processSBCmdWithBytes((byte) -108, ByteUtils.toBytes(state));
            }
        } else {
            DebugLog.log(0, true, logTag, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }
    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        DebugLog.log(3, false, logTag, "SD_GetTriggerKeyEnableState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.processSDCmd((byte) 22);
        }
    }

    /**
     * Performs no device traffic and returns -36 regardless of the argument.
     */
    @Override
    public int SD_SetBTName(String btName) {
        DebugLog.log(3, false, logTag, "SD_SetBTName");
        return -36;
    }

    @Override
    public String SD_GetBTName() {
        DebugLog.log(3, false, logTag, "SD_GetBTName");
        return "Not Supported API";
    }

    @Override
    public String SD_GetBTVersion() {
        DebugLog.log(3, false, logTag, "SD_GetBTVersion");
        return "Not Supported API";
    }

    /**
     * Sends SD command -96 only when the sled passes the version check; otherwise returns -36.
     */
    @Override
    public int SD_ResetConfiguration() {
        DebugLog.log(3, false, logTag, "SD_ResetConfiguration");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            return this.isVersionAtLeast(20160608) ? this.processSDCmd((byte) -96) : -36;
        }
    }

    /**
     * Every barcode command below needs the version check, and a reply of 255 from the sled is
     * turned into -36.
     */
    @Override
    public int SB_ResetBarcodeConfiguration() {
        DebugLog.log(3, false, logTag, "SB_ResetBarcodeConfiguration");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                DebugLog.log(3, false, logTag, "getBoardType");

                // The board type comes from SD command 25.
                int boardType = this.isVersionAtLeast(20161104) ? this.processSDCmd((byte) 25) : 0;
                // board type 0 has no barcode scanner
                if (boardType == 0) {
                    return -36;
                }

                int ret = this.processSDCmd((byte) -77);
                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    @Override
    public int SB_EnableBarcodeSound(boolean state) {
        DebugLog.log(3, false, logTag, "SB_EnableBarcodeSound");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            // The boolean is sent as byte 1 for true and 0 for false.
            byte flag = state ? (byte) 1 : 0;
            if (this.isVersionAtLeast(20161104)) {
                int ret = this.processSDCmdWithArg((byte) -76, flag);
                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    @Override
    public int SB_GetBarcodeSoundState() {
        DebugLog.log(3, false, logTag, "SB_GetBarcodeSoundState");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret = this.processSDCmd((byte) -75);
                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * Accepts modes 0 to 3, sent as a single byte argument.
     */
    @Override
    public int SB_SetBarcodeTriggerMode(int mode) {
        DebugLog.log(3, false, logTag, "SB_SetBarcodeTriggerMode");
        if (mode >= 0 && mode <= 3) {
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                if (this.isVersionAtLeast(20161104)) {
                    int ret = this.processSDCmdWithArg((byte) -74, (byte) mode);
                    return ret == 255 ? -36 : ret;
                } else {
                    return -36;
                }
            }
        } else {
            DebugLog.log(0, true, logTag, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
    }

    @Override
    public int SB_GetBarcodeTriggerMode() {
        DebugLog.log(3, false, logTag, "SB_GetBarcodeTriggerMode");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret = this.processSDCmd((byte) -73);
                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * On and off use separate SB commands rather than a flag byte.
     */
    @Override
    public int SB_EnableBarcodeScanner(boolean state) {
        DebugLog.log(3, false, logTag, "SB_EnableBarcodeScanner " + state);
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret;
                if (state) {
                    ret = this.processSBCmd((byte) -23);
                } else {
                    ret = this.processSBCmd((byte) -22);
                }

                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * On and off use SB commands -59 and -60.
     */
    @Override
    public int SB_EnableAim(boolean state) {
        DebugLog.log(3, false, logTag, "SB_EnableAim " + state);
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret;
                if (state) {
                    ret = this.processSBCmd((byte) -59);
                } else {
                    ret = this.processSBCmd((byte) -60);
                }

                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    @Override
    public int SB_EnableIllumination(boolean state) {
        DebugLog.log(3, false, logTag, "SB_EnableIllumination " + state);
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret;
                if (state) {
                    ret = this.processSBCmdWithBytes((byte) -63, null);
                } else {
                    ret = this.processSBCmdWithBytes((byte) -64, null);
                }

                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * imageData may be null, which sends the same null argument as the one-argument overload.
     * Non-null data longer than 251 bytes gives -3.
     */
    @Override
    public int SB_EnableIllumination(boolean state, byte[] imageData) {
        DebugLog.log(3, false, logTag, "SB_EnableIllumination " + state);
        if (imageData != null && (imageData.length < 0 || imageData.length > 251)) {
            DebugLog.log(0, true, logTag, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
            return -3;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                int ret;
                if (state) {
                    ret = this.processSBCmdWithBytes((byte) -63, imageData);
                } else {
                    ret = this.processSBCmdWithBytes((byte) -64, imageData);
                }

                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * The revision is a string, and the text "255" is mapped to "-36".
     */
    @Override
    public String SB_GetRevision() {
        DebugLog.log(3, false, logTag, "SB_GetRevision");
        if (!this.isAvailable()) {
            return java.lang.Integer.toString(-7);
        } else if (this.isBlocked()) {
            return java.lang.Integer.toString(-4);
        } else if (this.isBusy()) {
            return java.lang.Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return java.lang.Integer.toString(-5);
        } else {
            if (this.isVersionAtLeast(20161104)) {
                DebugLog.log(3, false, logTag, "processSBCmdString b");
                String ret = this.serial.getBarcodeRevision();
                return java.lang.Integer.toString(255).equals(ret) ? java.lang.Integer.toString(-36) : ret;
            } else {
                return java.lang.Integer.toString(-36);
            }
        }
    }

    /**
     * Deprecated alias that logs and delegates to SB_StartScan.
     */
    @Deprecated
    public int SD_StartScanSLEDBarcode(boolean decode) {
        DebugLog.log(1, true, logTag, "This api is deprecated, use SB_StartScan");
        return this.SB_StartScan(decode);
    }

    /**
     * Returns -6 when the trigger mode is not 1 while the mode key is enabled. The decode flag
     * chooses between SB commands -28 and -27.
     */
    @Override
    public int SB_StartScan(boolean decode) {
        DebugLog.log(3, false, logTag, "SB_StartScan " + decode);
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                if (this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
                    return -6;
                }

                int ret;
                if (decode) {
                    ret = this.processSBCmd((byte) -28);
                } else {
                    ret = this.processSBCmd((byte) -27);
                }

                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * The parameter is checked against barcodeParams before any device check, and its id is sent
     * as the bytes from BarcodeParams.getParamBytes.
     */
    @Override
    public int SB_GetParamValue(int sbParam) {
        DebugLog.log(3, false, logTag, "SB_GetParamValue");
        if (!this.barcodeParams.isSupportedParam(sbParam)) {
            DebugLog.log(0, true, logTag, "Value of SBParam argument is not available");
            return -3;
        } else {
            byte[] sbParamByte = BarcodeParams.getParamBytes(sbParam);
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                if (this.isVersionAtLeast(20161104)) {
                    int ret = this.processSBCmdWithBytes((byte) -57, sbParamByte);
                    return ret == 255 ? -36 : ret;
                } else {
                    return -36;
                }
            }
        }
    }

    @Override
    public int SB_SetParamValue(int sbParam, int paramData) {
        DebugLog.log(3, false, logTag, "SB_SetParamValue");
        if (!this.barcodeParams.isSupportedParam(sbParam)) {
            DebugLog.log(0, true, logTag, "Value of SBParam argument is not available");
            return -3;
        } else if (!this.barcodeParams.isValidValue(sbParam, paramData)) {
            DebugLog.log(0, true, logTag, "Value of paramData argument is not available");
            return -3;
        } else {
            // The frame is the parameter bytes followed by one value byte, so a two-byte id gives
            // a three-byte array. The cast keeps the low 8 bits, so a value of 200 is sent as byte
            // -56.
            byte[] sbParamByte = BarcodeParams.getParamBytes(sbParam);
            byte[] arg = new byte[sbParamByte.length + 1];
            System.arraycopy(sbParamByte, 0, arg, 0, sbParamByte.length);
            arg[arg.length - 1] = (byte) paramData;
            if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else if (!this.isSdConnected()) {
                return -5;
            } else {
                if (this.isVersionAtLeast(20161104)) {
                    int ret = this.processSBCmdWithBytes((byte) -58, arg);
                    return ret == 255 ? -36 : ret;
                } else {
                    return -36;
                }
            }
        }
    }

    /**
     * Preset types 0 to 3 each pick a set command. A null or empty value sends a null byte array.
     * Otherwise up to 15 characters, each in 0 to 127, are copied as bytes, so "AB" becomes {65,
     * 66}.
     */
    @Override
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
        DebugLog.log(3, false, logTag, "SB_SetBarcodePresetValue");
        byte setFlag;
        switch (presetType) {
            case 0:
                setFlag = -72;
                break;
            case 1:
                setFlag = -70;
                break;
            case 2:
                setFlag = -68;
                break;
            case 3:
                setFlag = -66;
                break;
            default:
                DebugLog.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
                return -3;
        }

        byte[] valueArray = null;
        if (presetValue != null && presetValue.length() > 0) {
            int valueLength = presetValue.length();
            if (valueLength > 15) {
                DebugLog.log(0, true, logTag, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
                return -3;
            }

            valueArray = new byte[valueLength];

            for (int i = 0; i < presetValue.length(); ++i) {
                char valueWord = presetValue.charAt(i);
                if (valueWord < 0 || valueWord > 127) {
                    DebugLog.log(0, true, logTag, "presetValue ascii value Error : range = 0 ~ 127(dec)");
                    return -3;
                }

                valueArray[i] = (byte) valueWord;
            }
        }

        if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (!this.isSdConnected()) {
            return -5;
        } else {
            if (this.isVersionAtLeast(20161104)) {
                DebugLog.log(3, false, logTag, "processSDCmd b b[]");
                int ret = this.serial.processSdCommandWithBytes(setFlag, valueArray);
                return ret == 255 ? -36 : ret;
            } else {
                return -36;
            }
        }
    }

    /**
     * Each get command is one above the set command for the same type; for example, type 0 sets
     * with -72 and gets with -71.
     */
    @Override
    public String SB_GetBarcodePresetValue(int presetType) {
        DebugLog.log(3, false, logTag, "SB_GetBarcodePresetValue");
        byte getFlag;
        switch (presetType) {
            case 0:
                getFlag = -71;
                break;
            case 1:
                getFlag = -69;
                break;
            case 2:
                getFlag = -67;
                break;
            case 3:
                getFlag = -65;
                break;
            default:
                DebugLog.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
                return java.lang.Integer.toString(-3);
        }

        if (!this.isAvailable()) {
            return java.lang.Integer.toString(-7);
        } else if (this.isBlocked()) {
            return java.lang.Integer.toString(-4);
        } else if (this.isBusy()) {
            return java.lang.Integer.toString(-4);
        } else if (!this.isSdConnected()) {
            return java.lang.Integer.toString(-5);
        } else {
            if (this.isVersionAtLeast(20161104)) {
                String ret = this.processSDCmdString(getFlag);
                return java.lang.Integer.toString(255).equals(ret) ? java.lang.Integer.toString(-36) : ret;
            } else {
                return java.lang.Integer.toString(-36);
            }
        }
    }

    /**
     * Each BC call first checks the host battery level: at 4 or less it pauses the scanner when a
     * serial exists and returns -12. The trigger and mode-key check runs only when the sled
     * reports connected; otherwise the press or release goes ahead.
     */
    @Override
    public int BC_SetTriggerState(boolean state) {
        DebugLog.log(3, false, logTag, "BC_SetTriggerState");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else if (this.isSdConnected() && this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
            return -6;
        } else if (state) {
            // A false result from the press or the release becomes -35.
            return this.serial.pressBarcodeTrigger() ? 0 : -35;
        } else {
            return this.serial.releaseBarcodeTrigger(false) ? 0 : -35;
        }
    }

    /**
     * A false pause result becomes -34.
     */
    @Override
    public int BC_PauseBarcode() {
        DebugLog.log(3, false, logTag, "BC_PauseBarcode");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.serial.pauseBarcode() ? 0 : -34;
        }
    }

    /**
     * Resumes with no listener. After a successful resume it sleeps for 500 through
     * ByteUtils.sleep before returning; a false result becomes -33.
     */
    @Override
    public int BC_ResumeBarcode() {
        DebugLog.log(3, false, logTag, "BC_ResumeBarcode");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            int rc = this.serial.resumeBarcode((BCResumeListener) null) ? 0 : -33;
            if (rc == 0) {
                ByteUtils.sleep(500L);
            }

            return rc;
        }
    }

    /**
     * Reports refusals through listener.onCompleted and returns nothing. On success the listener
     * is handed to SerProtocol.resumeBarcode, and no completion is sent from here. A null listener
     * is only logged.
     */
    @Override
    public void BC_ResumeBarcode(final BCResumeListener listener) {
        int rc = 0;
        DebugLog.log(3, false, logTag, "BC_ResumeBarcode BCResumeListener");
        if (listener == null) {
            DebugLog.log(0, true, logTag, "BCResumeListener is null");
        } else {
            if (this.getBatteryLevel() <= 4) {
                if (this.serial != null) this.serial.pauseBarcode();
                listener.onCompleted(-12);
                return;
            }

            if (!this.isAvailable()) {
                listener.onCompleted(-7);
                return;
            }

            if (this.isBlocked()) {
                listener.onCompleted(-4);
                return;
            }

            if (this.isBusy()) {
                listener.onCompleted(-4);
                return;
            }

            rc = this.serial.resumeBarcode(listener) ? 0 : -33;
            if (rc != 0) {
                listener.onCompleted(-33);
            }

        }
    }

    /**
     * Returns 1 when the host battery is low (after pausing the scanner) or when SerProtocol has
     * no barcode manager, 2 when there is no serial, and 0 otherwise. No availability guards
     * apply.
     */
    @Override
    public int BC_GetBarcodeState() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeState");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) {
                this.serial.pauseBarcode();
            }

            return 1;
        } else if (this.serial == null) {
            return 2;
        } else {
            return this.serial.barcodeManager == null ? 1 : 0;
        }
    }

    /**
     * Accepts formats 0 to 3. On Android M and later, only a fixed list of device model names is
     * supported: the format goes out as the "mode" extra of a vendor broadcast, followed by a 20
     * sleep. Earlier versions write the format to a persistent system property through the custom
     * system service. A missing service or a remote failure gives -1, and missing classes give
     * -36.
     */
    @Override
    public int BC_SetBarcodeKeyFormat(int format) {
        DebugLog.log(3, false, logTag, "BC_SetBarcodeKeyFormat");
        if (format <= 3 && format >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!("EF400".equals(Build.MODEL) || "EF400".equals(Build.DEVICE) ||
                        "EF400".equals(Build.PRODUCT) || "EF500".equals(Build.MODEL)
                        || "EF500".equals(Build.DEVICE) || "EF500".equals(Build.PRODUCT)
                        || "EF401".equals(Build.MODEL) || "EF401".equals(Build.DEVICE)
                        || "EF401".equals(Build.PRODUCT) || "EF501".equals(Build.MODEL)
                        || "EF501".equals(Build.DEVICE) || "EF501".equals(Build.PRODUCT))) {
                    return -36;
                }
                Intent intent = new Intent();
                intent.setAction("com.bluebird.action.key_custom.switch");
                intent.putExtra("mode", format);
                this.context.sendBroadcast(intent);
                ByteUtils.sleep(20L);
                return 0;
            } else {
                try {
                    ICustomService service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (service != null) {
                        try {
                            service.setBBProperty("persist.bluebird.key_custom", java.lang.Integer.toString(format));
                            return 0;
                        } catch (RemoteException e) {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    DebugLog.log(0, true, logTag, "This API is not supported in this device.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, logTag, "This API is not supported in this device.");
                    return -36;
                }
            }
        } else {
            DebugLog.log(0, true, logTag, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }
    }

    /**
     * On M and later, reads the key-format property by reflection on
     * android.os.SystemProperties.get, with default "0"; a reflection failure or a null value
     * gives -36. Earlier versions query the custom service and return 0 when the service is
     * absent, the call fails or the value is empty.
     */
    @Override
    public int BC_GetBarcodeKeyFormat() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeKeyFormat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Class systemProperties;
            try {
                systemProperties = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return -36;
            }

            Method getter;
            try {
                getter = systemProperties.getMethod("get", String.class, String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return -36;
            }

            String keyCustom;
            try {
                // SystemProperties.get is static, so the receiver argument passed to invoke is
                // ignored.
                keyCustom = (String) getter.invoke(systemProperties, "persist.bluebird.key_custom", "0");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -36;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return -36;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return -36;
            }

            if (keyCustom == null) {
                return -36;
            }

            return Integer.parseInt(keyCustom);
        } else {
            try {
                ICustomService service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                if (service != null) {
                    String value = "";

                    try {
                        value = service.getBBProperty("persist.bluebird.key_custom");
                    } catch (RemoteException e) {
                        return 0;
                    }

                    if (value != null && !value.equals("")) {
                        return Integer.parseInt(value);
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } catch (Exception e) {
                DebugLog.log(0, true, logTag, "This API is not supported in this device.");
                return -36;
            } catch (NoClassDefFoundError e) {
                DebugLog.log(0, true, logTag, "This API is not supported in this device.");
                return -36;
            }
        }
    }

    /**
     * Writes the name from triggerModeNames to barcode parameter 503, so mode 2 is sent as "Edge".
     */
    @Override
    public int BC_SetBarcodeTriggerMode(int triggerMode) {
        DebugLog.log(3, false, logTag, "BC_SetBarcodeTriggerMode");
        if (triggerMode <= 3 && triggerMode >= 0) {
            if (this.getBatteryLevel() <= 4) {
                if (this.serial != null) this.serial.pauseBarcode();
                return -12;
            } else if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setBarcodeParam(503, "value", triggerModeNames[triggerMode]);
            }
        } else {
            DebugLog.log(0, true, logTag, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
    }

    /**
     * Maps the returned name back to its index; for example, "Pulse" gives 1. The texts "-36" and
     * "-35" become those codes, and anything else, including null, gives -1.
     */
    @Override
    public int BC_GetBarcodeTriggerMode() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeTriggerMode");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            String result = this.serial.getBarcodeParamString(503, "value");
            if (result == null) {
                return -1;
            } else {
                for (int i = 0; i < triggerModeNames.length; ++i) {
                    if (triggerModeNames[i].equals(result)) {
                        return i;
                    }
                }

                if ("-36".equals(result)) {
                    return -36;
                } else if ("-35".equals(result)) {
                    return -35;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Accepts 0 or 1 before the battery check, and writes it to barcode parameter 572.
     */
    @Override
    public int BC_SetBarcodeMultiScan(int multiScanState) {
        DebugLog.log(3, false, logTag, "BC_SetBarcodeMultiScan");
        if (multiScanState != 0 && multiScanState != 1) {
            DebugLog.log(0, true, logTag, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        } else if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.serial.setBarcodeParam(572, "value", java.lang.Integer.toString(multiScanState));
        }
    }

    /**
     * Returns the integer read from barcode parameter 572.
     */
    @Override
    public int BC_GetBarcodeMultiScanState() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeMultiScanState");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.serial.getBarcodeParamInt(572, "value");
        }
    }

    /**
     * Accepts 1 to 10 and writes it to barcode parameter 573.
     */
    @Override
    public int BC_SetBarcodeMultiScanNumber(int multiScanNumber) {
        DebugLog.log(3, false, logTag, "BC_SetBarcodeMultiScanNumber");
        if (multiScanNumber <= 10 && multiScanNumber > 0) {
            if (this.getBatteryLevel() <= 4) {
                if (this.serial != null) this.serial.pauseBarcode();
                return -12;
            } else if (!this.isAvailable()) {
                return -7;
            } else if (this.isBlocked()) {
                return -4;
            } else if (this.isBusy()) {
                return -4;
            } else {
                return this.serial.setBarcodeParam(573, "value", java.lang.Integer.toString(multiScanNumber));
            }
        } else {
            DebugLog.log(0, true, logTag, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
    }

    /**
     * Parses the string with Integer.parseInt only after ruling out null and the error texts "-36"
     * and "-35".
     */
    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeMultiScanNumber");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            String result = this.serial.getBarcodeParamString(573, "value");
            if (result == null) {
                return -1;
            } else if ("-36".equals(result)) {
                return -36;
            } else if ("-35".equals(result)) {
                return -35;
            } else {
                return Integer.parseInt(result);
            }
        }
    }

    /**
     * Accepts 0 or 1 before the battery check, and writes it to barcode parameter 574.
     */
    @Override
    public int BC_SetBarcodeMultiScanType(int multiScanType) {
        DebugLog.log(3, false, logTag, "BC_SetBarcodeMultiScanType");
        if (multiScanType != 0 && multiScanType != 1) {
            DebugLog.log(0, true, logTag, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        } else if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.serial.setBarcodeParam(574, "value", java.lang.Integer.toString(multiScanType));
        }
    }

    /**
     * Returns the integer read from barcode parameter 574.
     */
    @Override
    public int BC_GetBarcodeMultiScanType() {
        DebugLog.log(3, false, logTag, "BC_GetBarcodeMultiScanType");
        if (this.getBatteryLevel() <= 4) {
            if (this.serial != null) this.serial.pauseBarcode();
            return -12;
        } else if (!this.isAvailable()) {
            return -7;
        } else if (this.isBlocked()) {
            return -4;
        } else if (this.isBusy()) {
            return -4;
        } else {
            return this.serial.getBarcodeParamInt(574, "value");
        }
    }

    static {
        // This static state is set once when the class loads, so the singleton and the retry
        // counter and toggle keep their values across getReader calls for as long as the class
        // stays loaded.
        logTag = Reader.class.getSimpleName();
        triggerModeNames = new String[]{"Level", "Pulse", "Edge", "Autostand"};
        instance = null;
        lock = new Object();
        toggleOpenTryCount = 0;
        useAlternateOpen = false;
    }

}
