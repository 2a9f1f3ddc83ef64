/*
 * Drives the picking-status screen end to end. askPrinter logs in, opens the status tile, searches
 * yesterday's pick bill ending in -0006, ticks its first row, asks to print, and returns the
 * printer-selection dialog. One test answers with the printer's address and port and compares the
 * exact ZPL label received. The other answers with a port just freed, expecting the connect-fail
 * dialog, no new label and no kept port. The public helpers printerSetting and type, along with
 * answer and text, are shared with the printer setting test, and yesterday also supplies the date
 * part of bill numbers to the packing tests.
 */
package com.ixmenex.ncat.form;

import static com.ixmenex.AppDriver.dialog;
import static com.ixmenex.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.UsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Picking status lists the registered picks and reprints their labels (the seeded pick of yesterday's order DF0000). */
@RunWith(RobolectricTestRunner.class)
public class Form_Wms_Print_PickingDeliveryTest {

    @Test
    public void statusListsTheRegisteredPickAndReprintsItsLabel() {
        // Counts the labels first, so the new label is the one at index before, whatever earlier
        // prints left.
        int before = StandIns.printedLabels().size();
        answer(askPrinter(), "127.0.0.1", StandIns.PRINTER_PORT);

        assertTrue(AppDriver.until(() -> StandIns.printedLabels().size() > before, 10_000));
        // The bill is yesterday as yyyyMMdd plus "-0006"; the label prints it both as a barcode
        // and as text, while its date line uses yyyy-MM-dd.
        String bill = yesterday("yyyyMMdd") + "-0006";
        assertEquals("^XA^CW1,E:KFONT3.TTF^FO50,45^A1N,50,40^FD강남점^FS^FO50,110^A1N,30,30^FD본사 물류센터^FS"
                + "^FO340,110^A1N,30,30^FD" + yesterday("yyyy-MM-dd") + "^FS"
                + "^FO50,170^A1N,50,35^FD반팔티셔츠^FS^FO390,170^A1N,50,35^FDQty:  1^FS"
                + "^FO90,240^BY2^BCN,100,N,N,N^FD" + bill + "^FS^FO150,350^A1N,30,30^FD" + bill + "^FS^XZ",
                StandIns.printedLabels().get(before));
    }

    @Test
    public void anUnreachablePrinterGivesTheConnectFailMessageAndIsNotKept() throws IOException {
        int closed;
        // Binding port 0 takes a free loopback port; closing the socket at once leaves a port with
        // nothing listening, so the app's connect must fail.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        int before = StandIns.printedLabels().size();
        answer(askPrinter(), "127.0.0.1", closed);

        String msg = RuntimeEnvironment.getApplication().getString(R.string.msg_printer_connect_fail, "127.0.0.1:" + closed);
        // The fail message embeds "address:port"; polls up to 10 s for a dialog carrying that
        // text.
        assertTrue(AppDriver.until(() -> dialog(msg) != null, 10_000));
        assertEquals(before, StandIns.printedLabels().size());
        // The failed port must not become the remembered printer.
        assertNotEquals(String.valueOf(closed), DefPref.LAST_CONNECTED_PRINTER.get().getDisplay());
    }

    /**
     * Formats the current time minus one calendar day with the given pattern, in the default
     * locale and time zone.
     */
    static String yesterday(String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /** From the start: login, the status tile, search the seeded pick, check it, print; returns the printer question. */
    private static Dialog askPrinter() {
        StandIns.server();
        StandIns.printer();
        Activity menu = AppDriver.login("PDA01", "1234");
        menu.findViewById(R.id.mainFrag_quick_tv_3).performClick();
        AppDriver.settle(300);
        ((UsEditText) menu.findViewById(R.id.et_pickingBill)).setText(yesterday("yyyyMMdd") + "-0006");
        menu.findViewById(R.id.btn_search).performClick();
        UsListView list = menu.findViewById(R.id.listView);
        // Waits for the search to return rows, then ticks the checkbox found in the first visible
        // row before submenu_btn2 asks to print.
        assertTrue(AppDriver.until(() -> list.getCount() > 0, 10_000));
        AppDriver.find(AppDriver.find(list, ListView.class).getChildAt(0), CheckBox.class).performClick();
        menu.findViewById(R.id.submenu_btn2).performClick();
        return AppDriver.awaitDialog(text(R.string.dlg_title_select_printer));
    }

    // ---- a person's use of the dialogs, shared with the printer setting test ----

    /** Opens drawer → System → printer setting and returns its dialog. */
    public static Dialog printerSetting(Activity menu) {
        AppDriver.openDrawer(menu, text(R.string.submenu_title_cmn_printer_setting));
        // dialog(text) finds a dialog by its text and can give null, hence the assertNotNull.
        Dialog d = dialog(text(R.string.dlg_title_printer_setting));
        assertNotNull(d);
        return d;
    }

    /** Types the address and port into a printer dialog and presses OK. */
    static void answer(Dialog d, String address, int port) {
        type(d, address, port);
        press(d, R.string.common_ok);
    }

    public static void type(Dialog d, String address, int port) {
        List<UsEditText> fields = AppDriver.views(d.getWindow().getDecorView(), UsEditText.class);
        // The first UsEditText takes the address and the second the port; find reaches the
        // EditText inside each.
        AppDriver.find(fields.get(0), EditText.class).setText(address);
        AppDriver.find(fields.get(1), EditText.class).setText(String.valueOf(port));
    }

    static String text(int res) {
        // Resolves a string resource through the application context.
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
