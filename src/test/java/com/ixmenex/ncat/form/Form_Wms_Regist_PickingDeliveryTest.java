/*
 * Walks the delivery-picking form's pages (categories, shops and registration) from the menu tile
 * against the seed's orders. open logs in with the scanner and printer already chosen, picks the
 * order type and the delivery type, and searches. shops checks one category and moves to the shop
 * page, and regist taps a shop and moves to registration. Each waits until its list is filled and
 * UsAsync is idle. open sets mForm, which every press and page lookup goes through, so each test
 * starts with open. The tests then check scans and quantity edits against the order, stock and
 * type limits, and verify saves, labels and cancels on the server and the printer.
 */
package com.ixmenex.ncat.form;

import static com.ixmenex.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.ncat.app.menu.Sub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Delivery picking from the menu tile. A PDA-sized screen: on Robolectric's small default one the
 * register list is shorter than a row, and its smooth scroll to a scanned row never settles. */
@RunWith(RobolectricTestRunner.class)
public class Form_Wms_Regist_PickingDeliveryTest {
    /**
     * Set by open; press and every getCurrentPage cast read it.
     */
    private Form_Wms_Regist_PickingDelivery mForm;

    @Test
    public void picksAnOrderByScanAndEditSavesWithItsLabelAndCancels() {
        Form_Wms_Regist_PickingDelivery_Categories cat = open("2", "A");
        // Order type 2 with delivery A gives three order types, three delivery types and four
        // categories.
        assertEquals(3, cat.mSpnTpType.size());
        assertEquals(3, cat.mSpnCdDeli.size());
        assertEquals(4, cat.mListView.getCount());
        Form_Wms_Regist_PickingDelivery_Shop shop = shops(cat);
        // states gives each shop row's code, order bill and SUCCESS.
        assertEquals("[S001 DF0001 N, S002 DF0002 N]", states(shop));
        Form_Wms_Regist_PickingDelivery_Regist reg = regist(shop, 0);
        assertEquals(2, reg.mListView.getCount());
        scan("8809000000011");
        scan("8809000000011");
        // Each scan adds one, so two scans of the same barcode give 2 for BK-095.
        assertEquals(2, qty(reg, "NC1TS01BK095"));
        // The long-press edit sets BK-100 to 3 directly rather than adding to it.
        edit(reg, "NC1TS01BK100", "3");
        assertEquals(3, qty(reg, "NC1TS01BK100"));

        // Clicks same-delivery, which this page accepts because only one category is chosen.
        reg.mCbSameDeli.performClick();
        press(R.id.submenu_btn1);
        // Registered 2 + 3 = 5 differs from the ordered quantity, so the save asks first; the next
        // dialog offers the label.
        assertEquals("등록수량이 지시수량과 다릅니다. 저장하시겠습니까?", ok());
        assertEquals("저장되었습니다. 피킹 라벨을 출력하시겠습니까?", ok());
        ok(); // the printer setting, as stored
        String pick = AppDriver.http("WmsPicking/SearchPick/" + today() + "/" + today() + "/N/S001/N");
        // Pulls CD_DELIVERYPICKBILL out of the JSON with a dotall regex; the greedy leading .*
        // makes it take the last occurrence.
        String bill = pick.replaceAll("(?s).*\"CD_DELIVERYPICKBILL\":\"([^\"]+)\".*", "$1");
        assertTrue(pick, pick.contains("\"QTY\":5"));
        assertTrue(AppDriver.until(() -> last().contains(bill), 10_000));
        assertTrue(last(), last().contains("강남점") && last().contains("Qty:  5") && last().contains("반팔티셔츠"));
        // The shop row turns Y once the save is done.
        assertTrue(AppDriver.until(() -> states(shop).startsWith("[S001 DF0001 Y"), 10_000));

        press(R.id.submenu_btn2);
        ok();
        // submenu_btn2 cancels after a confirmation, the message naming the bill; the row goes
        // back to N and the server no longer finds the pick.
        assertEquals("피킹 등록을 취소했습니다: " + bill, ok());
        assertTrue(states(shop).startsWith("[S001 DF0001 N"));
        assertEquals("[]", AppDriver.http("WmsPicking/SearchPick/" + today() + "/" + today() + "/N/S001/" + bill));
    }

    @Test
    public void scanAndEditKeepToTheOrderAndAskBeyondTheStock() {
        Form_Wms_Regist_PickingDelivery_Regist reg = regist(shops(open("2", "A")), 0);
        reg.mEtBarcode.setText("NC1TS01");
        reg.mEtBarcode.performButtonClick(); // the search by style, its BK-100 barcode picked
        View search = dialog().getWindow().getDecorView();
        // Pressing the search field's button runs the style search, which finds three barcodes;
        // row 1 is tapped and confirmed.
        AppDriver.find(search, UsEditText.class).performButtonClick();
        UsListView found = AppDriver.find(search, UsListView.class);
        assertTrue(AppDriver.until(() -> found.getCount() == 3, 10_000));
        tap(found, 1);
        ok();
        // Choosing from the search registers one unit.
        assertEquals(1, qty(reg, "NC1TS01BK100"));
        for (int i = 0; i < 2; i++) scan("8809000000028");
        scan("8809000000028");
        // Starting from 1, two scans make 3; the next one goes past the stock and asks, and
        // confirming gives 4.
        assertEquals("재고수량을 초과했습니다. 계속하시겠습니까?", ok());
        assertEquals(4, qty(reg, "NC1TS01BK100"));
        scan("8809000000028");
        scan("8809000000028");
        // The order allows 5: one more scan reaches 5 silently, and the next is refused with the
        // count left at 5.
        assertEquals("지시수량을 초과했습니다.", ok());
        assertEquals(5, qty(reg, "NC1TS01BK100"));
        edit(reg, "NC1TS01BK095", "4");
        assertEquals("지시수량을 초과했습니다.", ok());
        // An edit to 4 goes past the order and is refused, leaving BK-095 at 0.
        assertEquals(0, qty(reg, "NC1TS01BK095"));
        edit(reg, "NC1TS01BK100", ""); // nothing typed: the quantity stays
        assertEquals(5, qty(reg, "NC1TS01BK100"));
        // A negative quantity gets past the edit; the save is where it is refused.
        edit(reg, "NC1TS01BK095", "-1");
        press(R.id.submenu_btn1);
        ok();
        assertTrue(ok().startsWith("출고 지시 수량(")); // the server refuses: the page stays, with what was entered
        assertEquals(reg, mForm.getCurrentPage());
        scan("8809000000042"); // on the order, but not of this category
        // The list still holds only this category's two products.
        assertEquals(2, reg.mListView.getCount());
    }

    @Test
    public void theServerRefusesProductsOfAnotherDeliveryType() {
        Form_Wms_Regist_PickingDelivery_Regist reg = regist(shops(open("2", "B")), 0);
        scan("8809000000011");
        // Delivery type B's order lacks this product, so a scan and an edit are refused with the
        // same message and nothing is registered; saving then finds no quantity.
        assertEquals("긴급출고 출고 지시에 없는 상품입니다: NC1TS01-BK-095", ok());
        edit(reg, "NC1TS01BK095", "1");
        assertEquals("긴급출고 출고 지시에 없는 상품입니다: NC1TS01-BK-095", ok());
        assertEquals(0, qty(reg, "NC1TS01BK095"));
        press(R.id.submenu_btn1);
        assertEquals("등록된 수량이 없습니다.", ok());
    }

    @Test
    public void aPromotionOrderGoesOutAsPromotionDelivery() {
        Form_Wms_Regist_PickingDelivery_Categories cat = open("4", null);
        // Order type 4 fixes the delivery type to H and disables its spinner, which is why open
        // gets null and skips choosing it.
        assertEquals("H", cat.mSpnCdDeli.getSelectedCDS().getCode());
        assertTrue(!cat.mSpnCdDeli.isEnabled());
        press(R.id.submenu_btn2);
        // As in the all-categories test, submenu_btn2 then submenu_btn4 reach the shop page, which
        // here shows only S003.
        press(R.id.submenu_btn4);
        Form_Wms_Regist_PickingDelivery_Shop shop = (Form_Wms_Regist_PickingDelivery_Shop) mForm.getCurrentPage();
        assertTrue(AppDriver.until(() -> states(shop).equals("[S003 DF0003 N]"), 10_000));
        Form_Wms_Regist_PickingDelivery_Regist reg = regist(shop, 0);
        scan("8809000000066");
        assertEquals(5, qty(reg, "NC1CP04BKFRE"));
    }

    @Test
    public void allCategoriesPackAtOnceAndAPackedPickCannotBeCancelled() {
        Form_Wms_Regist_PickingDelivery_Categories cat = open("2", "A");
        // submenu_btn2 then submenu_btn4 go straight to the shop page, which shows five rows.
        press(R.id.submenu_btn2);
        press(R.id.submenu_btn4);
        Form_Wms_Regist_PickingDelivery_Shop shop = (Form_Wms_Regist_PickingDelivery_Shop) mForm.getCurrentPage();
        assertTrue(AppDriver.until(() -> shop.mListView.getCount() == 5, 10_000));
        Form_Wms_Regist_PickingDelivery_Regist reg = regist(shop, 2);
        reg.mCbSameDeli.performClick();
        // With every category chosen, the click on same-delivery is refused and the box stays
        // checked.
        assertEquals("전체 분류를 선택한 경우 동일 출고는 해제할 수 없습니다.", ok());
        assertTrue(reg.mCbSameDeli.isChecked());
        scan("8809000000066");
        assertEquals(5, qty(reg, "NC1CP04BKFRE"));
        // Counts labels so the wait below sees the one this save prints.
        int printed = StandIns.printedLabels().size();
        press(R.id.submenu_btn1);
        ok();
        ok();
        assertTrue(AppDriver.until(() -> StandIns.printedLabels().size() > printed, 10_000));
        // The label names the shop, the hat category and a PK number with today's date.
        assertTrue(last(), last().contains("강남점") && last().contains("모자") && last().contains("PK" + today()));
        assertTrue(AppDriver.until(() -> states(shop).contains("S001 DF0001 Y"), 10_000));
        tap(shop.mListView, 2);
        press(R.id.submenu_btn1);
        // Row 2 is already packed, so registering on it again is refused, cancelling it is refused
        // too, and its SUCCESS stays Y.
        assertEquals("이미 처리된 전표가 있어 저장할 수 없습니다.", ok());
        press(R.id.submenu_btn2);
        ok();
        assertTrue(ok().startsWith("패킹 완료된 피킹은 취소할 수 없습니다"));
        assertEquals("Y", shop.mListView.row(2).cell(Header.SUCCESS).getText());
    }

    @Test
    public void aTypeLeftUnchosenIsAskedForAtTheSearch() {
        Form_Wms_Regist_PickingDelivery_Categories cat = open("2", "A");
        // Clicks each clickable text view inside the type spinner, which opens its selection
        // popup.
        for (TextView v : AppDriver.views(cat.mSpnTpType, TextView.class)) if (v.hasOnClickListeners()) v.performClick();
        // a search that finds no type, then 확인
        View popup = dialog().getWindow().getDecorView();
        UsEditText search = AppDriver.find(popup, UsEditText.class);
        search.setText("없는 유형");
        search.performButtonClick();
        // The unmatched search leaves the list empty, so OK chooses no type and the search then
        // shows the input-type toast.
        assertEquals(0, AppDriver.find(popup, UsListView.class).getCount());
        ok();
        press(R.id.submenu_btn1);
        assertEquals(cat.getString(R.string.msg_input_tp_type), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in, opens the picking tile, chooses the order type and the delivery type (unless null), and searches. */
    private Form_Wms_Regist_PickingDelivery_Categories open(String tpFix, String delivery) {
        StandIns.server();
        AppDriver.newProcessWithScannerAndPrinterChosen();
        MenuActivity menu = (MenuActivity) AppDriver.login("PDA01", "1234");
        menu.getWindow().getDecorView().findViewWithTag(Sub.WMS_PICKING_DELIVERY).performClick();
        AppDriver.settle(300);
        // The form is the fragment in R.id.content, and its first page is the categories page.
        mForm = (Form_Wms_Regist_PickingDelivery) menu.getFragmentManager().findFragmentById(R.id.content);
        Form_Wms_Regist_PickingDelivery_Categories cat = (Form_Wms_Regist_PickingDelivery_Categories) mForm.getCurrentPage();
        choose(cat.mSpnTpType, tpFix);
        if (delivery != null) choose(cat.mSpnCdDeli, delivery);
        press(R.id.submenu_btn1);
        // Waits up to 10 s for the search to fill the categories list.
        assertTrue(AppDriver.until(() -> cat.mListView.getCount() > 0, 10_000));
        return cat;
    }

    /** Checks category 101 only (a tap toggles the row it newly selects; the first row starts selected) and applies. */
    private Form_Wms_Regist_PickingDelivery_Shop shops(Form_Wms_Regist_PickingDelivery_Categories cat) {
        tap(cat.mListView, 1);
        tap(cat.mListView, 0);
        tap(cat.mListView, 1);
        press(R.id.submenu_btn4);
        Form_Wms_Regist_PickingDelivery_Shop shop = (Form_Wms_Regist_PickingDelivery_Shop) mForm.getCurrentPage();
        // Waits for shop rows and for UsAsync to go idle, so the returned page is loaded.
        assertTrue(AppDriver.until(() -> shop.mListView.getCount() > 0 && !UsAsync.isRunning(), 10_000));
        return shop;
    }

    private Form_Wms_Regist_PickingDelivery_Regist regist(Form_Wms_Regist_PickingDelivery_Shop shop, int row) {
        // Selects the shop row; submenu_btn1 then opens its registration page.
        tap(shop.mListView, row);
        press(R.id.submenu_btn1);
        Form_Wms_Regist_PickingDelivery_Regist reg = (Form_Wms_Regist_PickingDelivery_Regist) mForm.getCurrentPage();
        assertTrue(AppDriver.until(() -> reg.mListView.getCount() > 0 && !UsAsync.isRunning(), 10_000));
        return reg;
    }

    /** The device's scanner reads the barcode; waits for the form's lookup. */
    private static void scan(String barcode) {
        AppDriver.scan(barcode);
        AppDriver.until(() -> !UsAsync.isRunning(), 10_000);
        // After the lookup finishes, settles 100 ms so the list shows the new quantity.
        AppDriver.settle(100);
    }

    /** Long press on the product's row, types the quantity and confirms. */
    private static void edit(Form_Wms_Regist_PickingDelivery_Regist reg, String product, String qty) {
        ListView list = AppDriver.find(reg.mListView, ListView.class);
        // Calls the long-click listener directly with a null view and id 0, passing the product
        // row's index in rows() as the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, reg.mListView.rows().indexOf(reg.mListView.row(product)), 0);
        AlertDialog d = dialog();
        List<UsEditText> fields = AppDriver.views(d.getWindow().getDecorView(), UsEditText.class);
        // The quantity is the last UsEditText in the edit dialog; an empty text leaves the
        // quantity unchanged, as one test checks.
        fields.get(fields.size() - 1).setText(qty);
        AppDriver.press(d, R.string.common_modify);
        AppDriver.until(() -> !UsAsync.isRunning(), 10_000);
        AppDriver.settle(100);
    }

    private static int qty(Form_Wms_Regist_PickingDelivery_Regist reg, String product) {
        // Reads QT_DELIVERY as an int from the row keyed by the product code, such as
        // NC1TS01BK095.
        return reg.mListView.row(product).cell(Header.QT_DELIVERY).getAsInt();
    }

    private static String states(Form_Wms_Regist_PickingDelivery_Shop shop) {
        StringBuilder s = new StringBuilder();
        // Joins each row's shop code, order bill and SUCCESS, separated by commas inside brackets,
        // such as "[S001 DF0001 N, S002 DF0002 N]"; no rows gives "[]".
        for (Row r : shop.mListView.rows())
            s.append(s.length() == 0 ? "" : ", ").append(r.cell(Header.CD_SHOP).getText()).append(' ')
                    .append(r.cell(Header.CD_ORDERBILL).getText()).append(' ').append(r.cell(Header.SUCCESS).getText());
        return "[" + s + "]";
    }

    /** Opens the spinner's list as a touch does, taps the entry with that code and confirms. */
    private static void choose(UsSpinner spinner, String code) {
        spinner.performTouchEvent();
        UsListView list = AppDriver.find(dialog().getWindow().getDecorView(), UsListView.class);
        // Taps every row whose CDS code matches, then confirms; the assert checks that the spinner
        // took the code.
        for (int i = 0; i < list.getCount(); i++) if (((CDS) list.row(i).getTag()).getCode().equals(code)) tap(list, i);
        ok();
        assertEquals(code, spinner.getSelectedCDS().getCode());
    }

    private void press(int button) {
        // Clicks one of the form's bottom buttons, then settles 100 ms.
        mForm.findBottomBtn(button).performClick();
        AppDriver.settle(100);
    }

    /** The app's dialogs put 확인 on the left (negative) button; returns the message it confirmed. */
    private static String ok() {
        AlertDialog d = dialog();
        // String.valueOf turns a null message into "null", so a text comparison fails instead of
        // throwing.
        String msg = String.valueOf(shadowOf(d).getMessage());
        AppDriver.press(d, R.string.common_ok);
        // After OK, waits for any work the button started, so the next dialog or state is ready.
        AppDriver.until(() -> !UsAsync.isRunning(), 10_000);
        AppDriver.settle(100);
        return msg;
    }

    /** The alert dialog on top, once the app's background work is done. */
    private static AlertDialog dialog() {
        // Fails with "no dialog" unless a dialog shows while UsAsync is idle within 10 s.
        assertTrue("no dialog", AppDriver.until(() -> !UsAsync.isRunning() && AppDriver.dialog() != null, 10_000));
        return AppDriver.dialog();
    }

    private static String last() {
        List<String> labels = StandIns.printedLabels();
        // Gives an empty string when nothing was printed, so contains checks fail instead of
        // throwing.
        return labels.isEmpty() ? "" : labels.get(labels.size() - 1);
    }

    private static String today() {
        // Today as yyyyMMdd in the default time zone, as used in the search path and the PK
        // numbers.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
