/*
 * Checks the query layer against real SQLite files under Robolectric: master.db is downloaded
 * through the app's own helper, and stock bills are written into data.db. The master queries must
 * quote every value. Bills must pick up the session's company and department columns and read pack
 * quantities from master.db. Transfer flags, totals and deletes are checked per work day. A query
 * on a table that no open database holds must throw NoSuchTableException. Tests that read master
 * data call download() first; the @Before method has already set the session values.
 */
package com.ixmenex.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.StandIns;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The query layer as UsApp wires it: master.db from the server stand-in (through the app's helper), data.db as
 * the app creates it, the session values as login sets them.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticQueryTest {
    /**
     * The work day that most bills are saved and queried under. A second day is used to show that
     * queries and deletes stay within one day.
     */
    static final String DAY = "20240105";

    @Before
    public void session() {
        StandIns.server();
        Setting.CD_COMPANY = "NCAT";
        Setting.CD_DEPART = "WMS";
    }

    /**
     * Fetches master.db from the common master-db address through the helper registered under that
     * file name. The master queries below need this, and the NoSuchTableException test depends on
     * it not having run.
     */
    static void download() throws Exception {
        ProjectManager.dbHelper().findDbByDbName("master.db").downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
    }

    /**
     * Saves one bill: a master row with YN_TRANS false, so it starts untransferred, then one
     * detail row per four values in lines (style, colour, size, quantity). The assert requires
     * that the detail execute() reports one insert per group; for example, eight values give 2.
     */
    static void saveBill(String day, String bill, String remark, Object... lines) {
        StaticQueryService.WMS_REGIST_STOCK.insertMaster(p -> p.newRow().add("DT_WORK", day).add("CD_BILL", bill)
                .add("YN_TRANS", false).add("DS_REMARK", remark).insert()).execute();
        assertEquals(lines.length / 4, StaticQueryService.WMS_REGIST_STOCK.insertDetail(p -> {
            for (int i = 0; i < lines.length; i += 4)
                p.newRow().add("DT_WORK", day).add("CD_BILL", bill).add("CD_STYLE", lines[i]).add("CD_COLOR", lines[i + 1])
                        .add("CD_SIZE", lines[i + 2]).add("QT_REAL", lines[i + 3]).insert();
        }).execute());
    }

    /**
     * Joins one column of every row with commas, with no separator before the first value. An
     * empty array gives "", and rows holding 5 and 1 give "5,1".
     */
    static String column(JsonArray rows, String col) {
        StringBuilder sb = new StringBuilder();
        rows.forEach(r -> sb.append(sb.length() == 0 ? "" : ",").append(r.getAsJsonObject().get(col).getAsString()));
        return sb.toString();
    }

    /**
     * A value built to widen the WHERE clause returns null, not a row, so getProduct matches it as
     * a literal.
     */
    @Test
    public void masterQueriesQuoteTheirValues() throws Exception {
        download();
        JsonObject cap = StaticQueryService.CMN.getProduct("8809000000066").execute();
        assertEquals("NC1CP04", cap.get("CD_STYLE").getAsString());
        assertEquals("5", cap.get("QT_PACK").getAsString());
        assertNull(StaticQueryService.CMN.getProduct("x' OR '1'='1").execute());
        assertEquals("2,3,4", column(StaticQueryService.CMN.getListCodeMst().execute(), "CD_CODE"));
        assertEquals("NC1DP03", column(StaticQueryService.CMN.searchBarcode("DP").execute(), "CD_STYLE").split(",")[0]);
        // IN (:KEY): each item quoted, an empty list matches nothing
        assertEquals("NC1CP04,NC1TS01", column(DefStaticQueryService.CMN.getYNRFID(Arrays.asList("NC1TS01", "NC1CP04", "O'X")).execute(), "CD_STYLE"));
        // An empty key list yields zero rows rather than a syntax error.
        assertEquals(0, DefStaticQueryService.CMN.getYNRFID(new ArrayList<>()).execute().size());
    }

    /**
     * Two bills share number 000001 on different days, and the first remark contains a quote.
     * Later steps check that the day scopes each query, update and delete.
     */
    @Test
    public void stockBillGoesToDataDbWithSessionColumnsAndReadsMasterThroughTheAttach() throws Exception {
        download();
        saveBill(DAY, "000001", "it's", "NC1CP04", "BK", "FRE", 10, "NC1TS01", "BK", "095", 2);
        saveBill("20240106", "000001", "", "NC1TS01", "BK", "095", 1);
        UsSQLiteHelper data = ProjectManager.dbHelper().findDbByDbName("data.db");
        // ORDER BY ROWID makes the first row the first detail inserted (NC1CP04, quantity 10).
        // CD_COMPANY and CD_DEPART were never added by saveBill, so they must come from the
        // session.
        try (Cursor c = data.getReadableDatabase().rawQuery("SELECT CD_COMPANY, CD_DEPART, QT_REAL FROM WMS_REGIST_STOCK_DET ORDER BY ROWID", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("NCAT", c.getString(0));
            assertEquals("WMS", c.getString(1));
            assertEquals(10, c.getInt(2));
        }
        assertEquals("it's", StaticQueryService.WMS_REGIST_STOCK.getRemark(DAY, "000001").execute().get("DS_REMARK").getAsString());
        JsonArray detail = StaticQueryService.WMS_REGIST_STOCK.getListDetail(DAY, "000001").execute();
        // QT_PACK is not in the saved rows, so it comes from master.db's products: 5 for NC1CP04
        // and 1 for NC1TS01, in detail order.
        assertEquals("5,1", column(detail, "QT_PACK"));
        // QT_TOTAL is 10 + 2 = 12 for DAY's untransferred bill. The second day's quantity of 1
        // falls outside the DAY-to-DAY range.
        assertEquals("12", column(StaticQueryService.WMS_TRANS.getListMST(DAY, DAY, "N", "").execute(), "QT_TOTAL"));
        assertFalse(StaticQueryService.WMS_REGIST_STOCK.transCheck(DAY, "000001").execute());
        // Marks DAY's bill transferred. transCheck then turns true, and the "N" list is empty,
        // whether the last filter is "" or null.
        StaticQueryService.WMS_TRANS.updateTrans("Y", "20240107", DAY, "000001").execute();
        assertTrue(StaticQueryService.WMS_REGIST_STOCK.transCheck(DAY, "000001").execute());
        assertEquals(0, StaticQueryService.WMS_TRANS.getListMST(DAY, DAY, "N", null).execute().size());

        // Deletes only DAY's bill, both its details and its master row. The same bill number on
        // the second day is still listed.
        StaticQueryService.WMS_REGIST_STOCK.delete(DAY, "000001").execute();
        assertEquals(0, StaticQueryService.WMS_REGIST_STOCK.getListDetail(DAY, "000001").execute().size());
        assertEquals(0, StaticQueryService.WMS_REGIST_STOCK.getListBill(DAY).execute().size());
        assertEquals("000001", column(StaticQueryService.WMS_REGIST_STOCK.getListBill("20240106").execute(), "CD_BILL"));
    }

    /**
     * Expects NoSuchTableException both for a master.db table before any download and for a table
     * no database defines. fail() makes the test fail if either call returns normally.
     */
    @Test
    public void aTableNoDbHoldsIsNoSuchTable() {
        // master.db not downloaded yet
        try {
            StaticQueryService.CMN.getProduct("8809000000066").execute();
            fail();
        } catch (NoSuchTableException expected) {
        }
        try {
            DefStaticQueryService.SHOP_RT_DELIVERY.delete("000001").execute();
            fail();
        } catch (NoSuchTableException expected) {
        }
    }
}
