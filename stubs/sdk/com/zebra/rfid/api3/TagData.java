// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): one tag report.
package com.zebra.rfid.api3;

public class TagData {
    /**
     * Nothing sets these private fields, so their getters give null or zero, unlike SDK tag
     * reports.
     */
    private String mTagId;
    private String mMemoryBankData;
    private short mPeakRssi;
    private ACCESS_OPERATION_CODE mOpCode;
    private ACCESS_OPERATION_STATUS mOpStatus;
    public Location LocationInfo;

    public String getTagID() {
        return mTagId;
    }

    public String getMemoryBankData() {
        return mMemoryBankData;
    }

    public short getPeakRSSI() {
        return mPeakRssi;
    }

    public boolean isContainsLocationInfo() {
        return LocationInfo != null;
    }

    public ACCESS_OPERATION_CODE getOpCode() {
        return mOpCode;
    }

    public ACCESS_OPERATION_STATUS getOpStatus() {
        return mOpStatus;
    }

    public static class Location {
        private short mRelativeDistance;

        public short getRelativeDistance() {
            return mRelativeDistance;
        }
    }
}
