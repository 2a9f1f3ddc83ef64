/*
 * Exercises the test menu's inspection form with inputs it must refuse. A barcode or tag the
 * server does not know shows the server's message as a toast; the count stays 0 and the
 * single-inspection fields stay empty. A sled whose reported battery falls to 6% makes the reading
 * button toast LOW_BATTERY and read nothing.
 */
package com.ixmenex.common.form;

import static com.ixmenex.AppDriver.text;
import static com.ixmenex.common.form.TestMenu.shown;
import static com.ixmenex.common.form.TestMenu.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.views.UsEditText;

import co.kr.veldazo.sled.SledStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the test menu's inspection does with codes the server doesn't know, and with a sled low on battery. */
@RunWith(RobolectricTestRunner.class)
public class TestMenuFaultsTest {

    @Test
    public void unknownBarcodeOrTagShowsTheServersMessageAndListsNothing() {
        MenuActivity menu = TestMenu.open();
        // Connects the device scanner first so that AppDriver.scan reaches the inspection form.
        TestMenu.connectBarcodeScanner(menu);
        menu.findViewById(R.id.mainFrag_quick_tv_2).performClick();
        assertTrue(until(() -> menu.findViewById(R.id.totalCnt) != null));
        AppDriver.scan("8809999999999");
        assertTrue(until(() -> "등록되지 않은 바코드입니다: 8809999999999".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", text(menu, R.id.totalCnt));

        TestMenu.tab(menu, 1);
        AppDriver.scan("303400012002257BF400B7800004CB2F");
        View single = (View) menu.findViewById(R.id.et_message).getParent();
        // A known tag fills the single view first, so the unknown tag after it can show that its
        // lines are cleared.
        assertTrue(until(() -> shown(single).contains("|발행|20240301|")));
        AppDriver.scan("3034FFFFFFFF257BF400B7800004CB2F"); // the earlier tag's lines don't stay
        assertTrue(until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("등록되지 않은 RFID입니다")));
        // After the unknown tag, the RFID field is empty and the earlier tag's history lines are
        // no longer shown.
        assertEquals("", ((UsEditText) menu.findViewById(R.id.et_rfid_code)).getText());
        assertTrue(!shown(single).contains("발행"));
    }

    @Test
    public void sledLowOnBatteryRefusesToRead() {
        SledStandIn sled = TestMenu.openWithSled();
        MenuActivity menu = (MenuActivity) AppDriver.current();
        // Waits until the top bar shows 6%, so the form reads with the new level rather than the
        // connection's 80%.
        sled.battery(6);
        assertTrue(until(() -> "6%".equals(text(menu, R.id.top_pb_battery))));
        menu.findViewById(R.id.mainFrag_quick_tv_2).performClick();
        assertTrue(until(() -> menu.findViewById(R.id.readingBtn) != null));
        menu.findViewById(R.id.readingBtn).performClick();
        assertTrue(until(() -> "LOW_BATTERY".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", text(menu, R.id.totalCnt));
    }
}
