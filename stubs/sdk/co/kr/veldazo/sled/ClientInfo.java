// Stand-in for the sled SDK's client id holder (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

class ClientInfo {
    private static String clientId = "default";

    static void setClientId(String id) {
        clientId = id;
        DebugLog.log(3, false, "ClientInfo", "client id = " + id);
    }
}
