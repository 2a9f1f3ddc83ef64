// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): reader event switches and listeners.
package com.zebra.rfid.api3;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events {
    private final Set<String> mEnabled = new HashSet<>();
    private final List<RfidEventsListener> mListeners = new CopyOnWriteArrayList<>();

    private void enable(String event, boolean on) {
        if (on) mEnabled.add(event);
        else mEnabled.remove(event);
    }

    /**
     * Only the inventory stop switch leads to a callback in this stub; the Zebra SDK also delivers
     * tag-read, trigger, battery and other enabled events to listeners.
     */
    public void setBatchModeEvent(boolean on) { enable("BatchMode", on); }
    public void setReaderDisconnectEvent(boolean on) { enable("ReaderDisconnect", on); }
    public void setInventoryStartEvent(boolean on) { enable("InventoryStart", on); }
    public void setInventoryStopEvent(boolean on) { enable("InventoryStop", on); }
    public void setTagReadEvent(boolean on) { enable("TagRead", on); }
    public void setHandheldEvent(boolean on) { enable("Handheld", on); }
    public void setBatteryEvent(boolean on) { enable("Battery", on); }
    public void setPowerEvent(boolean on) { enable("Power", on); }
    public void setOperationEndSummaryEvent(boolean on) { enable("OperationEndSummary", on); }

    public void addEventsListener(RfidEventsListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeEventsListener(RfidEventsListener listener) {
        mListeners.remove(listener);
    }

    /** An operation ended: listeners hear it when the inventory stop event is on. */
    void inventoryStopped() {
        if (!mEnabled.contains("InventoryStop")) return;
        RfidStatusEvents event = new RfidStatusEvents(STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT);
        for (RfidEventsListener l : mListeners)
            l.eventStatusNotify(event);
    }

    public static class BatteryData {
        private int mLevel;
        private String mCause;

        public int getLevel() {
            return mLevel;
        }

        public String getCause() {
            return mCause;
        }
    }
}
