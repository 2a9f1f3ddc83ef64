// Stand-in for the Zebra RFID API3 SDK (vendor AAR, not on Maven Central): antenna power and singulation settings, kept by the reader.
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

public class Antennas {
    private final RFIDReader mReader;
    private final Map<Integer, AntennaRfConfig> mRfConfigs = new HashMap<>();
    private final Map<Integer, SingulationControl> mSingulations = new HashMap<>();

    Antennas(RFIDReader reader) {
        mReader = reader;
    }

    public AntennaRfConfig getAntennaRfConfig(int antenna) throws InvalidUsageException, OperationFailureException {
        mReader.checkConnected();
        AntennaRfConfig config = mRfConfigs.get(antenna);
        if (config == null) mRfConfigs.put(antenna, config = new AntennaRfConfig());
        return config;
    }

    public void setAntennaRfConfig(int antenna, AntennaRfConfig config) throws InvalidUsageException, OperationFailureException {
        mReader.checkConnected();
        if (config == null || config.mTransmitPowerIndex < 0 || config.mTransmitPowerIndex > 300)
            throw new InvalidUsageException("setAntennaRfConfig", "Transmit power index out of range");
        mRfConfigs.put(antenna, config);
    }

    public SingulationControl getSingulationControl(int antenna) throws InvalidUsageException, OperationFailureException {
        mReader.checkConnected();
        SingulationControl control = mSingulations.get(antenna);
        if (control == null) mSingulations.put(antenna, control = new SingulationControl());
        return control;
    }

    public void setSingulationControl(int antenna, SingulationControl control) throws InvalidUsageException, OperationFailureException {
        mReader.checkConnected();
        if (control == null || control.getSession() == null || control.Action.getInventoryState() == null || control.Action.getSLFlag() == null)
            throw new InvalidUsageException("setSingulationControl", "Incomplete singulation control");
        mSingulations.put(antenna, control);
    }

    public static class AntennaRfConfig {
        /**
         * Starts at a fixed index of 300 when first asked for, while the real SDK reads the
         * antenna's current settings from the reader; the real AntennaRfConfig also has
         * getTransmitPowerIndex and other RF fields that this stub lacks.
         */
        private int mTransmitPowerIndex = 300;

        public void setTransmitPowerIndex(int index) {
            mTransmitPowerIndex = index;
        }
    }

    public static class SingulationControl {
        private SESSION mSession = SESSION.SESSION_S0;
        public final StateAction Action = new StateAction();

        public SESSION getSession() {
            return mSession;
        }

        public void setSession(SESSION session) {
            mSession = session;
        }

        public static class StateAction {
            private INVENTORY_STATE mInventoryState = INVENTORY_STATE.INVENTORY_STATE_AB_FLIP;
            private SL_FLAG mSlFlag = SL_FLAG.SL_ALL;

            public INVENTORY_STATE getInventoryState() {
                return mInventoryState;
            }

            public void setInventoryState(INVENTORY_STATE state) {
                mInventoryState = state;
            }

            public SL_FLAG getSLFlag() {
                return mSlFlag;
            }

            public void setSLFlag(SL_FLAG flag) {
                mSlFlag = flag;
            }
        }
    }
}
