// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): tag memory access. The stand-in reader has no radio, so a tag is never in range.
package com.zebra.rfid.api3;

public class TagAccess {
    private final RFIDReader mReader;

    public TagAccess() {
        this(null);
    }

    TagAccess(RFIDReader reader) {
        mReader = reader;
    }

    private void access(String tagId) throws InvalidUsageException, OperationFailureException {
        if (mReader == null) throw new InvalidUsageException("TagAccess", "No reader");
        mReader.checkConnected();
        if (tagId == null || tagId.isEmpty()) throw new InvalidUsageException("TagAccess", "No tag id");
        throw new OperationFailureException(RFIDResults.RFID_ACCESS_TAG_NOT_FOUND, "Tag " + tagId + " not found");
    }

    /**
     * Only the data length (four hex characters per word) and the tag id are checked in this stub;
     * the filter, antenna, verify and block-write arguments and the password, bank and offset are
     * ignored, whereas the SDK writes to the tag with them.
     */
    public void writeWait(String tagId, WriteAccessParams params, Object accessFilter, Object antennaInfo, boolean verify, boolean blockWrite)
            throws InvalidUsageException, OperationFailureException {
        if (params.mData == null || params.mData.length() != params.mWordCount * 4)
            throw new InvalidUsageException("writeWait", "Write data does not match its length");
        access(tagId);
    }

    public void lockWait(String tagId, LockAccessParams params, Object antennaInfo, boolean verify) throws InvalidUsageException, OperationFailureException {
        if (params.mField == null || params.mPrivilege == null) throw new InvalidUsageException("lockWait", "No lock privilege");
        access(tagId);
    }

    public void killWait(String tagId, KillAccessParams params, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
        access(tagId);
    }

    /**
     * The params, filter and antenna info are ignored in this stub, whereas the SDK reads the
     * given bank, offset and count.
     */
    public void readEvent(ReadAccessParams params, Object accessFilter, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
        if (mReader == null) throw new InvalidUsageException("readEvent", "No reader");
        mReader.startOperation();
    }

    public void stopAccess() throws InvalidUsageException, OperationFailureException {
        if (mReader == null) throw new InvalidUsageException("stopAccess", "No reader");
        mReader.stopOperation();
    }

    public class WriteAccessParams {
        private long mPassword;
        private MEMORY_BANK mBank;
        private int mOffset;
        private String mData;
        private int mWordCount;

        public void setAccessPassword(long password) { mPassword = password; }
        public void setMemoryBank(MEMORY_BANK bank) { mBank = bank; }
        public void setOffset(int offset) { mOffset = offset; }
        public void setWriteData(String data) { mData = data; }
        public void setWriteDataLength(int words) { mWordCount = words; }
    }

    public class LockAccessParams {
        private LOCK_DATA_FIELD mField;
        private LOCK_PRIVILEGE mPrivilege;
        private long mPassword;

        public void setLockPrivilege(LOCK_DATA_FIELD field, LOCK_PRIVILEGE privilege) {
            mField = field;
            mPrivilege = privilege;
        }

        public void setAccessPassword(long password) { mPassword = password; }
    }

    public class KillAccessParams {
        private long mKillPassword;

        public void setKillPassword(long password) { mKillPassword = password; }
    }

    public class ReadAccessParams {
        private int mCount;
        private int mOffset;
        private MEMORY_BANK mBank;

        public void setCount(int count) { mCount = count; }
        public void setOffset(int offset) { mOffset = offset; }
        public void setMemoryBank(MEMORY_BANK bank) { mBank = bank; }
    }
}
