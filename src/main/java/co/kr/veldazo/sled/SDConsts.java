/*
 * Integer codes shared by the sled driver and its client handler: result codes, command numbers
 * grouped by the message's what value, and region numbers. Read arg1 against the CmdMsg class that
 * matches what, and read arg2 against RFResult. SDResult and BCResult add no fields, so each
 * subsystem's results can be named through its own class while sharing the same values.
 */
package co.kr.veldazo.sled;

/**
 * Codes of the sled driver. Messages reach the client handler as what 0 (RF), 1 (SD) or 2 (BC)
 * with the command message in arg1 and a result code or value in arg2.
 */
public final class SDConsts {
    /**
     * The private constructor stops instantiation; every value here is a static constant in a
     * nested class.
     */
    private SDConsts() {
    }

    /** Result codes returned by the Reader calls and sent in arg2. */
    public static class RFResult {
        /**
         * Among these codes only SUCCESS is not negative, so a result from this set below zero
         * always means some failure.
         */
        public static final int SUCCESS = 0;
        public static final int FAILURE = -1;
        public static final int ARGUMENT_ERROR = -3;
        public static final int BUSY = -4;
        public static final int NOT_CONNECTED = -5;
        public static final int MODE_ERROR = -6;
        public static final int NOT_AVAILABLE = -7;
        public static final int IN_PROGRESS = -8;
        public static final int ALREADY_DISCONNECTED = -9;
        public static final int ALREADY_CONNECTED = -10;
        public static final int LOW_BATTERY = -12;
        public static final int TIMEOUT = -32;
        public static final int BARCODE_RESUME_FAILED = -33;
        public static final int BARCODE_PAUSE_FAILED = -34;
        public static final int BARCODE_TRIGGER_FAILED = -35;
        public static final int NOT_SUPPORTED = -36;
    }

    /**
     * SDResult.SUCCESS resolves to the same inherited static field as RFResult.SUCCESS, so a
     * comparison through either class matches the same value.
     */
    public static class SDResult extends RFResult {
    }

    public static class BCResult extends RFResult {
    }

    /** what 0 */
    public static class RFCmdMsg {
        /**
         * RF command numbers are not contiguous, so match them by name and never by range. A
         * message with what 0 carries one of them in arg1.
         */
        public static final int INVENTORY = 5;
        public static final int READ = 7;
        public static final int WRITE_ACCESS_PASSWORD = 9;
        public static final int WRITE_KILL_PASSWORD = 10;
        public static final int WRITE_TAG_ID = 11;
        public static final int LOCK = 15;
        public static final int NOTIFY = 16;
    }

    /** what 1 */
    public static class SDCmdMsg {
        /**
         * Sled events arrive with what 1. Their numbers do not overlap the RF or barcode command
         * numbers, so arg1 alone names the event.
         */
        public static final int TRIGGER_PRESSED = 41;
        public static final int TRIGGER_RELEASED = 42;
        public static final int BATTERY_STATE_CHANGED = 43;
        public static final int MODE_KEY_PRESSED = 45;
        public static final int SLED_WAKEUP = 47;
        public static final int SLED_UNKNOWN_DISCONNECTED = 51;
    }

    /** what 2 */
    public static class BCCmdMsg {
        /**
         * Barcode commands arrive with what 2, and the read and both trigger edges use three
         * consecutive numbers.
         */
        public static final int BARCODE_READ = 80;
        public static final int BARCODE_TRIGGER_PRESSED = 81;
        public static final int BARCODE_TRIGGER_RELEASED = 82;
    }

    /** Nations of RF_SetRegion (0 ~ 37), as listed by RF_GetAvailableRegionAtThisDevice. */
    public static class RFRegion {
        /**
         * Region values run without gaps from 0 to 37, so any int outside that range names no
         * region here.
         */
        public static final int KOREA = 0;
        public static final int ETSI = 1;
        public static final int FCC = 2;
        public static final int AUSTRALIA = 3;
        public static final int BANGLADESH = 4;
        public static final int BRAZIL = 5;
        public static final int BRUNEI = 6;
        public static final int CHINA = 7;
        public static final int HONGKONG = 8;
        public static final int INDIA = 9;
        public static final int INDONESIA = 10;
        public static final int IRAN = 11;
        public static final int ISRAEL = 12;
        public static final int JAPAN_1 = 13;
        public static final int JAPAN_2 = 14;
        public static final int JORDAN = 15;
        public static final int MALAYSIA = 16;
        public static final int MOROCCO = 17;
        public static final int NEW_ZEALAND = 18;
        public static final int PAKISTAN = 19;
        public static final int PERU = 20;
        public static final int PHILIPPINES = 21;
        public static final int SINGAPORE = 22;
        public static final int SOUTH_AFRICA = 23;
        public static final int TAIWAN = 24;
        public static final int THAILAND = 25;
        public static final int URUGUAY = 26;
        public static final int VENEZUELA = 27;
        public static final int VIETNAM = 28;
        public static final int RUSSIA = 29;
        public static final int ALGERIA = 30;
        public static final int EGYPT = 31;
        public static final int CHILE = 32;
        public static final int GUATEMALA = 33;
        public static final int MACAO = 34;
        public static final int NICARAGUA = 35;
        public static final int CAMBODIA = 36;
        /**
         * MYANMAR holds the highest value, 37, which matches the upper bound in the class comment.
         */
        public static final int MYANMAR = 37;
    }
}
