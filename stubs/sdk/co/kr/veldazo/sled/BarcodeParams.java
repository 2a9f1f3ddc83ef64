// Stand-in for the sled SDK's barcode parameter table (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

class BarcodeParams {
    /** Parameter ids travel as one or two bytes. */
    boolean isSupportedParam(int param) {
        return param >= 0 && param <= 0xFFFF;
    }

    /** The value is sent as one byte. */
    boolean isValidValue(int param, int value) {
        return isSupportedParam(param) && value >= 0 && value <= 0xFF;
    }

    static byte[] getParamBytes(int param) {
        return param <= 0xFF ? new byte[]{(byte) param} : new byte[]{(byte) (param >> 8), (byte) param};
    }
}
