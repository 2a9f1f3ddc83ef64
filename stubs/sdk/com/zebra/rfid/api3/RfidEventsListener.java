// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): reader event callbacks.
package com.zebra.rfid.api3;

public interface RfidEventsListener {
    void eventReadNotify(RfidReadEvents e);

    void eventStatusNotify(RfidStatusEvents e);
}
