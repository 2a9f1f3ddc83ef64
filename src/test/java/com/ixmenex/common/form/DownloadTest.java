/*
 * Drives master-data download from the app's start. Login fills master.db, and the menu's Download
 * tile downloads it again. On success the form shows a last-update text equal to the LAST_UPDATE
 * preference and toasts completion. A failed download toasts failure, shows the
 * server-not-responding message, leaves no master.db file and no last-update value. Each test
 * starts the server through StandIns before logging in as the same device user.
 */
package com.ixmenex.common.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.ncat.database.StaticQueryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Master data download, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Looks up the helper by file name on each call, so every check sees the current master.db.
     */
    static UsSQLiteHelper master() {
        return ProjectManager.dbHelper().findDbByDbName("master.db");
    }

    /** The Download tile of the menu; returns the form's last-update text. */
    static TextView openDownload(Activity menu) {
        // The form opens asynchronously; waiting up to 5 s for its button keeps the clicks from
        // hitting a null view.
        menu.findViewById(R.id.mainFrag_quick_tv_1).performClick();
        assertTrue(AppDriver.until(() -> menu.findViewById(R.id.tvDownloadBtn) != null, 5_000));
        return menu.findViewById(R.id.tvLastUpdate);
    }

    /**
     * Emptying BARCODE makes getProduct return null. The non-null result at the end therefore
     * proves that the menu download replaced the file.
     */
    @Test
    public void loginDownloadsMasterAndMenuDownloadReplacesIt() {
        StandIns.server();
        Activity menu = AppDriver.login("PDA01", "1234");
        assertTrue(master().isTableAndDataExist("SHOP_MST"));
        SQLiteDatabase db = master().getWritableDatabase();
        db.execSQL("DELETE FROM BARCODE");
        // Closes the writable handle before the query layer opens the file again.
        db.close();
        assertNull(StaticQueryService.CMN.getProduct("8809000000066").execute());

        TextView lastUpdate = openDownload(menu);
        menu.findViewById(R.id.tvDownloadBtn).performClick();
        assertTrue(AppDriver.until(() -> lastUpdate.getText().length() > 0, 10_000));
        assertEquals(DefPref.LAST_UPDATE.get(), lastUpdate.getText().toString());
        // Only the first ten characters of the display date from getDetailDisplayDate(null) are
        // compared with the start of the last-update text.
        assertTrue(lastUpdate.getText().toString().startsWith(DefCommon.getDetailDisplayDate(null).substring(0, 10)));
        assertEquals(menu.getString(R.string.msg_download_completed), ShadowToast.getTextOfLatestToast());
        assertNotNull(StaticQueryService.CMN.getProduct("8809000000066").execute());
    }

    /**
     * The server stops only after the form is open, so login's download succeeds and only the menu
     * download fails.
     */
    @Test
    public void aDownloadThatFailsLeavesTheMessageAndNoFile() {
        StandIns.server();
        Activity menu = AppDriver.login("PDA01", "1234");
        TextView lastUpdate = openDownload(menu);
        StandIns.stopServer();
        try {
            menu.findViewById(R.id.tvDownloadBtn).performClick();
            assertTrue(AppDriver.until(() -> menu.getString(R.string.msg_failed_download).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        } finally {
            // Restarts the server in finally, so it is back even when the wait above fails.
            StandIns.server();
        }
        assertEquals(menu.getString(R.string.msg_server_isnt_response), AppDriver.message());
        // Login had already downloaded master.db, so its absence shows the failed download removed
        // the file. LAST_UPDATE also stays null after login's own download.
        assertFalse(master().exist());
        assertNull(DefPref.LAST_UPDATE.get());
        assertEquals("", lastUpdate.getText().toString());
    }
}
