// Stand-in for the sled SDK's firmware upload link (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

import android.os.Message;

interface ProtocolLink {
    int sendUpgradeBegin(byte[] data);

    int sendUpgradeData(byte[] data);

    int sendUpgradeEnd(byte[] data);

    void sendProgress(Message msg);
}
