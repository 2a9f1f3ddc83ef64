/*
 * Packs two of the seed's pick bills from one shop, starting from a fresh app. It checks the list,
 * the refusals, the detail dialog, the save, the printed label and the server's state afterwards.
 * open starts a new process with the scanner and printer already chosen and opens the packing
 * tile. scan waits for the form's check, row joins five cells of a row, and ok confirms the top
 * dialog. These helpers and DAY are shared with the rules test.
 */
package com.ixmenex.ncat.form;

import static com.ixmenex.AppDriver.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.ncat.app.menu.Sub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Packing from the app's start: pick bills of the server's seed (picked yesterday) are scanned, saved and labelled. */
@RunWith(RobolectricTestRunner.class)
public class Form_Wms_Regist_PackingDeliveryTest {
    /**
     * Yesterday as yyyyMMdd, the date part of the seed's pick bill numbers.
     */
    static final String DAY = Form_Wms_Print_PickingDeliveryTest.yesterday("yyyyMMdd");

    @Test
    public void scannedPickBillsOfOneShopArePackedAndLabelled() {
        UsListView list = open();
        // One bill without the dash and one with it both resolve to rows.
        scan(DAY + "0001");
        scan(DAY + "-0002");
        assertTrue(AppDriver.until(() -> list.getCount() == 2, 5000));
        assertEquals("S001 강남점 반팔티셔츠 3 N", row(list, 0));
        assertEquals("S001 강남점 청바지 3 N", row(list, 1));

        scan(DAY + "-0003");
        assertTrue(AppDriver.until(() -> "다른 매장의 전표입니다.".equals(message()), 5000));
        ok();
        // An unknown bill gives a toast rather than a dialog, and the list keeps its two rows.
        scan("20991231-0001");
        assertTrue(AppDriver.until(() -> "없는 피킹번호입니다: 20991231-0001".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, list.getCount());

        AppDriver.tap(list, 0);
        // With row 0 tapped, submenu_btn2 opens a detail dialog listing that bill's two lines.
        AppDriver.current().findViewById(R.id.submenu_btn2).performClick();
        UsListView detail = AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), UsListView.class);
        assertTrue(AppDriver.until(() -> detail.getCount() == 2, 5000));
        assertEquals("NC1TS01 BK 095 2", detail.row(0).cell(Header.CD_STYLE).getText() + " " + detail.row(0).cell(Header.CD_COLOR).getText()
                + " " + detail.row(0).cell(Header.CD_SIZE).getText() + " " + detail.row(0).cell(Header.QT_PICKING).getText());
        ok();

        // Counts the labels so the packing label is the one at index printed.
        int printed = StandIns.printedLabels().size();
        AppDriver.current().findViewById(R.id.submenu_btn3).performClick();
        ok();
        assertTrue(AppDriver.until(() -> String.valueOf(message()).startsWith("패킹이 완료되었습니다."), 5000));
        // The completion message and the dialog after it are each confirmed before the label is
        // awaited.
        ok();
        ok();
        assertTrue(AppDriver.until(() -> StandIns.printedLabels().size() > printed, 10_000));
        String label = StandIns.printedLabels().get(printed);
        // One label covers both bills: the shop name, the categories as "2F …", the total 6 (3 +
        // 3), and a PK number starting with today's date.
        assertTrue(label, label.contains("^FD강남점^FS") && label.contains("^FD2F 반팔티셔츠, 2F 청바지") && label.contains("^FD6^FS")
                && label.contains("^FDPK" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
        assertEquals(0, list.getCount());
        // Both bills now report SUCCESS Y on the server.
        assertTrue(AppDriver.http("WmsPacking/SearchBill/" + DAY + "-0001").contains("\"SUCCESS\":\"Y\""));
        assertTrue(AppDriver.http("WmsPacking/SearchBill/" + DAY + "-0002").contains("\"SUCCESS\":\"Y\""));
    }

    /** Logs in with the scanner and the printer chosen before (as their settings store them) and opens the packing tile. */
    static UsListView open() {
        StandIns.server();
        AppDriver.newProcessWithScannerAndPrinterChosen();
        AppDriver.login("PDA01", "1234").getWindow().getDecorView().findViewWithTag(Sub.WMS_PACKING_DELIVERY).performClick();
        AppDriver.until(() -> AppDriver.current().findViewById(R.id.listview) != null, 5000);
        return AppDriver.current().findViewById(R.id.listview);
    }

    /** The device's scanner reads the barcode; waits for the form's check. */
    static void scan(String barcode) {
        AppDriver.scan(barcode);
        // Waits up to 5 s for UsAsync to go idle without asserting, so the caller's own wait
        // decides the outcome.
        AppDriver.until(() -> !UsAsync.isRunning(), 5000);
    }

    static String row(UsListView list, int i) {
        StringBuilder s = new StringBuilder();
        // Shop code, shop name, category, picked quantity and SUCCESS, joined by single spaces,
        // such as "S001 강남점 반팔티셔츠 3 N".
        for (Header h : new Header[]{Header.CD_SHOP, Header.DS_SHOP, Header.DS_CATEGORY, Header.QT_PICKING, Header.SUCCESS})
            s.append(s.length() > 0 ? " " : "").append(list.row(i).cell(h).getText());
        return s.toString();
    }

    static void ok() {
        // Confirms the top dialog with its OK button, then settles 100 ms.
        AppDriver.press(AppDriver.dialog(), R.string.common_ok);
        AppDriver.settle(100);
    }
}
