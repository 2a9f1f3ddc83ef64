// Stand-in for the sled SDK's barcode resume callback (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

public interface BCResumeListener {
    void onCompleted(int result);
}
