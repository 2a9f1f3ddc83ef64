/*
 * Tests the packing form's refusals, reusing open, scan, row, ok and DAY from
 * Form_Wms_Regist_PackingDeliveryTest. The first test scans one bill twice and then a packed bill,
 * and expects the save to stop with nothing removed and bill 0004 still not done on the server.
 * The second scans an unknown number and another shop's bill twice each, getting the same refusal
 * every time, then clears the list and scans that other shop's bill on its own.
 */
package com.ixmenex.ncat.form;

import static com.ixmenex.AppDriver.message;
import static com.ixmenex.ncat.form.Form_Wms_Regist_PackingDeliveryTest.DAY;
import static com.ixmenex.ncat.form.Form_Wms_Regist_PackingDeliveryTest.ok;
import static com.ixmenex.ncat.form.Form_Wms_Regist_PackingDeliveryTest.open;
import static com.ixmenex.ncat.form.Form_Wms_Regist_PackingDeliveryTest.row;
import static com.ixmenex.ncat.form.Form_Wms_Regist_PackingDeliveryTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.common.views.listview.UsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The packing form's rules on scans and save; the seed's pick bills 0003 (another shop), 0004 and 0005 (packed) stay unpacked here. */
@RunWith(RobolectricTestRunner.class)
public class Form_Wms_Regist_PackingDeliveryRulesTest {

    @Test
    public void aRepeatedScanIsIgnoredAndAPackedBillBlocksTheSave() {
        UsListView list = open();
        // Both scans leave out the dash; the second must not add a row.
        scan(DAY + "0004");
        scan(DAY + "0004");
        scan(DAY + "-0005");
        // Polls until two rows show, then settles 500 ms and checks again, so a late duplicate
        // would still be caught.
        assertTrue(AppDriver.until(() -> list.getCount() == 2, 5000));
        AppDriver.settle(500);
        assertEquals(2, list.getCount());
        assertEquals("S001 강남점 모자 5 N", row(list, 0));
        // Bill 0005 enters the list with SUCCESS Y as already packed, and it is what blocks the
        // save below.
        assertEquals("S001 강남점 긴팔티셔츠 1 Y", row(list, 1));

        AppDriver.current().findViewById(R.id.submenu_btn3).performClick();
        ok();
        assertTrue(AppDriver.until(() -> "이미 처리된 전표가 있어 저장할 수 없습니다.".equals(message()), 5000));
        assertEquals(2, list.getCount());
        // The server still reports 0004 as not done, so the blocked save changed nothing.
        assertTrue(AppDriver.http("WmsPacking/SearchBill/" + DAY + "-0004").contains("\"SUCCESS\":\"N\""));
    }

    @Test
    public void aRefusedBillIsCheckedAgainWhenScannedAgainAndPacksOnItsOwn() {
        UsListView list = open();
        for (int i = 0; i < 2; i++) { // a short number the server doesn't know, asked again at the second scan
            // Resetting the toast makes the second pass wait for a fresh message instead of
            // matching the first one.
            ShadowToast.reset();
            scan("1234567");
            assertTrue(AppDriver.until(() -> "없는 피킹번호입니다: 1234567".equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        scan(DAY + "-0004");
        for (int i = 0; i < 2; i++) {
            scan(DAY + "-0003");
            assertTrue(AppDriver.until(() -> "다른 매장의 전표입니다.".equals(message()), 5000));
            ok();
        }
        // Only 0004 stays after both refusals.
        assertEquals(1, list.getCount());
        // submenu_btn1 empties the list, so the other shop's bill is then the only one and is
        // accepted.
        AppDriver.current().findViewById(R.id.submenu_btn1).performClick();
        scan(DAY + "-0003");
        assertTrue(AppDriver.until(() -> list.getCount() == 1, 5000));
        assertEquals("S002 홍대점 반팔티셔츠 4 N", row(list, 0));
    }
}
