// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): tag pre-filters applied before an inventory.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

public class PreFilters {
    private final RFIDReader mReader;
    private final List<PreFilter> mFilters = new ArrayList<>();

    public PreFilters() {
        this(null);
    }

    PreFilters(RFIDReader reader) {
        mReader = reader;
    }

    public void add(PreFilter filter) throws InvalidUsageException, OperationFailureException {
        if (mReader != null) mReader.checkConnected();
        String pattern = filter.getStringTagPattern();
        if (pattern == null || !pattern.matches("[0-9a-fA-F]+") || filter.getTagPatternBitCount() <= 0
                || filter.getTagPatternBitCount() > pattern.length() * 4 || filter.getBitOffset() < 0 || filter.getMemoryBank() == null)
            throw new InvalidUsageException("PreFilters.add", "Invalid pre-filter");
        // The filter is only kept in this list, whereas the real SDK sends each pre-filter to the
        // reader to apply to later inventories; nothing here reads the list back except length().
        mFilters.add(filter);
    }

    public int length() {
        return mFilters.size();
    }

    public void deleteAll() throws InvalidUsageException, OperationFailureException {
        if (mReader != null) mReader.checkConnected();
        mFilters.clear();
    }

    public class PreFilter {
        private String mTagPattern;
        private int mBitOffset;
        private int mBitCount;
        private MEMORY_BANK mMemoryBank;
        private FILTER_ACTION mFilterAction;
        public final StateAware StateAwareAction = new StateAware();

        public void setTagPattern(String pattern) { mTagPattern = pattern; }
        public String getStringTagPattern() { return mTagPattern; }
        public void setBitOffset(int offset) { mBitOffset = offset; }
        public int getBitOffset() { return mBitOffset; }
        public void setTagPatternBitCount(int count) { mBitCount = count; }
        public int getTagPatternBitCount() { return mBitCount; }
        public void setMemoryBank(MEMORY_BANK bank) { mMemoryBank = bank; }
        public MEMORY_BANK getMemoryBank() { return mMemoryBank; }
        public void setFilterAction(FILTER_ACTION action) { mFilterAction = action; }
        public FILTER_ACTION getFilterAction() { return mFilterAction; }
    }

    public static class StateAware {
        private TARGET mTarget;
        private STATE_AWARE_ACTION mAction;

        public void setTarget(TARGET target) { mTarget = target; }
        public void setStateAwareAction(STATE_AWARE_ACTION action) { mAction = action; }
    }
}
