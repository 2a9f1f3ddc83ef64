// Stand-in for the app's backend server: its data (seeded from data.json) and the work the app registers.
package com.ixmenex.stubs.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a server's data read by Gson from a JSON file, plus work state that survives reloads.
 * load() replaces data and turns "TODAY"-style order dates into yyyyMMdd; the constructor also
 * copies stock bills and picks into mStockBills and mPicks. Where those lack codes, it numbers
 * them through next(), which keeps a per-prefix counter in mSeq that no reload resets. A pick
 * already carrying CD_PACKBILL gets a fresh PK number from pack(), replacing the one read.
 * reloadIfChanged() compares the file's modification time and reloads only data. Look-ups scan
 * lists in order and return the first match, and unknown warehouse, shop and code names fall back
 * to the code itself.
 */
public class State {

    // ---- master data, as in data.json (re-read when the file changes) ----
    public static class Company { public String CD_COMPANY = "NCAT", DS_COMPANY = ""; }
    public static class Version { public int CD_VERSION = 49; public String DS_VERSION = "3.87", APK = "update.apk"; }
    public static class Warehouse { public String CD_WAREHOUSE, DS_WAREHOUSE; }
    public static class Assigned { public String CD_CUSTOMER, DS_CUSTOMER, CD_DEPART, DS_DEPART; }
    public static class User {
        public String CD_USER, DS_PASSWORD, DS_USER = "", TP_CUSTOMER = "2", DS_MACHINE;
        public boolean YN_MASTER, YN_USE = true;
        public List<Assigned> ASSIGNED_CUSTOMER_DEPARTS = new ArrayList<>();
    }
    public static class Shop { public String CD_SHOP, DS_SHOP, DS_FLOORS = "", CD_SUBSHOP = ""; }
    public static class Code { public String CD_CODETYPE, CD_CODE, DS_CODE; }
    public static class History { public String DS_HISTORY, DT_BILL, CD_BILL, DS_CUSTOMER, DM_REGISTER; }
    public static class Tag { public String CD_UID, DS_REMARK = ""; public List<History> HISTORY = new ArrayList<>(); }
    public static class Product {
        public String CD_STYLE, DS_STYLE = "", DS_DEGREE = "1", CD_COLOR, CD_SIZE, CD_SUBCLASS = "", DS_LOCATION = "", CD_TEMPCODE2 = "", CD_RFIDCODE,
                CD_BRAND = "", CD_YEAR = "", CD_SEASON = "", CD_ITEM = "";
        public int QT_PACK = 1;
        public List<String> BARCODES = new ArrayList<>();
        public Map<String, Integer> STOCK = new HashMap<>();
        public List<Tag> TAGS = new ArrayList<>();

        public int stock(String warehouse) { Integer q = STOCK.get(warehouse); return q == null ? 0 : q; }
        public boolean is(String style, String color, String size) { return CD_STYLE.equals(style) && CD_COLOR.equals(color) && CD_SIZE.equals(size); }
        public String display() { return CD_STYLE + "-" + CD_COLOR + "-" + CD_SIZE; }
    }
    public static class Line {
        public String CD_STYLE, CD_COLOR, CD_SIZE; public int QTY;
        public Line() { }
        public Line(String style, String color, String size, int qty) { CD_STYLE = style; CD_COLOR = color; CD_SIZE = size; QTY = qty; }
    }
    /** Product lines of a bill and their total quantity. */
    public static class Lines {
        public List<Line> LINES = new ArrayList<>();
        public int qty() { int n = 0; for (Line l : LINES) n += l.QTY; return n; }
    }
    /** A delivery-confirmed order of one shop (출고 확정 전표) and its delivery type (출고구분), to be picked. */
    public static class Order extends Lines { public String DT_DELIFIX, TP_FIX, CD_BILL, CD_WAREHOUSE, CD_SHOP, CD_DELIVERY = "A"; }
    /** An uploaded stock registration bill, keyed by warehouse, user, date and the device's bill code. */
    public static class StockBill extends Lines { public String CD_WAREHOUSE, CD_USER, DT_BILL, CD_BILL, DS_BILL, DS_REMARK = "", TP_BILL = "N", DT_TRANS; }
    public static class Data {
        public Company COMPANY = new Company(); public Version VERSION = new Version();
        public List<Warehouse> WAREHOUSES = new ArrayList<>(); public List<User> USERS = new ArrayList<>();
        public List<Shop> SHOPS = new ArrayList<>(); public List<Code> CODES = new ArrayList<>();
        public List<Product> PRODUCTS = new ArrayList<>(); public List<Order> ORDERS = new ArrayList<>();
        public List<StockBill> STOCK_BILLS = new ArrayList<>();
        public List<Pick> PICKS = new ArrayList<>();
    }

    // ---- work state (kept across reloads) ----
    /** A registered pick (피킹): the picked lines of one order for one or more subclasses. */
    public static class Pick extends Lines {
        public String DT_DELIVERYPICK, CD_DELIVERYPICKBILL, DT_DELIFIX, CD_DELIFIXBILL, CD_SHOP, CD_WAREHOUSE, CD_DELIVERY, TP_FIX, CD_PACKBILL;
        public List<String> SUBCLASSES = new ArrayList<>();
    }
    public static class Pack { public String DT_TRANS, CD_BILL; }

    public Data data;
    public final Map<String, Pick> mPicks = new LinkedHashMap<>();
    public final List<StockBill> mStockBills = new ArrayList<>();
    public final List<Object> mReports = new ArrayList<>();
    public final List<Object> mReaderFails = new ArrayList<>();
    private final Map<String, Integer> mSeq = new HashMap<>();
    private final File mFile;
    private long mStamp;

    public State(File file) throws IOException {
        mFile = file;
        load();
        for (StockBill b : data.STOCK_BILLS) {
            b.DT_BILL = date(b.DT_BILL);
            if (b.DS_BILL == null) b.DS_BILL = next("ST" + b.DT_BILL);
            mStockBills.add(b);
        }
        // picks waiting to be packed, numbered yyyyMMdd-NNNN; a CD_PACKBILL ("PK") = already packed (numbered too)
        for (Pick p : data.PICKS) {
            p.DT_DELIVERYPICK = date(p.DT_DELIVERYPICK);
            p.DT_DELIFIX = date(p.DT_DELIFIX);
            if (p.CD_DELIVERYPICKBILL == null) p.CD_DELIVERYPICKBILL = next(p.DT_DELIVERYPICK + "-");
            mPicks.put(p.CD_DELIVERYPICKBILL, p);
            if (p.CD_PACKBILL != null) pack(Collections.singletonList(p), p.DT_DELIVERYPICK);
        }
    }

    /** Packs the picks into one packing bill of the date, numbered PKyyyyMMddNNNN. */
    public Pack pack(List<Pick> picks, String date) {
        Pack pack = new Pack();
        pack.DT_TRANS = date;
        pack.CD_BILL = next("PK" + date);
        for (Pick p : picks) p.CD_PACKBILL = pack.CD_BILL;
        return pack;
    }

    private void load() throws IOException {
        mStamp = mFile.lastModified();
        try (Reader r = Files.newBufferedReader(mFile.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        for (Order o : data.ORDERS) o.DT_DELIFIX = date(o.DT_DELIFIX);
    }

    /** Master data edited in the file shows from the next request on (e.g. the next master.db download). */
    public void reloadIfChanged() throws IOException {
        if (mFile.lastModified() != mStamp) {
            load();
            System.out.println("[server] data reloaded from " + mFile);
        }
    }

    // ---- look-ups ----
    public User user(String id) {
        for (User u : data.USERS) if (u.CD_USER.equalsIgnoreCase(id)) return u;
        return null;
    }
    public String warehouseName(String cd) {
        for (Warehouse w : data.WAREHOUSES) if (w.CD_WAREHOUSE.equals(cd)) return w.DS_WAREHOUSE;
        return cd;
    }
    public Shop shop(String cd) {
        for (Shop s : data.SHOPS) if (s.CD_SHOP.equals(cd)) return s;
        Shop s = new Shop(); s.CD_SHOP = cd; s.DS_SHOP = cd;
        return s;
    }
    public List<Code> codes(String type) {
        List<Code> list = new ArrayList<>();
        for (Code c : data.CODES) if (c.CD_CODETYPE.equals(type)) list.add(c);
        return list;
    }
    public Code code(String type, String cd) {
        for (Code c : codes(type)) if (c.CD_CODE.equals(cd)) return c;
        return null;
    }
    public String codeName(String type, String cd) { Code c = code(type, cd); return c == null ? cd : c.DS_CODE; }
    public Product product(String style, String color, String size) {
        for (Product p : data.PRODUCTS) if (p.is(style, color, size)) return p;
        return null;
    }
    public Product product(Line l) { return product(l.CD_STYLE, l.CD_COLOR, l.CD_SIZE); }
    public Product productByBarcode(String barcode) {
        for (Product p : data.PRODUCTS) if (p.BARCODES.contains(barcode)) return p;
        return null;
    }
    /** A barcode, or style+color+size written together (the app's quantity edit sends that). */
    public Product productByCode(String code) {
        Product p = productByBarcode(code);
        if (p == null) for (Product q : data.PRODUCTS) if ((q.CD_STYLE + q.CD_COLOR + q.CD_SIZE).equals(code)) return q;
        return p;
    }
    public Order order(String date, String bill) {
        for (Order o : data.ORDERS) if (o.DT_DELIFIX.equals(date) && o.CD_BILL.equals(bill)) return o;
        return null;
    }
    public Line line(Order o, String style, String color, String size) {
        for (Line l : o.LINES) if (l.CD_STYLE.equals(style) && l.CD_COLOR.equals(color) && l.CD_SIZE.equals(size)) return l;
        return null;
    }
    public Pick pickOf(String date, String bill, String subclass) {
        for (Pick p : mPicks.values())
            if (p.DT_DELIFIX.equals(date) && p.CD_DELIFIXBILL.equals(bill) && p.SUBCLASSES.contains(subclass)) return p;
        return null;
    }

    // ---- numbering and dates ----
    /** prefix + 4-digit sequence, e.g. next("20240601-") = "20240601-0001". */
    public String next(String prefix) {
        Integer n = mSeq.get(prefix);
        n = n == null ? 1 : n + 1;
        mSeq.put(prefix, n);
        return prefix + String.format("%04d", n);
    }
    public static String today() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }
    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    /** "TODAY", "TODAY-1", "TODAY+2" in the data file become yyyyMMdd dates; other text stays. */
    public static String date(String s) {
        if (s == null || !s.startsWith("TODAY")) return s;
        Calendar c = Calendar.getInstance();
        if (s.length() > 5) c.add(Calendar.DATE, Integer.parseInt(s.substring(5).replace("+", "")));
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
