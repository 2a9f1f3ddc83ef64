/*
 * Drives the test menu's forms with the device barcode scanner. Product inspection counts a
 * scanned barcode and can show it as its RFID code. The single-inspection tab turns a tag's label
 * barcode into the tag's event history. Product search first downloads master.db from the menu,
 * since no login has run, then looks products up in a popup. Searching by size, style or
 * style-colour gives 3, 1 and 2 rows for one style. The private search() helper runs one popup
 * search, closes the popup and returns its list.
 */
package com.ixmenex.common.form;

import static com.ixmenex.AppDriver.text;
import static com.ixmenex.common.form.TestMenu.shown;
import static com.ixmenex.common.form.TestMenu.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.views.UsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The test menu's product inspection and product search, with the device's barcode scanner. */
@RunWith(RobolectricTestRunner.class)
public class TestMenuFormsTest {

    /**
     * The scanned product barcode counts as one item. Switching the display to RFID lists its tag
     * code instead.
     */
    @Test
    public void productInspectionListsTheRfidCodeOfAScannedBarcodeAndATagsHistory() {
        MenuActivity menu = TestMenu.open();
        TestMenu.connectBarcodeScanner(menu);
        menu.findViewById(R.id.mainFrag_quick_tv_2).performClick(); // 상품 검품
        assertTrue(until(() -> menu.findViewById(R.id.totalCnt) != null));

        AppDriver.scan("8809000000011");
        assertTrue(until(() -> text(menu, R.id.totalCnt).equals("1")));
        menu.findViewById(R.id.rb_display_rfid).performClick();
        assertTrue(until(() -> shown(menu.findViewById(R.id.us_listView)).contains("|303400012001|")));

        TestMenu.tab(menu, 1); // 단건 검품: the tag's label barcode
        AppDriver.scan("303400012001257BF400B7800004CB2F");
        View single = (View) menu.findViewById(R.id.et_message).getParent();
        // Both history events of the tag are shown, store receipt and issue. The message field
        // holds the product's style-colour-size with the store-receipt event.
        assertTrue(until(() -> shown(single).contains("|매장입고|20240306|R240306-02|강남점|")));
        assertEquals("NC1TS01-BK-095 매장 입고", ((UsEditText) menu.findViewById(R.id.et_message)).getText());
        assertTrue(shown(single).contains("|발행|20240301|E240301-01|본사 물류센터|"));
    }

    @Test
    public void productSearchFindsProductsInMasterDbByCodeStyleAndStyleColour() {
        MenuActivity menu = TestMenu.open();
        menu.findViewById(R.id.mainFrag_quick_tv_1).performClick(); // 다운로드: no login before, so no master.db yet
        assertTrue(until(() -> menu.findViewById(R.id.tvDownloadBtn) != null));
        menu.findViewById(R.id.tvDownloadBtn).performClick();
        // Waits for the completion toast, because the search below needs master.db's products.
        assertTrue(until(() -> "다운로드가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast())));
        menu.findViewById(R.id.ivTopHome).performClick();
        assertTrue(until(() -> menu.findViewById(R.id.mainFrag_quick_tv_3) != null));
        menu.findViewById(R.id.mainFrag_quick_tv_3).performClick(); // 상품 찾기
        assertTrue(until(() -> menu.findViewById(R.id.rg_type_search) != null));

        // Size mode gives one row per style-colour-size; for NC1TS01 that is three. Style mode
        // collapses them to one, and colour mode to the two colours.
        ListView found = search(menu, R.id.rb_search_size, "NC1TS01");
        assertEquals(3, found.getChildCount());
        assertTrue(shown(found).startsWith("NC1TS01-BK-095|베이직 반팔티|NC1TS01-BK-100|베이직 반팔티|NC1TS01-WH-095|"));
        assertEquals(1, search(menu, R.id.rb_search_style, "NC1TS01").getChildCount());
        assertEquals(2, search(menu, R.id.rb_search_color, "NC1TS01").getChildCount());
    }

    /** Types the search in the given mode and runs it in the product popup; returns the popup's rows. */
    private static ListView search(MenuActivity menu, int mode, String text) {
        // Picks the search mode before typing, so the search runs in that mode.
        menu.findViewById(mode).performClick();
        UsEditText et = menu.findViewById(R.id.et_search);
        et.setText(text);
        et.performButtonClick();
        assertTrue(until(() -> AppDriver.dialog() != null));
        AlertDialog popup = AppDriver.dialog();
        // The popup's own search field is the first child of the first child of its custom
        // content. Pressing its button runs the search inside the popup.
        ViewGroup content = popup.findViewById(android.R.id.custom);
        ((UsEditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).performButtonClick();
        ListView rows = AppDriver.find(content, ListView.class);
        // The popup's rows appear asynchronously, so the helper waits for at least one.
        assertTrue(until(() -> rows.getChildCount() > 0));
        // The rows keep their children after dismissal, since the callers count them afterwards.
        popup.dismiss();
        until(() -> true); // its dismissal (which stops it listening to the scanner) runs
        return rows;
    }
}
