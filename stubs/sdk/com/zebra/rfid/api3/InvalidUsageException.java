// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a call made in a state that does not allow it.
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {
    private final String mInfo;

    public InvalidUsageException(String info, String vendorMessage) {
        super(vendorMessage);
        mInfo = info;
    }

    public String getInfo() {
        return mInfo;
    }

    public String getVendorMessage() {
        return getMessage();
    }
}
