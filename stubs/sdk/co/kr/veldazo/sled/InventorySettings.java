// Stand-in for the sled SDK's saved inventory settings (vendor SDK, not served by any registry).
package co.kr.veldazo.sled;

class InventorySettings {
    private int qValue, minQ, maxQ, dutyCycle, dwellTime, power, toggle, selectionFlag;
    private boolean backedUp;

    int getQValue() { return qValue; }
    void setQValue(int v) { qValue = v; }
    int getMinQ() { return minQ; }
    void setMinQ(int v) { minQ = v; }
    int getMaxQ() { return maxQ; }
    void setMaxQ(int v) { maxQ = v; }
    int getDutyCycle() { return dutyCycle; }
    void setDutyCycle(int v) { dutyCycle = v; }
    int getDwellTime() { return dwellTime; }
    void setDwellTime(int v) { dwellTime = v; }
    int getPower() { return power; }
    void setPower(int v) { power = v; }
    int getToggle() { return toggle; }
    void setToggle(int v) { toggle = v; }
    int getSelectionFlag() { return selectionFlag; }
    void setSelectionFlag(int v) { selectionFlag = v; }
    boolean isBackedUp() { return backedUp; }
    void setBackedUp(boolean b) { backedUp = b; }

    void reset() {
        qValue = minQ = maxQ = dutyCycle = dwellTime = power = toggle = selectionFlag = 0;
        backedUp = false;
    }
}
