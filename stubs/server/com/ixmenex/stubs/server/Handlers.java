// Stand-in for the app's backend server: what each endpoint the app calls does.
package com.ixmenex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.stubs.server.StandInServer.Req;
import com.ixmenex.stubs.server.StandInServer.Res;
import com.ixmenex.stubs.server.State.Line;
import com.ixmenex.stubs.server.State.Order;
import com.ixmenex.stubs.server.State.Pick;
import com.ixmenex.stubs.server.State.Product;
import com.ixmenex.stubs.server.State.StockBill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.ixmenex.stubs.server.StandInServer.route;

final class Handlers {

    static void register() {
        route("GET", "common/version", q -> Res.json(m("CD_VERSION", st().data.VERSION.CD_VERSION, "DS_VERSION", st().data.VERSION.DS_VERSION)));
        route("GET", "common/warehouse", q -> Res.json(st().data.WAREHOUSES));
        route("POST", "auth/login", Handlers::login);
        route("POST", "base/reportError", Handlers::report);
        route("GET", "common/masterdb", Handlers::masterDb);
        route("GET", "common/shop", q -> {
            List<Object> list = new ArrayList<>();
            for (State.Shop s : st().data.SHOPS) list.add(m("CD_SHOP", s.CD_SHOP, "DS_SHOP", s.DS_SHOP));
            return Res.json(list);
        });
        route("GET", "common/deliverytype", q -> {
            List<Object> list = new ArrayList<>();
            for (State.Code c : st().codes("CD_DELIVERY")) list.add(m("CD_CODE", c.CD_CODE, "DS_CODE", c.DS_CODE));
            return Res.json(list);
        });
        route("GET", "WmsPicking/Categories/*/*", Handlers::categories);
        route("POST", "WmsPicking/List", Handlers::pickingList);
        route("POST", "WmsPicking/Detail", Handlers::pickingDetail);
        route("GET", "WmsPicking/checkProd/*/*/*", Handlers::checkProd);
        route("POST", "WmsPicking/Trans/*/*/*/*", Handlers::pickingTrans);
        route("POST", "WmsPicking/DeleteBill", Handlers::pickingDelete);
        route("GET", "WmsPicking/SearchPick/*/*/*/*/*", Handlers::searchPick);
        route("GET", "WmsPacking/SearchBill/*", Handlers::packingBill);
        route("GET", "WmsPacking/SearchBillDetail/*", Handlers::packingBillDetail);
        route("POST", "WmsPacking/Trans/*", Handlers::packingTrans);
        route("POST", "WmsStock/Trans", Handlers::stockTrans);
        route("GET", "WmsStock/lists/*/*", Handlers::stockList);
        route("POST", "WmsStock/delete", Handlers::stockDelete);
        route("GET", "common/getRfidcodeByBarcode/*", Handlers::rfidCode);
        route("GET", "rfiduid/History/*", Handlers::rfidHistory);
        route("POST", "common/stockQtyByProductSearch", Handlers::stockQty);
        route("POST", "common/stockQty", Handlers::stockQty);
        route("POST", "common/PostReaderConnectionFailInfo", q -> keep(q, st().mReaderFails, "reader connection failure"));
    }

    private static State st() { return StandInServer.mState; }

    // ---------------------------------------------------------------- login, reports, master data

    private static Res login(Req q) {
        JsonElement b = q.body();
        String id = str(b, "CD_USER"), pw = str(b, "DS_PASSWORD");
        State.User u = st().user(id);
        if (id.isEmpty()) return Res.text(400, "아이디를 입력해 주세요.");
        if (u == null) return Res.text(401, "등록되지 않은 사용자입니다: " + id);
        if (!pw.equals(u.DS_PASSWORD)) return Res.text(401, "비밀번호가 일치하지 않습니다.");
        if (!u.YN_USE) return Res.text(403, "사용이 중지된 사용자입니다: " + id);
        State.Company c = st().data.COMPANY;
        return Res.json(m("CD_COMPANY", c.CD_COMPANY, "DS_COMPANY", c.DS_COMPANY, "TP_CUSTOMER", u.TP_CUSTOMER,
                "DS_USER", u.DS_USER, "INFO", null, "DM_SERVERTIME", State.now(),
                "DS_MACHINE", u.DS_MACHINE == null ? "PDA-" + u.CD_USER.toUpperCase() : u.DS_MACHINE,
                "YN_MASTER", u.YN_MASTER, "ASSIGNED_CUSTOMER_DEPARTS", u.ASSIGNED_CUSTOMER_DEPARTS));
    }

    /** ACRA crash reports: kept in memory (State.mReports). */
    private static Res report(Req q) {
        return keep(q, st().mReports, "crash report");
    }

    /** Keeps what is posted (JSON, else text) in the list. */
    private static Res keep(Req q, List<Object> list, String what) {
        Object r;
        try {
            r = q.body();
        } catch (RuntimeException notJson) {
            r = q.text();
        }
        list.add(r);
        System.out.println("[server] " + what + " #" + list.size() + ": " + q.text().substring(0, Math.min(300, q.text().length())));
        return Res.text(200, "OK");
    }

    private static Res masterDb(Req q) throws Exception {
        Res r = new Res(200, "application/octet-stream", MasterDb.build(st()));
        r.mDisposition = "attachment; filename=master.db";
        return r;
    }

    // ---------------------------------------------------------------- picking

    /** Delivery-confirmed orders of a date (and order type) in the caller's warehouse. */
    private static List<Order> orders(Req q, String date, String tpFix) {
        List<Order> list = new ArrayList<>();
        for (Order o : st().data.ORDERS)
            if (o.DT_DELIFIX.equals(date) && (tpFix.isEmpty() || tpFix.equals(o.TP_FIX)) && q.inWarehouse(o.CD_WAREHOUSE)) list.add(o);
        list.sort((a, b) -> (a.CD_SHOP + a.CD_BILL).compareTo(b.CD_SHOP + b.CD_BILL));
        return list;
    }

    private static Set<String> subclasses(Order o) {
        Set<String> set = new TreeSet<>();
        for (Line l : o.LINES) {
            Product p = st().product(l);
            if (p != null) set.add(p.CD_SUBCLASS);
        }
        return set;
    }

    private static Res categories(Req q) {
        Set<String> set = new TreeSet<>();
        for (Order o : orders(q, q.arg(0), q.arg(1))) set.addAll(subclasses(o));
        if (set.isEmpty()) return Res.text(404, "해당 일자의 출고 확정 자료가 없습니다.");
        List<Object> list = new ArrayList<>();
        for (String s : set) list.add(m("CD_SUBCLASS", s, "DS_SUBCLASS", st().codeName("CD_SUBCLASS", s)));
        return Res.json(list);
    }

    /** One row per order bill and subclass; SUCCESS "Y" once that pair is picked. */
    private static Res pickingList(Req q) {
        JsonElement b = q.body();
        Set<String> cats = new LinkedHashSet<>();
        for (JsonElement e : arr(b, "CATEGORIES")) cats.add(e.getAsString());
        List<Object> list = new ArrayList<>();
        String date = str(b, "DT_DELIFIX");
        for (Order o : orders(q, date, str(b, "TP_FIX"))) {
            State.Shop shop = st().shop(o.CD_SHOP);
            for (String sub : subclasses(o))
                if (cats.isEmpty() || cats.contains(sub))
                    list.add(m("CD_SHOP", o.CD_SHOP, "DS_SHOP", shop.DS_SHOP, "CD_BILL", o.CD_BILL,
                            "SUCCESS", st().pickOf(date, o.CD_BILL, sub) == null ? "N" : "Y", "DS_FLOORS", shop.DS_FLOORS, "CD_SUBCLASS", sub));
        }
        return Res.json(list);
    }

    private static Res pickingDetail(Req q) {
        JsonElement b = q.body();
        String date = str(b, "DT_DELIFIX"), sub = str(b, "CD_SUBCLASS");
        Order o = st().order(date, str(b, "CD_BILL"));
        if (o == null || !q.inWarehouse(o.CD_WAREHOUSE)) return Res.text(404, "출고 확정 전표가 없습니다: " + str(b, "CD_BILL"));
        List<Object> list = new ArrayList<>();
        List<Order> sameDay = orders(q, date, o.TP_FIX);
        for (Line l : o.LINES) {
            Product p = st().product(l);
            if (p == null || !(sub.isEmpty() || sub.equals(p.CD_SUBCLASS))) continue;
            int total = 0;
            for (Order other : sameDay) {
                Line ol = other.CD_WAREHOUSE.equals(o.CD_WAREHOUSE) ? st().line(other, l.CD_STYLE, l.CD_COLOR, l.CD_SIZE) : null;
                if (ol != null) total += ol.QTY;
            }
            list.add(m("CD_STYLE", p.CD_STYLE, "CD_COLOR", p.CD_COLOR, "CD_SIZE", p.CD_SIZE,
                    "INFO", m("DS_LOCATION", p.DS_LOCATION, "QT_STOCK", p.stock(o.CD_WAREHOUSE), "QT_DELIFIX_TOT", total,
                            "QT_DELIFIX", l.QTY, "QT_PACK", p.QT_PACK, "CD_SUBCLASS", p.CD_SUBCLASS, "CD_TEMPCODE2", p.CD_TEMPCODE2)));
        }
        return Res.json(list);
    }

    /** "OK" when an order of that date and delivery type, not yet picked, holds the product; else a refusal text. */
    private static Res checkProd(Req q) {
        if (st().code("CD_DELIVERY", q.arg(0)) == null) return Res.text(400, "등록되지 않은 출고구분입니다: " + q.arg(0));
        Product p = st().productByCode(q.arg(1));
        if (p == null) return Res.text(404, "등록되지 않은 상품입니다: " + q.arg(1));
        for (Order o : orders(q, q.arg(2), ""))
            if (o.CD_DELIVERY.equals(q.arg(0)) && st().line(o, p.CD_STYLE, p.CD_COLOR, p.CD_SIZE) != null && st().pickOf(o.DT_DELIFIX, o.CD_BILL, p.CD_SUBCLASS) == null)
                return Res.text(200, "OK");
        return Res.text(409, st().codeName("CD_DELIVERY", q.arg(0)) + " 출고 지시에 없는 상품입니다: " + p.display());
    }

    /** Trans/{CD_SHOP}/{TP_FIX}/{CD_DELIVERY}/{TP_DELIVERY}: registers a pick ("1"), or picks and packs at once ("2"). */
    private static Res pickingTrans(Req q) {
        JsonElement b = q.body();
        String date = str(b, "DT_BILL"), bill = str(b, "CD_BILL"), shop = q.arg(0);
        Order o = st().order(date, bill);
        if (o == null || !o.CD_SHOP.equals(shop) || !q.inWarehouse(o.CD_WAREHOUSE)) return refused("출고 확정 전표가 없습니다: " + bill);
        if (!o.CD_DELIVERY.equals(q.arg(2))) return refused(st().codeName("CD_DELIVERY", o.CD_DELIVERY) + " 전표입니다: " + bill);
        Pick pick = new Pick();
        for (JsonElement e : arr(b.getAsJsonObject().get("INFO"), "PRODUCTS")) {
            String style = str(e, "CD_STYLE"), color = str(e, "CD_COLOR"), size = str(e, "CD_SIZE");
            JsonArray codes = arr(e.getAsJsonObject().get("INFO"), "CODES");
            Line ordered = st().line(o, style, color, size);
            Product p = st().product(style, color, size);
            int qty = codes.size() > 0 ? Integer.parseInt(codes.get(0).getAsString()) : 0;
            if (ordered == null || p == null) return refused("출고 지시에 없는 상품입니다: " + style + "-" + color + "-" + size);
            if (qty < 0 || qty > ordered.QTY) return refused("출고 지시 수량(" + ordered.QTY + ")을 넘었습니다: " + p.display());
            String sub = codes.size() > 1 && !codes.get(1).isJsonNull() ? codes.get(1).getAsString() : p.CD_SUBCLASS;
            if (!pick.SUBCLASSES.contains(sub)) pick.SUBCLASSES.add(sub);
            if (qty > 0) pick.LINES.add(new Line(style, color, size, qty));
        }
        if (pick.qty() == 0) return refused("피킹 수량이 없습니다.");
        for (String sub : pick.SUBCLASSES)
            if (st().pickOf(date, bill, sub) != null) return refused("이미 피킹 등록된 자료입니다: " + st().pickOf(date, bill, sub).CD_DELIVERYPICKBILL);
        pick.DT_DELIVERYPICK = State.today();
        pick.CD_DELIVERYPICKBILL = st().next(pick.DT_DELIVERYPICK + "-");
        pick.DT_DELIFIX = date;
        pick.CD_DELIFIXBILL = bill;
        pick.CD_SHOP = shop;
        pick.CD_WAREHOUSE = o.CD_WAREHOUSE;
        pick.TP_FIX = q.arg(1);
        pick.CD_DELIVERY = q.arg(2);
        st().mPicks.put(pick.CD_DELIVERYPICKBILL, pick);
        moveStock(pick, -1);
        String floors = st().shop(shop).DS_FLOORS;
        if (q.arg(3).equals("2")) {
            State.Pack pack = st().pack(Collections.singletonList(pick), pick.DT_DELIVERYPICK);
            return delivery(pack.CD_BILL, pack.DT_TRANS, "포장출고 등록 완료: " + pack.CD_BILL, "PACK", subclassNames(pick), floors, pick.qty());
        }
        return delivery(pick.CD_DELIVERYPICKBILL, pick.DT_DELIVERYPICK, "피킹 등록 완료: " + pick.CD_DELIVERYPICKBILL, "PICK", subclassNames(pick), floors, pick.qty());
    }

    private static Res pickingDelete(Req q) {
        JsonElement b = q.body();
        Pick pick = st().pickOf(str(b, "DT_DELIFIX"), str(b, "CD_DELIFIXBILL"), str(b, "CD_SUBCLASS"));
        if (pick == null || !pick.CD_SHOP.equals(str(b, "CD_SHOP"))) return Res.json(m("YN_APPLY", false, "DS_MSG", "취소할 피킹 자료가 없습니다."));
        if (pick.CD_PACKBILL != null) return Res.json(m("YN_APPLY", false, "DS_MSG", "패킹 완료된 피킹은 취소할 수 없습니다: " + pick.CD_PACKBILL));
        st().mPicks.remove(pick.CD_DELIVERYPICKBILL);
        moveStock(pick, 1);
        return Res.json(m("YN_APPLY", true, "DS_MSG", "피킹 등록을 취소했습니다: " + pick.CD_DELIVERYPICKBILL));
    }

    /** SearchPick/{DT_FROM}/{DT_TO}/{CD_WAREHOUSE}/{CD_SHOP}/{CD_DELIVERYPICKBILL}, "N" = any. */
    private static Res searchPick(Req q) {
        List<Object> list = new ArrayList<>();
        for (Pick p : st().mPicks.values()) {
            if (p.DT_DELIVERYPICK.compareTo(q.arg(0)) < 0 || p.DT_DELIVERYPICK.compareTo(q.arg(1)) > 0) continue;
            if (!q.arg(2).equals("N") && !q.arg(2).equals(p.CD_WAREHOUSE)) continue;
            if (!q.arg(3).equals("N") && !q.arg(3).equals(p.CD_SHOP)) continue;
            if (!q.arg(4).equals("N") && !p.CD_DELIVERYPICKBILL.contains(q.arg(4))) continue;
            State.Shop shop = st().shop(p.CD_SHOP);
            list.add(m("DT_DELIVERYPICK", p.DT_DELIVERYPICK, "CD_DELIVERYPICKBILL", p.CD_DELIVERYPICKBILL, "CD_SHOP", p.CD_SHOP,
                    "DS_SHOP", shop.DS_SHOP, "DS_FLOORS", shop.DS_FLOORS, "DS_WAREHOUSE", st().warehouseName(p.CD_WAREHOUSE),
                    "DS_SUBCLASS", subclassNames(p), "QTY", p.qty()));
        }
        return Res.json(list);
    }

    // ---------------------------------------------------------------- packing

    private static Res packingBill(Req q) {
        Pick p = st().mPicks.get(q.arg(0));
        if (p == null || !q.inWarehouse(p.CD_WAREHOUSE)) return Res.text(404, "없는 피킹번호입니다: " + q.arg(0));
        return Res.json(m("CD_DELIVERYPICKBILL", p.CD_DELIVERYPICKBILL, "CD_SHOP", p.CD_SHOP, "DS_SHOP", st().shop(p.CD_SHOP).DS_SHOP,
                "DS_SUBCLASS", subclassNames(p), "DT_DELIVERYPICK", p.DT_DELIVERYPICK, "QT_DELIVERYPICKTOT", p.qty(),
                "SUCCESS", p.CD_PACKBILL == null ? "N" : "Y", "CD_SUBSHOP", st().shop(p.CD_SHOP).CD_SUBSHOP));
    }

    private static Res packingBillDetail(Req q) {
        Pick p = st().mPicks.get(q.arg(0));
        if (p == null) return Res.text(404, "없는 피킹번호입니다: " + q.arg(0));
        List<Object> list = new ArrayList<>();
        for (Line l : p.LINES) list.add(m("CD_STYLE", l.CD_STYLE, "CD_COLOR", l.CD_COLOR, "CD_SIZE", l.CD_SIZE, "QTYINFO", m("QT_DELIVERYPICK", l.QTY)));
        return Res.json(list);
    }

    /** Trans/{DT_TRANS}: packs the listed picks of one shop into one packing (delivery) bill. */
    private static Res packingTrans(Req q) {
        List<Pick> picks = new ArrayList<>();
        for (JsonElement e : q.body().getAsJsonArray()) {
            Pick p = st().mPicks.get(str(e, "CD_DELIVERYPICKBILL"));
            if (p == null) return refused("없는 피킹번호입니다: " + str(e, "CD_DELIVERYPICKBILL"));
            if (p.CD_PACKBILL != null) return refused("이미 패킹된 피킹번호입니다: " + p.CD_DELIVERYPICKBILL);
            if (!picks.isEmpty() && !picks.get(0).CD_SHOP.equals(p.CD_SHOP)) return refused("매장이 다른 피킹번호가 있습니다: " + p.CD_DELIVERYPICKBILL);
            if (!picks.contains(p)) picks.add(p);
        }
        if (picks.isEmpty()) return refused("패킹할 피킹번호가 없습니다.");
        State.Pack pack = st().pack(picks, q.arg(0).matches("\\d{8}") ? q.arg(0) : State.today());
        Set<String> floors = new LinkedHashSet<>();
        int qty = 0;
        for (Pick p : picks) {
            floors.add(st().shop(p.CD_SHOP).DS_FLOORS + " " + subclassNames(p));
            qty += p.qty();
        }
        return delivery(pack.CD_BILL, pack.DT_TRANS, "패킹 등록 완료: " + pack.CD_BILL, "PACK",
                st().warehouseName(picks.get(0).CD_WAREHOUSE), String.join(", ", floors).trim(), qty);
    }

    // ---------------------------------------------------------------- stock bills

    private static boolean mine(Req q, StockBill s) {
        return q.inWarehouse(s.CD_WAREHOUSE) && str(q.header("CD_USER")).equals(str(s.CD_USER));
    }

    private static StockBill stockBill(Req q, String date, String code) {
        for (StockBill s : st().mStockBills)
            if (mine(q, s) && s.DT_BILL.equals(date) && code.equals(s.CD_BILL)) return s;
        return null;
    }

    /** Stores each uploaded bill (all or none), a re-upload replaces an open bill; closed bills are refused. */
    private static Res stockTrans(Req q) {
        List<StockBill> bills = new ArrayList<>();
        for (JsonElement e : q.body().getAsJsonArray()) {
            StockBill s = new StockBill();
            s.DT_BILL = str(e, "DT_BILL");
            s.CD_BILL = str(e, "CD_BILL");
            JsonElement info = e.getAsJsonObject().get("INFO");
            s.DS_REMARK = str(info, "DS_REMARK");
            if (s.DT_BILL.isEmpty() || s.CD_BILL.isEmpty()) return Res.text(400, "전표 일자나 번호가 없습니다.");
            for (JsonElement p : arr(info, "PRODUCTS")) {
                Line l = new Line(str(p, "CD_STYLE"), str(p, "CD_COLOR"), str(p, "CD_SIZE"), 0);
                String qty = str(p.getAsJsonObject().get("INFO"), "QTY");
                l.QTY = qty.isEmpty() ? 0 : (int) Double.parseDouble(qty);
                if (st().product(l) == null) return Res.text(400, "등록되지 않은 상품입니다: " + l.CD_STYLE + "-" + l.CD_COLOR + "-" + l.CD_SIZE + " (" + s.CD_BILL + ")");
                if (l.QTY > 0) s.LINES.add(l);
            }
            if (s.LINES.isEmpty()) return Res.text(400, "수량이 없는 전표입니다: " + s.DT_BILL + " " + s.CD_BILL);
            StockBill old = stockBill(q, s.DT_BILL, s.CD_BILL);
            if (old != null && "Y".equals(old.TP_BILL)) return Res.text(409, "마감된 전표입니다: " + old.DS_BILL);
            bills.add(s);
        }
        List<Object> list = new ArrayList<>();
        for (StockBill s : bills) {
            StockBill old = stockBill(q, s.DT_BILL, s.CD_BILL);
            if (old != null) {
                st().mStockBills.remove(old);
                s.DS_BILL = old.DS_BILL;
            } else {
                s.DS_BILL = st().next("ST" + State.today());
            }
            s.CD_WAREHOUSE = q.header("CD_CUSTOMER");
            s.CD_USER = q.header("CD_USER");
            s.DT_TRANS = State.today();
            st().mStockBills.add(s);
            list.add(m("DT_BILL", s.DT_BILL, "CD_BILL", s.CD_BILL, "DS_BILL", s.DS_BILL, "DT_TRANS", s.DT_TRANS,
                    "INFO", m("YN_APPLY", true, "DS_MSG", "등록 완료: " + s.DS_BILL)));
        }
        return Res.json(list);
    }

    private static Res stockList(Req q) {
        List<StockBill> bills = new ArrayList<>(st().mStockBills);
        bills.sort((a, b) -> (a.DT_BILL + a.CD_BILL).compareTo(b.DT_BILL + b.CD_BILL));
        List<Object> list = new ArrayList<>();
        for (StockBill s : bills) {
            if (!mine(q, s) || s.DT_BILL.compareTo(q.arg(0)) < 0 || s.DT_BILL.compareTo(q.arg(1)) > 0) continue;
            list.add(m("DT_BILL", s.DT_BILL, "CD_BILL", s.CD_BILL, "DS_BILL", s.DS_BILL, "INFO", s.qty(), "TP_BILL", "Y".equals(s.TP_BILL) ? "Y" : "N"));
        }
        return Res.json(list);
    }

    /** Deletes open bills, matched by date, the server's bill number (CD_BILL) and the device's bill number (DS_REMARK). */
    private static Res stockDelete(Req q) {
        int deleted = 0;
        List<String> closed = new ArrayList<>();
        for (JsonElement e : q.body().getAsJsonArray()) {
            StockBill s = null;
            for (StockBill b : st().mStockBills)
                if (mine(q, b) && b.DT_BILL.equals(str(e, "DT_BILL")) && b.DS_BILL.equals(str(e, "CD_BILL")) && b.CD_BILL.equals(str(e, "DS_REMARK"))) s = b;
            if (s == null) continue;
            if ("Y".equals(s.TP_BILL)) closed.add(s.DS_BILL);
            else if (st().mStockBills.remove(s)) deleted++;
        }
        if (!closed.isEmpty()) return Res.text(409, "마감된 전표는 삭제할 수 없습니다: " + String.join(", ", closed));
        return Res.text(200, deleted + "건 삭제했습니다.");
    }

    // ---------------------------------------------------------------- RFID, stock quantities

    private static Res rfidCode(Req q) {
        Product p = st().productByCode(q.arg(0));
        if (p == null) return Res.text(404, "등록되지 않은 바코드입니다: " + q.arg(0));
        if (p.CD_RFIDCODE != null) return Res.text(200, p.CD_RFIDCODE);
        if (!p.TAGS.isEmpty()) return Res.text(200, p.TAGS.get(0).CD_UID);
        return Res.text(404, "RFID 코드가 없는 상품입니다: " + p.display());
    }

    private static Res rfidHistory(Req q) {
        for (Product p : st().data.PRODUCTS)
            for (State.Tag t : p.TAGS)
                if (t.CD_UID.equalsIgnoreCase(q.arg(0)))
                    return Res.json(m("CD_UID", t.CD_UID, "INFO", m("DS_REMARK", p.display() + (t.DS_REMARK.isEmpty() ? "" : " " + t.DS_REMARK), "INFO", t.HISTORY)));
        return Res.text(404, "등록되지 않은 RFID입니다: " + q.arg(0));
    }

    /** Stock of the caller's warehouse for each product matching style (and color, size when given). */
    private static Res stockQty(Req q) {
        List<Object> list = new ArrayList<>();
        String wh = str(q.header("CD_CUSTOMER"));
        for (JsonElement e : q.body().getAsJsonArray())
            for (Product p : st().data.PRODUCTS)
                if (p.CD_STYLE.equals(str(e, "CD_STYLE")) && (str(e, "CD_COLOR").isEmpty() || p.CD_COLOR.equals(str(e, "CD_COLOR")))
                        && (str(e, "CD_SIZE").isEmpty() || p.CD_SIZE.equals(str(e, "CD_SIZE")))) {
                    int qty = 0;
                    for (Map.Entry<String, Integer> s : p.STOCK.entrySet()) if (wh.isEmpty() || wh.equals(s.getKey())) qty += s.getValue();
                    list.add(m("CD_STYLE", p.CD_STYLE, "CD_COLOR", p.CD_COLOR, "CD_SIZE", p.CD_SIZE, "INFO", qty));
                }
        return Res.json(list);
    }

    // ---------------------------------------------------------------- helpers

    private static void moveStock(Pick pick, int sign) {
        for (Line l : pick.LINES) {
            Product p = st().product(l);
            if (p != null) p.STOCK.put(pick.CD_WAREHOUSE, p.stock(pick.CD_WAREHOUSE) + sign * l.QTY);
        }
    }

    private static String subclassNames(Pick p) {
        List<String> names = new ArrayList<>();
        for (String s : p.SUBCLASSES) names.add(st().codeName("CD_SUBCLASS", s));
        return String.join(", ", names);
    }

    /** Bill<Info_WmsDelivery> */
    private static Res delivery(String bill, String date, String remark, String type, String category, String floors, int qty) {
        return Res.json(m("CD_BILL", bill, "DT_TRANS", date, "INFO", m("YN_APPLY", true, "DS_REMARK", remark,
                "TP_DELIVERY", type, "DS_CATEGORY", category, "DS_FLOORS", floors, "QTY", qty)));
    }

    private static Res refused(String why) {
        return Res.json(m("CD_BILL", "", "DT_TRANS", State.today(), "INFO", m("YN_APPLY", false, "DS_REMARK", why,
                "TP_DELIVERY", "", "DS_CATEGORY", "", "DS_FLOORS", "", "QTY", 0)));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String str(String s) { return s == null ? "" : s; }

    private static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonElement o, String key) {
        JsonElement e = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
