/*
 * Uploads a firmware image through a ProtocolLink in three stages. upgradeFWBegin reads the whole
 * file, checks its trailing 15-byte version tag and sends a begin frame that carries a byte-sum
 * checksum. upgradeFW then sends the file body in segments of up to 128 bytes and reports
 * progress, and upgradeFWEnd sends the closing command. The isRfr900 flag set by upgradeFWBegin
 * decides whether upgradeFW leaves out the tag, so upgradeFWBegin must succeed on the same file
 * before upgradeFW runs. extendedMode picks a second set of command bytes in all three stages.
 */
package co.kr.veldazo.sled;

import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class FirmwareUpgrader {
    private static final String TAG = FirmwareUpgrader.class.getSimpleName();
    private ProtocolLink protocol;
    private String versionString;
    private String fileVersionString;
    /**
     * Set by upgradeFWBegin when the file's tag contains "RFR900-", and read by upgradeFW to
     * decide how many bytes to send.
     */
    private boolean isRfr900;
    /**
     * Numeric parts of the device and file version strings, taken after their first 7 characters;
     * they are only filled when versionCheck is on.
     */
    private int oldVersionNumber;
    private int newVersionNumber;
    /**
     * When true, an RFR900 image whose number is not greater than the device's is refused before
     * anything is sent.
     */
    private boolean versionCheck;
    private boolean extendedMode;

    /**
     * Keeps only the first 15 characters of sVersion, the same length as the file's tag. With a
     * null protocolLink every field stays unset, and checkInterface then makes each upgrade step
     * return false.
     */
    public FirmwareUpgrader(ProtocolLink protocolLink, String sVersion, boolean bVersionCheck, boolean bExtendedMode) {
        DebugLog.log(3, false, TAG, "FWUpgradeUtils");
        if (protocolLink == null) {
            DebugLog.log(0, true, TAG, "protocol is null");
        } else {
            this.protocol = protocolLink;
            this.versionString = sVersion;
            this.versionString = this.versionString.substring(0, 15);
            this.isRfr900 = false;
            this.versionCheck = bVersionCheck;
            this.extendedMode = bExtendedMode;
        }
    }

    private boolean checkInterface() {
        DebugLog.log(3, false, TAG, "checkInterface");
        return this.protocol != null;
    }

    /**
     * Turns each of the first 15 bytes into a char from 0 to 255. Each byte is formatted as two
     * hex digits and parsed back with radix 16, so -1 becomes "FF" and then 255 rather than a
     * negative value.
     */
    private static String bytesToString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < 15; ++i) {
            String strTemp = String.format("%02X", new Object[]{Byte.valueOf(src[i])});
            int nInt = ByteUtils.parseInt(strTemp, 16);
            stringBuilder.append((char) nInt);
        }

        return stringBuilder.toString();
    }

    /**
     * Returns true only when sendUpgradeBegin answers 0; a missing file, a read error or a refused
     * version returns false without sending.
     */
    public final boolean upgradeFWBegin(String strPath) {
        DebugLog.log(3, false, TAG, "upgradeFWBegin");
        if (!this.checkInterface()) {
            return false;
        } else {
            File file = new File(strPath);
            if (!file.exists()) {
                return false;
            } else {
                int nFileInfoLen = (int) file.length();
                byte[] data = new byte[nFileInfoLen];
                long chksum = 0L;

                try {
                    InputStream stream = new FileInputStream(file);
                    try {
                        stream.read(data);
                    } finally {
                        stream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }

                // the last 15 bytes of the image hold its version
                byte[] verData = new byte[15];
                System.arraycopy(data, nFileInfoLen - 15, verData, 0, 15);

                this.fileVersionString = bytesToString(verData);
                // For other images the checksum covers every byte, the tag included; for RFR900
                // images the tag is left out of the sum.
                if (!this.fileVersionString.contains("RFR900-")) {
                    this.isRfr900 = false;

                    for (int pos = 0; pos < nFileInfoLen; ++pos) {
                        chksum += (long) (data[pos] & 255);
                    }
                } else {
                    this.isRfr900 = true;
                    int pos;
                    if (this.versionCheck) {
                        pos = this.versionString.length();
                        // substring(7) skips the 7-character prefix, so a tag such as
                        // "RFR900-00000012" yields 12. An old number greater than or equal to the
                        // new one ends the call.
                        this.oldVersionNumber = Integer.valueOf(this.versionString.substring(7, pos)).intValue();
                        pos = this.fileVersionString.length();
                        this.newVersionNumber = Integer.valueOf(this.fileVersionString.substring(7, pos)).intValue();
                        if (this.oldVersionNumber >= this.newVersionNumber) {
                            return false;
                        }
                    }

                    // Sums only the bytes in front of the tag, which matches the bytes upgradeFW
                    // sends for RFR900 images.
                    for (pos = 0; pos < nFileInfoLen - 15; ++pos) {
                        chksum += (long) (data[pos] & 255);
                    }
                }

                // The sum goes through a hex string to bytes. The loop then copies the last byte
                // to index 4, the one before it to index 3, and so on. Three checksum bytes
                // therefore fill indices 2 to 4, and index 1 stays 0.
                String strChecksum = Long.toHexString(chksum);
                byte[] checksumBytes = ByteUtils.hexStringToBytes(strChecksum);
                byte[] temp;
                if (this.extendedMode) {
                    temp = new byte[]{-12, 0, 0, 0, 0};
                } else {
                    temp = new byte[]{-15, 0, 0, 0, 0};
                }

                // checksum is right-aligned after the command byte
                for (int i = 0; i < checksumBytes.length; ++i) {
                    temp[4 - i] = checksumBytes[checksumBytes.length - 1 - i];
                }

                if (this.protocol.sendUpgradeBegin(temp) == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Sends one command byte, -10 in extended mode and -13 otherwise, and succeeds only when
     * sendUpgradeEnd returns 0.
     */
    public final boolean upgradeFWEnd() {
        DebugLog.log(3, false, TAG, "upgradeFWEnd");
        if (!this.checkInterface()) {
            return false;
        } else {
            byte[] txBuf;
            if (this.extendedMode) {
                txBuf = new byte[]{-10};
            } else {
                txBuf = new byte[]{-13};
            }

            if (this.protocol.sendUpgradeEnd(txBuf) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean upgradeFW(String strPath) {
        DebugLog.log(3, false, TAG, "upgradeFW");
        if (!this.checkInterface()) {
            return false;
        } else {
            byte[] fileData = null;

            try {
                File file = new File(strPath);
                if (!file.exists()) {
                    return false;
                }

                int nFileLen;
                // Uses the flag from the last upgradeFWBegin. Reading nFileLen bytes from the
                // start leaves the trailing 15-byte tag unread.
                if (this.isRfr900) {
                    nFileLen = (int) file.length() - 15;
                } else {
                    nFileLen = (int) file.length();
                }

                fileData = new byte[nFileLen];
                InputStream stream = new FileInputStream(file);
                try {
                    stream.read(fileData);
                } finally {
                    stream.close();
                }
            } catch (Exception ex) {
                DebugLog.log(0, true, TAG, "Exception = " + ex.toString());
                return false;
            }

            int nDataLen = fileData.length;
            if (nDataLen <= 0) {
                return false;
            } else {
                byte[] segment = new byte[129];
                // Rounds up: a 300-byte body gives 2 full segments plus 1 partial, so 3.
                int segmentCount = nDataLen / 128;
                if (nDataLen % 128 > 0) {
                    ++segmentCount;
                }

                // One Message is reused for every progress report; its what value tells the
                // receiver which mode the upgrade runs in.
                Message msg = new Message();
                if (this.extendedMode) {
                    msg.what = 31;
                } else {
                    msg.what = 4;
                }

                int i = 0;

                int len;
                int remaining;
                // send in segments of 128 bytes, each prefixed with the command byte
                for (len = nDataLen; len > 0; len = remaining) {
                    if (len < 128) {
                        remaining = 0;
                        segment = new byte[len + 1];
                    } else {
                        len -= 128;
                        remaining = len;
                        len = 128;
                    }

                    int offset = i * 128;
                    if (this.extendedMode) {
                        segment[0] = -11;
                    } else {
                        segment[0] = -14;
                    }

                    System.arraycopy(fileData, offset, segment, 1, len);
                    // Any nonzero answer stops the upload and returns false; segments already sent
                    // are not recalled.
                    if (this.protocol.sendUpgradeData(segment) != 0) {
                        return false;
                    }

                    ++i;
                    // arg1 reaches 100 only on the final segment. With 25 segments, reports go out
                    // at i = 12 (48), 24 (96) and 25 (100).
                    double percent = (double) i / (double) segmentCount * 100.0D;
                    msg.arg1 = (int) percent;
                    if (i % 12 == 0 || msg.arg1 == 100) {
                        this.protocol.sendProgress(msg);
                    }
                }

                return true;
            }
        }
    }
}
