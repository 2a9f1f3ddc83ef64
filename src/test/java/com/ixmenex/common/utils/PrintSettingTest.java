/*
 * Checks the printer setting dialog reached from the drawer. It first sends a stored ZPL format to
 * the socket at StandIns.PRINTER_PORT, then presses clear and confirms, and waits both for the
 * cleared toast and for the format to disappear. It then saves the address, the port and the
 * ticked checkbox with OK, and reopens the dialog to find all three kept. The dialog helpers
 * printerSetting and type come from Form_Wms_Print_PickingDeliveryTest.
 */
package com.ixmenex.common.utils;

import static com.ixmenex.AppDriver.dialog;
import static com.ixmenex.AppDriver.press;
import static com.ixmenex.AppDriver.views;
import static com.ixmenex.ncat.form.Form_Wms_Print_PickingDeliveryTest.printerSetting;
import static com.ixmenex.ncat.form.Form_Wms_Print_PickingDeliveryTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.views.UsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Drawer → System → printer setting. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingTest {

    @Test
    public void settingSavesTheAddressClearsThePrinterAndKeepsDontAsk() throws Exception {
        StandIns.server();
        StandIns.printer();
        // Stores a format named R:OLD.ZPL so the clear has something to remove; the
        // try-with-resources closes the socket as soon as the bytes are written.
        try (Socket s = new Socket("127.0.0.1", StandIns.PRINTER_PORT); OutputStream out = s.getOutputStream()) {
            out.write("^XA^DFR:OLD.ZPL^FS^FO10,10^FN1^FS^XZ".getBytes(StandardCharsets.US_ASCII));
        }
        // Waits up to 5 s until the printer lists the format before the app is involved.
        assertTrue(AppDriver.until(() -> StandIns.printerFormats().contains("R:OLD.ZPL"), 5_000));
        Activity menu = AppDriver.login("PDA01", "1234");

        Dialog setting = printerSetting(menu);
        type(setting, "127.0.0.1", StandIns.PRINTER_PORT);
        press(setting, R.string.common_print_clear);
        press(dialog(RuntimeEnvironment.getApplication().getString(R.string.msg_confirm_printer_clear)), R.string.common_ok);
        String cleared = RuntimeEnvironment.getApplication().getString(R.string.msg_printer_setting_clear);
        // Polls up to 10 s; String.valueOf turns a missing toast into "null", so equals never
        // throws.
        assertTrue(AppDriver.until(() -> cleared.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10_000));
        assertTrue(AppDriver.until(() -> !StandIns.printerFormats().contains("R:OLD.ZPL"), 5_000)); // the printer works on what it got after the app has hung up

        setting = printerSetting(menu); // the confirmation closed it
        type(setting, "127.0.0.1", StandIns.PRINTER_PORT);
        // Ticks the first checkbox in the dialog; the reopened dialog must show it still checked.
        views(setting.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        press(setting, R.string.common_ok);

        Dialog again = printerSetting(menu);
        List<UsEditText> fields = views(again.getWindow().getDecorView(), UsEditText.class);
        // The address field comes first and the port field second in the dialog's UsEditText
        // order.
        assertEquals("127.0.0.1", fields.get(0).getText());
        assertEquals(String.valueOf(StandIns.PRINTER_PORT), fields.get(1).getText());
        assertTrue(views(again.getWindow().getDecorView(), CheckBox.class).get(0).isChecked());
    }
}
