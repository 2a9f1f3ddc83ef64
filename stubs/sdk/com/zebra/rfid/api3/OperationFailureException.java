// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a reader operation that failed.
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final RFIDResults mResults;

    public OperationFailureException(RFIDResults results, String vendorMessage) {
        super(vendorMessage);
        mResults = results;
    }

    public RFIDResults getResults() {
        return mResults;
    }

    public String getVendorMessage() {
        return getMessage();
    }
}
