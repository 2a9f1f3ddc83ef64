// Stand-in for the app's backend server: builds the master.db (SQLite) that common/masterdb sends.
package com.ixmenex.stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class MasterDb {

    /** A fresh database from the current data, as bytes. */
    static byte[] build(State st) throws Exception {
        State.Data d = st.data;
        String co = d.COMPANY.CD_COMPANY;
        File f = File.createTempFile("master", ".db");
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f.getAbsolutePath(), new Properties())) {
            c.setAutoCommit(false);
            List<Object[]> rows = new ArrayList<>();
            for (State.Shop s : d.SHOPS) rows.add(new Object[]{co, s.CD_SHOP, s.DS_SHOP, s.DS_FLOORS, s.CD_SUBSHOP});
            table(c, "SHOP_MST(CD_COMPANY TEXT NOT NULL, CD_SHOP TEXT NOT NULL, DS_SHOP TEXT, DS_FLOORS TEXT, CD_SUBSHOP TEXT, PRIMARY KEY (CD_COMPANY, CD_SHOP))", rows);
            rows.clear();
            for (State.Warehouse w : d.WAREHOUSES) rows.add(new Object[]{co, w.CD_WAREHOUSE, w.DS_WAREHOUSE});
            table(c, "WAREHOUSE_MST(CD_COMPANY TEXT NOT NULL, CD_WAREHOUSE TEXT NOT NULL, DS_WAREHOUSE TEXT, PRIMARY KEY (CD_COMPANY, CD_WAREHOUSE))", rows);
            rows.clear();
            int sort = 0;
            for (State.Code k : d.CODES) rows.add(new Object[]{co, k.CD_CODETYPE, k.CD_CODE, k.DS_CODE, ++sort});
            table(c, "CODE_MST(CD_COMPANY TEXT NOT NULL, CD_CODETYPE TEXT NOT NULL, CD_CODE TEXT NOT NULL, DS_CODE TEXT, NO_SORT INTEGER, PRIMARY KEY (CD_COMPANY, CD_CODETYPE, CD_CODE))", rows);
            rows.clear();
            List<Object[]> tags = new ArrayList<>();
            for (State.Product p : d.PRODUCTS) {
                for (String b : p.BARCODES)
                    rows.add(new Object[]{co, b, p.CD_STYLE, p.DS_STYLE, p.DS_DEGREE, p.CD_COLOR, p.CD_SIZE, p.QT_PACK, p.TAGS.isEmpty() ? "N" : "Y",
                            p.CD_SUBCLASS, p.CD_BRAND, p.CD_YEAR, p.CD_SEASON, p.CD_ITEM});
                for (State.Tag t : p.TAGS) tags.add(new Object[]{co, t.CD_UID, p.CD_STYLE, p.DS_DEGREE, p.CD_COLOR, p.CD_SIZE});
            }
            table(c, "BARCODE(CD_COMPANY TEXT NOT NULL, DS_BARCODE TEXT NOT NULL, CD_STYLE TEXT NOT NULL, DS_STYLE TEXT, DS_DEGREE TEXT, CD_COLOR TEXT NOT NULL, CD_SIZE TEXT NOT NULL,"
                    + " QT_PACK INTEGER, YN_RFID TEXT, CD_SUBCLASS TEXT, CD_BRAND TEXT, CD_YEAR TEXT, CD_SEASON TEXT, CD_ITEM TEXT, PRIMARY KEY (CD_COMPANY, DS_BARCODE))", rows);
            table(c, "RFIDCODE(CD_COMPANY TEXT NOT NULL, CD_UID TEXT NOT NULL, CD_STYLE TEXT, DS_DEGREE TEXT, CD_COLOR TEXT, CD_SIZE TEXT, PRIMARY KEY (CD_COMPANY, CD_UID))", tags);
            rows.clear();
            // no RFID code layout or mapping codes are served (the app defines no code options)
            table(c, "CODE_OPTION(TP_FORMAT TEXT, NO_S_POSITION INTEGER, NO_E_POSITION INTEGER, TP_CODETYPE TEXT, DS_OPTION TEXT, DS_COLUMN TEXT, TP_GROUP TEXT, NO_GROUP INTEGER)", rows);
            table(c, "MAPPING_CODE(TP_CODE TEXT, CD_CODE TEXT, DS_CODE TEXT)", rows);
            c.commit();
        }
        try {
            return Files.readAllBytes(f.toPath());
        } finally {
            f.delete();
        }
    }

    private static void table(Connection c, String ddl, List<Object[]> rows) throws Exception {
        try (Statement s = c.createStatement()) {
            s.execute("CREATE TABLE " + ddl);
        }
        if (rows.isEmpty()) return;
        String name = ddl.substring(0, ddl.indexOf('('));
        StringBuilder q = new StringBuilder("INSERT INTO " + name + " VALUES (?");
        for (int i = 1; i < rows.get(0).length; i++) q.append(",?");
        try (PreparedStatement ps = c.prepareStatement(q.append(")").toString())) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) ps.setObject(i + 1, row[i]);
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }
}
