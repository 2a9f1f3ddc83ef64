// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a reader's connection, configuration and operations.
package com.zebra.rfid.api3;

public class RFIDReader {
    public final Configuration Config = new Configuration();
    public final ReaderActions Actions = new ReaderActions();
    public final Events Events = new Events();

    private final ReaderDevice mDevice;
    private volatile boolean mConnected;
    private volatile boolean mOperating;

    RFIDReader(ReaderDevice device) {
        mDevice = device;
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        if (mConnected) throw new InvalidUsageException("connect", "Already connected");
        if (!mDevice.isReachable()) throw new OperationFailureException(RFIDResults.RFID_READER_NOT_CONNECTED, "Reader not reachable");
        mConnected = true;
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        if (!mConnected) throw new InvalidUsageException("disconnect", "Not connected");
        mOperating = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void PostConnectReaderUpdate() throws InvalidUsageException, OperationFailureException {
        checkConnected();
    }

    void checkConnected() throws OperationFailureException {
        if (!mConnected) throw new OperationFailureException(RFIDResults.RFID_READER_NOT_CONNECTED, "Reader not connected");
    }

    void startOperation() throws InvalidUsageException, OperationFailureException {
        checkConnected();
        if (mOperating) throw new InvalidUsageException("perform", "Operation in progress");
        mOperating = true;
    }

    void stopOperation() throws InvalidUsageException, OperationFailureException {
        checkConnected();
        if (mOperating) {
            mOperating = false;
            Events.inventoryStopped();
        }
    }

    public class Configuration {
        public final Antennas Antennas = new Antennas(RFIDReader.this);
        private final RegulatoryConfig mRegulatoryConfig = new RegulatoryConfig();
        private ENUM_TRIGGER_MODE mTriggerMode = ENUM_TRIGGER_MODE.RFID_MODE;

        public boolean setTriggerMode(ENUM_TRIGGER_MODE mode, boolean keepSettings) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            if (mOperating) throw new InvalidUsageException("setTriggerMode", "Operation in progress");
            mTriggerMode = mode;
            return true;
        }

        /** The stand-in reader reports no status values. */
        public void getDeviceStatus(boolean battery, boolean power, boolean temperature) throws InvalidUsageException, OperationFailureException {
            checkConnected();
        }

        public RegulatoryConfig getRegulatoryConfig() throws InvalidUsageException, OperationFailureException {
            checkConnected();
            return mRegulatoryConfig;
        }

        /** Settings live in the reader object; there is nothing more to persist. */
        public void saveConfig() throws InvalidUsageException, OperationFailureException {
            checkConnected();
        }
    }

    public class ReaderActions {
        public final Inventory Inventory = new Inventory();
        public final PreFilters PreFilters = new PreFilters(RFIDReader.this);
        public final TagAccess TagAccess = new TagAccess(RFIDReader.this);
        public final TagLocationing TagLocationing = new TagLocationing();

        /** Tags read since the last call; the stand-in reader has no radio, so none. */
        public TagData[] getReadTags(int max) {
            return null;
        }
    }

    public class Inventory {
        /**
         * Only marks an operation as running in this stub, with no inventory start event and no
         * tag reads; the Zebra SDK starts a radio inventory and reports these to listeners that
         * enabled them.
         */
        public void perform() throws InvalidUsageException, OperationFailureException {
            startOperation();
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
            stopOperation();
        }
    }

    public class TagLocationing {
        public void Perform(String tagPattern, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
            if (tagPattern == null || tagPattern.isEmpty()) throw new InvalidUsageException("TagLocationing", "No tag to locate");
            startOperation();
        }

        public void Stop() throws InvalidUsageException, OperationFailureException {
            stopOperation();
        }
    }
}
