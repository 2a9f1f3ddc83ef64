// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): the reader's region.
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    private String mRegion;

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }
}
