// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): a reader status event.
package com.zebra.rfid.api3;

public class RfidStatusEvents {
    public final StatusEventData StatusEventData;

    RfidStatusEvents(STATUS_EVENT_TYPE type) {
        StatusEventData = new StatusEventData(type);
    }

    public static class StatusEventData {
        private final STATUS_EVENT_TYPE mType;
        public HandheldTriggerEventData HandheldTriggerEventData;
        public Events.BatteryData BatteryData;
        public OperationEndSummaryData OperationEndSummaryData;

        StatusEventData(STATUS_EVENT_TYPE type) {
            mType = type;
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return mType;
        }
    }

    public static class HandheldTriggerEventData {
        private HANDHELD_TRIGGER_EVENT_TYPE mEvent;

        /**
         * Nothing sets mEvent in this stub, so this always returns null; the SDK reports the
         * trigger's press or release.
         */
        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return mEvent;
        }
    }

    public static class OperationEndSummaryData {
        private long mTotalTimeuS;
        private int mTotalTags;
        private int mTotalRounds;

        public long getTotalTimeuS() {
            return mTotalTimeuS;
        }

        public int getTotalTags() {
            return mTotalTags;
        }

        public int getTotalRounds() {
            return mTotalRounds;
        }
    }
}
