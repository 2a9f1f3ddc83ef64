// Stand-in for the Swing RFID reader SDK (vendor SDK, not served by any registry): reader commands over BaseAPI's link.
package com.ixmenex.common.scanner.connection;

public class SwingAPI extends BaseAPI {
    private static final SwingAPI DEFAULT = new SwingAPI();
    private volatile boolean mInventory;

    public static SwingAPI getDefaultAPI() {
        return DEFAULT;
    }

    /** The reader reports scan start (7) and stop (8). */
    @Override
    protected void onMessage(int what) {
        if (what == AbstBluetoothConection.WHAT_SCAN_START) mInventory = true;
        else if (what == AbstBluetoothConection.WHAT_SCAN_STOP || what == AbstBluetoothConection.WHAT_CONNECTION_LOST) mInventory = false;
    }

    @Override
    public synchronized void stop() {
        mInventory = false;
        super.stop();
    }

    public boolean swing_on_inventory() {
        return isConnected() && mInventory;
    }

    public void swing_readStart() { send("readStart"); }
    public void swing_readStop() { send("readStop"); }
    public void swing_clear_inventory() { send("clearInventory"); }
    public void swing_setMenuEnable(boolean enable) { send("setMenuEnable", enable); }
    public void swing_set_add_search_target(int type, String pattern) { send("addSearchTarget", type, pattern); }
    public void swing_set_inventory_mode(InventoryMode mode) { send("setInventoryMode", mode); }
    public void swing_writeMemory(int bank, int offset, int words, String data) { send("writeMemory", bank, offset, words, data); }
    public void swing_setAllTagReport(boolean all) { send("setAllTagReport", all); }
    public void swing_setPower(int power) { send("setPower", power); }
    public void swing_setBuzzerVolume(int volume) { send("setBuzzerVolume", volume); }
    public void swing_setContinuous(boolean continuous) { send("setContinuous", continuous); }
}
