/*
 * Drives the app under Robolectric from login to check stock registration and stock bill upload
 * end to end. Each test works only through the screens: it opens a sub-menu, scans barcodes,
 * presses buttons and answers dialogs. It then compares what the list shows, what data.db holds in
 * WMS_REGIST_STOCK_MST and WMS_REGIST_STOCK_DET, and what the server lists for the day. The app's
 * work finishes asynchronously, so every step waits through until(), which fails the test after
 * ten seconds. The activity field is set by the @Before login and is used by all the view helpers.
 */
package com.ixmenex.ncat.form;

import static com.ixmenex.AppDriver.message;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.ncat.app.menu.Sub;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

/** Stock registration into data.db and upload of stock bills, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StockTest {
    /**
     * Computed once when the class loads, in the same eight-digit year-month-day form as DT_WORK
     * and DT_TRANS, so rows saved today can be compared as plain text.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    private Activity a;

    /**
     * Runs before each test: the server is set up, then a new app process is started with the
     * scanner chosen, then user PDA01 logs in; the returned activity is what every helper
     * searches.
     */
    @Before
    public void login() {
        StandIns.server();
        AppDriver.newProcessWithScannerChosen();
        a = AppDriver.login("PDA01", "1234");
    }

    @Test
    public void newBillTakesTheNextNumberAddsPacksAndIsKeptInDataDb() {
        open(Sub.WMS_REGIST_STOCK);
        // With an empty data.db, the first bill of the day is offered as number 000001.
        assertEquals("000001", bills().getSelectedCDS().getCode());
        // Scanning the same pack twice adds to one row rather than making two, so 5 + 5 gives the
        // quantity 10 asserted below.
        scan("8809000000066");          // a pack of 5
        scan("8809000000066");
        scan("8809000000011");          // a pack of 1
        // Each row becomes its chosen cells joined with "|", in list order.
        assertEquals(asList("NC1CP04-BK-FRE|10", "NC1TS01-BK-095|1"), rows(Header.CD_PROD, Header.QT_REAL));
        ((UsEditText) a.findViewById(R.id.et_remark)).setText("1층 입고");
        save();
        // YN_TRANS is N because the bill is saved but not yet uploaded.
        assertEquals(asList(TODAY + "|000001|1층 입고|N"), db("SELECT DT_WORK, CD_BILL, DS_REMARK, YN_TRANS FROM WMS_REGIST_STOCK_MST"));
        assertEquals(asList("NC1CP04|BK|FRE|10", "NC1TS01|BK|095|1"), db("SELECT CD_STYLE, CD_COLOR, CD_SIZE, QT_REAL FROM WMS_REGIST_STOCK_DET ORDER BY 1, 2, 3"));

        // The form is left with submenu_btn3 and opened again; the new number 000002 shows that
        // saving bill 000001 moved the numbering on.
        click(R.id.submenu_btn3);
        open(Sub.WMS_REGIST_STOCK);
        assertEquals("000002", bills().getSelectedCDS().getCode());
        // Selecting the first entry reloads the saved bill, and its rows arrive asynchronously,
        // hence the wait.
        bills().set(0);
        until(() -> rows(Header.CD_PROD).size() == 2);
        assertEquals(asList("NC1CP04-BK-FRE|10", "NC1TS01-BK-095|1"), rows(Header.CD_PROD, Header.QT_REAL));
        assertEquals("1층 입고", ((UsEditText) a.findViewById(R.id.et_remark)).getText());
    }

    /**
     * Native graphics mode is needed so that drawnCell renders real pixels and the row colour can
     * be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadSendsUnsentBillsThatListWithServerNumbersAndDeleteOnTheServer() throws Exception {
        saveBill(null, "8809000000066");
        open(Sub.WMS_TRANS);
        ((UsDateView) a.findViewById(R.id.dt_work)).setDate(TODAY);
        search(1);
        // One scan of the pack of 5 gives the bill's quantity 5.
        assertEquals(asList(TODAY + "|000001|5|N"), rows(Header.DT, Header.CD_BILL, Header.QT, Header.YN_TRANS));
        // The success colour marks uploaded rows, so it must be absent before the upload and
        // present after it.
        int green = a.getColor(R.color.listview_row_success_color);
        assertNotEquals(green, drawnCell("000001"));
        checkAll();
        click(R.id.submenu_btn3);
        ok(R.string.msg_confirm_trans);
        dialog(R.string.msg_trans_success);
        assertEquals(asList("000001|Y"), rows(Header.CD_BILL, Header.YN_TRANS));
        assertEquals(green, drawnCell("000001"));
        // The upload sets YN_TRANS to Y and stamps DT_TRANS with the upload day.
        assertEquals(asList("000001|Y|" + TODAY), db("SELECT CD_BILL, YN_TRANS, DT_TRANS FROM WMS_REGIST_STOCK_MST"));
        List<String> sent = server(TODAY);
        assertEquals(1, sent.size());
        // The server numbers the bill as "ST", the day and four digits, and keeps its quantity 5
        // and TP_BILL N.
        assertTrue(sent.get(0), sent.get(0).matches(TODAY + "\\|000001\\|ST" + TODAY + "\\d{4}\\|5\\|N"));

        // With rb_trans_y the list shows the server's rows, and it must match them field for
        // field, with DS_BILL in the CD_WORKBILL column and TP_BILL in YN_CLOSE.
        click(R.id.rb_trans_y);
        search(1);
        assertEquals(sent, rows(Header.DT, Header.CD_BILL, Header.CD_WORKBILL, Header.QT, Header.YN_CLOSE));
        checkAll();
        click(R.id.submenu_btn1);
        ok(R.string.msg_confim_delete);
        toast(R.string.msg_deleted);
        // Deleting on the server leaves the bill in data.db and only turns YN_TRANS back to N, so
        // it can be uploaded again.
        assertEquals(Collections.emptyList(), server(TODAY));
        assertEquals(asList("000001|N"), db("SELECT CD_BILL, YN_TRANS FROM WMS_REGIST_STOCK_MST"));

        // With rb_trans_n, deleting removes the local bill: both its master and detail rows go.
        click(R.id.rb_trans_n);
        search(1);
        checkAll();
        click(R.id.submenu_btn1);
        ok(R.string.msg_confim_delete);
        toast(R.string.msg_deleted);
        assertEquals(Collections.emptyList(), db("SELECT CD_BILL FROM WMS_REGIST_STOCK_MST UNION ALL SELECT CD_BILL FROM WMS_REGIST_STOCK_DET"));
    }

    // ---------------------------------------------------------------- rules

    /** Nothing unknown or empty is saved, and a saved bill is shown read-only. */
    @Test
    public void onlyANewBillWithProductsIsSaved() {
        open(Sub.WMS_REGIST_STOCK);
        // Saving before any scan is refused with a message.
        click(R.id.submenu_btn2);
        toast(R.string.msg_not_exist_save_data);
        // A barcode the app does not know adds no row.
        scan("0000000000000");
        toast(R.string.msg_not_exist_barcode);
        assertEquals(Collections.emptyList(), rows(Header.CD_PROD));
        scan("8809000000011");
        save();
        // After the bill is reloaded, another scan and a save are refused, and the detail quantity
        // stays at 1.
        bills().set(0);
        until(() -> rows(Header.CD_PROD).size() == 1);
        scan("8809000000011");
        click(R.id.submenu_btn2);
        toast(R.string.msg_already_save);
        assertEquals(asList("000001|1"), db("SELECT CD_BILL, QT_REAL FROM WMS_REGIST_STOCK_DET"));
    }

    /** The bill list and the new number follow the work date. */
    @Test
    public void aNewBillIsNumberedWithinItsWorkDate() {
        // Both bills get 000001 because numbering restarts within each work date; ORDER BY 1 puts
        // yesterday first since the date strings sort in time order.
        saveBill(null, "8809000000011");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        saveBill(yesterday, "8809000000011");
        assertEquals(asList(day(yesterday) + "|000001", TODAY + "|000001"), db("SELECT DT_WORK, CD_BILL FROM WMS_REGIST_STOCK_MST ORDER BY 1"));
    }

    /** A bill the server has closed can be neither uploaded again nor deleted there; it can only be deleted here. */
    @Test
    public void aClosedBillIsOnlyDeletedLocally() throws Exception {
        // Yesterday's bill meets a bill the server lists as closed for that day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = day(yesterday);
        saveBill(yesterday, "8809000000011");
        open(Sub.WMS_TRANS);
        ((UsDateView) a.findViewById(R.id.dt_work)).setDate(day);
        search(1);
        checkAll();
        click(R.id.submenu_btn3);
        ok(R.string.msg_confirm_trans);
        // The upload is answered with a message starting with this text, and the bill stays unsent
        // (N).
        until(() -> String.valueOf(message()).startsWith("마감된 전표입니다"));
        assertEquals(asList("N"), db("SELECT YN_TRANS FROM WMS_REGIST_STOCK_MST"));

        click(R.id.rb_trans_y);
        search(1);
        assertEquals(asList(day + "|000001|Y"), rows(Header.DT, Header.CD_BILL, Header.YN_CLOSE));
        checkAll();
        click(R.id.submenu_btn1);
        ok(R.string.msg_confim_delete);
        // Deleting a closed bill on the server is refused, so the server still lists one bill.
        toast(R.string.msg_included_close);
        assertEquals(1, server(day).size());
        // submenu_btn2 deletes the closed bill from data.db only, after its own confirmation.
        click(R.id.submenu_btn2);
        ok(R.string.msg_confirm_delete_close_local_data);
        toast(R.string.msg_deleted);
        assertEquals(Collections.emptyList(), db("SELECT CD_BILL FROM WMS_REGIST_STOCK_MST UNION ALL SELECT CD_BILL FROM WMS_REGIST_STOCK_DET"));
        assertEquals(1, server(day).size());
    }

    // ---------------------------------------------------------------- a person's steps

    /** Registers a bill of one scan each on the given work date (null: today), picked on the form's calendar. */
    private void saveBill(Calendar date, String... barcodes) {
        open(Sub.WMS_REGIST_STOCK);
        if (date != null) {
            UsDateView dv = a.findViewById(R.id.dt_order);
            ((ViewGroup) ((ViewGroup) dv.getChildAt(1)).getChildAt(0)).getChildAt(2).performClick();
            AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), MaterialCalendarView.class).setSelectedDate(CalendarDay.from(date));
            ok();
            // Changing the date reloads the bill list for that day. An empty day gives one entry,
            // the new number, already selected.
            until(() -> day(date).equals(dv.getDateText()) && bills().size() == 1 && bills().getSelectedCDS() != null);
        }
        for (String b : barcodes) scan(b);
        save();
        click(R.id.submenu_btn3);
    }

    /** Saves the new bill and waits for the bill list to be read again. */
    private void save() {
        // Saving adds the next new number to the bill list; for example, one entry (000001)
        // becomes two, which is how the reload is detected.
        int n = bills().size();
        click(R.id.submenu_btn2);
        toast(R.string.msg_save_success);
        until(() -> bills().size() == n + 1);
    }

    private void open(Sub sub) {
        // Menu items are found by their Sub tag, so the wait covers the menu still being built.
        until(() -> a.getWindow().getDecorView().findViewWithTag(sub) != null);
        a.getWindow().getDecorView().findViewWithTag(sub).performClick();
        // The upload form is ready when its radio group exists; the registration form is ready
        // when its bill spinner has a selection.
        if (sub == Sub.WMS_TRANS) until(() -> a.findViewById(R.id.rbg_typeTrans) != null);
        else until(() -> bills() != null && bills().getSelectedCDS() != null);
    }

    /** The device's scanner reads the barcode; waits for the form's lookup. */
    private static void scan(String barcode) {
        AppDriver.scan(barcode);
        // The form looks the barcode up through UsAsync, so scanning waits until nothing is
        // running.
        until(() -> !UsAsync.isRunning());
    }

    private void search(int rows) {
        click(R.id.btn_search);
        // The wait needs exactly the expected number of rows, so any other count fails after the
        // timeout.
        until(() -> rows(Header.DT).size() == rows);
    }

    private void checkAll() {
        // The check cell in the list's header toggles every row.
        a.findViewById(R.id.listView).findViewWithTag(Header.CHECK).performClick();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits for the dialog with this message, then presses its OK button.
     */
    private void ok(int msg) {
        dialog(msg);
        ok();
    }

    private static void ok() {
        AppDriver.press(AppDriver.dialog(), R.string.common_ok);
    }

    private void dialog(int msg) {
        until(() -> a.getString(msg).equals(message()));
    }

    /**
     * Resetting the toast record stops a later wait from matching an earlier toast with the same
     * text.
     */
    private void toast(int msg) {
        until(() -> a.getString(msg).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * The spinner of bill numbers: the selected entry's code is the current bill number.
     */
    private UsSpinner bills() {
        return a.findViewById(R.id.spn_cdWork);
    }

    /**
     * Gives an empty list when the list has no rows.
     */
    private List<String> rows(AbstHeader... headers) {
        List<String> list = new ArrayList<>();
        for (Row r : ((UsListView) a.findViewById(R.id.listView)).rows()) {
            StringJoiner j = new StringJoiner("|");
            for (AbstHeader h : headers) j.add(r.cell(h).getText());
            list.add(j.toString());
        }
        return list;
    }

    /** The colour the list draws at the top left of the first row's cell that shows the text, as on screen. */
    private int drawnCell(String text) {
        // Waits 100 ms so the list has laid out its row views before one is drawn.
        AppDriver.settle(100);
        ViewGroup row = (ViewGroup) AppDriver.find(a.findViewById(R.id.listView), ListView.class).getChildAt(0);
        for (TextView cell : AppDriver.views(row, TextView.class))
            if (text.contentEquals(cell.getText())) {
                // The whole row is drawn into a bitmap, and the pixel one in from the cell's
                // top-left corner is read, which is the row background rather than the text.
                Bitmap b = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                row.draw(new Canvas(b));
                return b.getPixel(cell.getLeft() + 1, cell.getTop() + 1);
            }
        throw new AssertionError("no cell " + text);
    }

    private List<String> db(String sql) {
        // The database is opened read-only on each call, so it shows whatever the app has
        // committed so far. A null column becomes "null" through StringJoiner.
        String path = new File(DefCommon.getDefaultFilesDir(a), "data.db").getPath();
        List<String> list = new ArrayList<>();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY); Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringJoiner j = new StringJoiner("|");
                for (int i = 0; i < c.getColumnCount(); i++) j.add(c.getString(i));
                list.add(j.toString());
            }
        }
        return list;
    }

    /** The server's sent bills of the day (DT_BILL|CD_BILL|DS_BILL|qty|TP_BILL), asked as the app asks. */
    private static List<String> server(String day) throws Exception {
        // Asks for the range from the day to the same day, with the user and customer headers.
        HttpURLConnection c = (HttpURLConnection) new URL("http://pda.backend.example/WmsStock/lists/" + day + "/" + day).openConnection();
        c.setRequestProperty("CD_USER", "PDA01");
        c.setRequestProperty("CD_CUSTOMER", "10");
        List<String> list = new ArrayList<>();
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                StringJoiner j = new StringJoiner("|");
                // Each JSON object must have all five fields; a missing one stops the test with an
                // exception.
                for (String f : new String[]{"DT_BILL", "CD_BILL", "DS_BILL", "INFO", "TP_BILL"}) j.add(e.getAsJsonObject().get(f).getAsString());
                list.add(j.toString());
            }
        }
        return list;
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /**
     * Returns normally only if the condition becomes true within 10,000 ms; otherwise the
     * assertion fails the test.
     */
    private static void until(BooleanSupplier condition) {
        assertTrue(AppDriver.until(condition, 10_000));
    }
}
