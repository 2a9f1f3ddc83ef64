// Stand-in for the sled SDK's byte helpers (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

class ByteUtils {
    /** When the serial line last delivered data. */
    static volatile long lastReceived;

    /** -1 when the text is not a number in that radix. */
    static int parseRadix(String s, int radix) {
        try {
            return Integer.parseInt(s.trim(), radix);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static int parseInt(String s, int radix) {
        return parseRadix(s, radix);
    }

    /** Decimal value of a reply, -1 when it is not a number. */
    static int parseNumber(String s) {
        return s == null ? -1 : parseRadix(s, 10);
    }

    /** Unsigned byte at the offset (the word count of an RF packet). */
    static int getInt(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    /** "12345" → {0x01, 0x23, 0x45} */
    static byte[] hexStringToBytes(String hex) {
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return bytes;
    }

    /** The value as one byte (the SB arguments are small). */
    static byte[] toBytes(int value) {
        return new byte[]{(byte) value};
    }

    static void markReceived() {
        lastReceived = System.currentTimeMillis();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
