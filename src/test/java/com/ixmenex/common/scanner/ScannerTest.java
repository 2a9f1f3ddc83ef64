/*
 * Drives the logged-in app under Robolectric against Device, a broadcast receiver that plays the
 * handheld's barcode engine. The tests check the scanner connection, reads reaching forms and
 * dialogs, a kept option, reconnecting at start and closing at exit. Device records every open,
 * set-parameter and close intent the app sends and answers each non-close one with a success
 * callback carrying handle 7. Its actions() turns those records into a compact transcript that the
 * tests compare as plain strings. setUp builds a fresh Device for each test after calling
 * StandIns.server() and AppDriver.newProcess(). The helpers connect, clickText and shows tap views
 * and look them up by their visible text.
 */
package com.ixmenex.common.scanner;

import static com.ixmenex.AppDriver.clickRow;
import static com.ixmenex.AppDriver.openDrawer;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.form.TestMenu;
import com.ixmenex.common.scanner.connection.Sdk_BluebirdBarcode.Constants;
import com.ixmenex.common.scanner.option.Volume;
import com.ixmenex.common.utils.preference.DefPref;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The tests expect the open form to show PRODUCT for CODE, and the search dialog to show its
     * style part NC1TS01.
     */
    static final String CODE = "8809000000011", PRODUCT = "NC1TS01-BK-095";

    /** The handheld's built-in barcode engine (the host's part): answers the app's requests, sends decoded reads. */
    static class Device extends BroadcastReceiver {
        /**
         * Every intent received, in arrival order; actions() and the index lookups in the tests
         * read it.
         */
        final List<Intent> got = new ArrayList<>();
        /**
         * One application context both registers the receiver and sends the replies, so the
         * replies go out through the same broadcast system the app listens on.
         */
        final Context ctx = RuntimeEnvironment.getApplication();

        Device() {
            // Only open, set-parameter and close are caught; a decoded read is sent through
            // AppDriver.scan, not by this receiver.
            IntentFilter f = new IntentFilter(Constants.ACTION_BARCODE_OPEN);
            f.addAction(Constants.ACTION_BARCODE_SET_PARAMETER);
            f.addAction(Constants.ACTION_BARCODE_CLOSE);
            ctx.registerReceiver(this, f);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
            // Close gets no reply; open and set-parameter get a success callback with handle 7 and
            // the request's EXTRA_INT_DATA3 echoed back (0 when absent). The app's open carries no
            // handle and records as 0, while its later requests use the 7 it was given.
            if (!Constants.ACTION_BARCODE_CLOSE.equals(intent.getAction()))
                ctx.sendBroadcast(new Intent(Constants.ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS).putExtra(Constants.EXTRA_HANDLE, 7)
                        .putExtra(Constants.EXTRA_INT_DATA3, intent.getIntExtra(Constants.EXTRA_INT_DATA3, 0)));
        }

        /**
         * Hands the code to AppDriver.scan, then settles for 300 ms so the read can reach its
         * receiver before the test asserts.
         */
        void decode(String code) {
            AppDriver.scan(code);
            AppDriver.settle(300);
        }

        String actions() {
            StringBuilder sb = new StringBuilder();
            // Each entry is the action's last dotted segment (the greedy regex drops everything up
            // to the final dot), a space, the EXTRA_HANDLE value (0 if none) and a semicolon; an
            // open then a set on handle 7 gives "BARCODE_OPEN 0;BARCODE_SET_PARAMETER 7;".
            for (Intent i : got) sb.append(i.getAction().replaceAll(".*\\.", "")).append(' ').append(i.getIntExtra(Constants.EXTRA_HANDLE, 0)).append(';');
            return sb.toString();
        }
    }

    Device device;

    @Before
    public void setUp() {
        StandIns.server();
        AppDriver.newProcess();
        device = new Device();
    }

    @Test
    public void systemDrawerOffersTheAppsScannerAndConnectsIt() {
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        // Nothing is connected before the drawer click, so the later true comes from this test's
        // own connect.
        assertFalse(ScannerHelper.IsConnected());
        openDrawer(menu, "스캐너 연결");
        ListView list = AppDriver.dialog().getListView();
        // The connect dialog offers exactly one scanner type.
        assertEquals(1, list.getChildCount());
        clickRow(list, "BlueBird Barcode");

        // One open without a handle, then a single parameter set on the handle 7 that Device
        // returned.
        assertEquals("BARCODE_OPEN 0;BARCODE_SET_PARAMETER 7;", device.actions());
        assertEquals("0", device.got.get(1).getStringExtra(Constants.EXTRA_STR_DATA1)); // the engine's own beep off
        assertTrue(ScannerHelper.IsConnected());
        assertEquals("스캐너가 연결되었습니다.", ShadowToast.getTextOfLatestToast());
        // The choice is stored in DefPref.LAST_CONNECTED_SCANNER, the same key the reconnect test
        // seeds directly.
        assertEquals("BLUEBIRD_BARCODE", DefPref.LAST_CONNECTED_SCANNER.get().getDisplay());
    }

    @Test
    public void aBarcodeReadReachesTheOpenForm() {
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        connect(menu);
        openDrawer(menu, "재고 등록");
        device.decode(CODE);
        // Polls for up to 5000 ms until the open fragment's view holds text containing PRODUCT.
        assertTrue(AppDriver.until(() -> shows(menu.getFragment().getView(), PRODUCT), 5000));
    }

    @Test
    public void anOpenDialogGetsTheReadFirst() {
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        connect(menu);
        openDrawer(menu, "재고 등록");
        View form = menu.getFragment().getView();
        ((ViewGroup) ((ViewGroup) form.findViewById(R.id.et_barcode)).getChildAt(1)).getChildAt(1).performClick(); // search
        AlertDialog search = AppDriver.dialog();
        device.decode(CODE);
        // The read fills the search dialog while the form behind it stays without the product, so
        // only the dialog handled it.
        assertTrue(AppDriver.until(() -> shows(search.getWindow().getDecorView(), "NC1TS01"), 5000));
        assertFalse(shows(form, PRODUCT));
    }

    @Test
    public void testMenuScannerOptionsKeepAChangedVolume() {
        MenuActivity menu = TestMenu.open();
        clickText(menu.getWindow().getDecorView(), "스캐너 옵션"); // no reader yet: refused
        assertEquals("리더기를 찾을 수 없거나 현재 작업 중인 상태이므로 접근할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        TestMenu.connectBarcodeScanner(menu);

        clickText(menu.getWindow().getDecorView(), "스캐너 옵션");
        AlertDialog options = AppDriver.dialog();
        DiscreteSeekBar volume = options.findViewById(R.id.seekBarVolume);
        // Seek bar progress values are Volume ordinals, and the options start at HIGH.
        assertEquals(Volume.HIGH.ordinal(), volume.getProgress());
        volume.setProgress(Volume.LOW.ordinal());
        clickText(options.getWindow().getDecorView(), "확인");
        // Settles after OK so the new volume is applied before the options are opened again.
        AppDriver.settle(100);

        clickText(menu.getWindow().getDecorView(), "스캐너 옵션");
        AlertDialog again = AppDriver.dialog();
        // A different dialog instance means the LOW progress below cannot come from the old view.
        assertNotSame(options, again);
        assertEquals(Volume.LOW.ordinal(), ((DiscreteSeekBar) again.findViewById(R.id.seekBarVolume)).getProgress());
    }

    @Test
    public void theLastScannerReconnectsAtTheNextStartAndClosesWhenTheAppExits() {
        DefPref.LAST_CONNECTED_SCANNER.set(new CDS("", "BLUEBIRD_BARCODE")); // from an earlier run
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        // Login alone connects the stored scanner, with the same open and parameter sequence as a
        // manual connect.
        assertTrue(ScannerHelper.IsConnected());
        assertEquals("BARCODE_OPEN 0;BARCODE_SET_PARAMETER 7;", device.actions());

        // Back, then OK on the exit question, finishes the menu; that must close handle 7 and mark
        // the scanner disconnected.
        menu.onBackPressed();
        AppDriver.press(AppDriver.dialog(), R.string.common_ok);
        assertTrue(menu.isFinishing());
        assertFalse(ScannerHelper.IsConnected());
        assertEquals("BARCODE_OPEN 0;BARCODE_SET_PARAMETER 7;BARCODE_CLOSE 7;", device.actions());
    }

    @Test
    public void connectingAgainReleasesTheOldConnectionSoAReadCountsOnce() {
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        openDrawer(menu, "재고 등록");
        connect(menu);
        // The second connect must close handle 7 before opening again; otherwise one decoded read
        // would be counted twice.
        connect(menu);
        device.decode(CODE);
        assertTrue(AppDriver.until(() -> shows(menu.getFragment().getView(), PRODUCT), 5000));
        // Waits another 500 ms after the product appears, giving a duplicate delivery of the read
        // time to raise the count.
        AppDriver.settle(500);
        ArrayList<View> cell = new ArrayList<>();
        menu.getFragment().getView().findViewsWithText(cell, PRODUCT, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("1", ((TextView) ((ViewGroup) cell.get(0).getParent()).getChildAt(2)).getText().toString()); // one pack, not two
        assertTrue(device.actions().startsWith("BARCODE_OPEN 0;BARCODE_SET_PARAMETER 7;BARCODE_CLOSE 7;BARCODE_OPEN 0;"));
    }

    /**
     * Picks the BlueBird Barcode row in the dialog behind the drawer's scanner-connection entry.
     */
    static void connect(MenuActivity menu) {
        openDrawer(menu, "스캐너 연결");
        clickRow(AppDriver.dialog().getListView(), "BlueBird Barcode");
    }

    /**
     * Settles 50 ms, clicks the first view whose text contains the given text (ignoring case),
     * failing with "no <text>" when none matches, then settles 200 ms so the click takes effect.
     */
    static void clickText(View root, String text) {
        AppDriver.settle(50);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        found.get(0).performClick();
        AppDriver.settle(200);
    }

    /**
     * True when v or any view under it has text containing the given text, ignoring case.
     */
    static boolean shows(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
