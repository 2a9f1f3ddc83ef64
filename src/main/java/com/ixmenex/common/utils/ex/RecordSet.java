/*
 * Copies the rows of an SQLite query into memory and lets callers walk them forward one row at a
 * time, reading each column as a string, boolean or number. The public Import(db, query) runs the
 * query, and the private Import(cursor) turns each cursor row into an ordered map of lower-cased
 * column name to string value, then appends it to a list. The instance keeps a 1-based row
 * position. next() must be called, and must return true, before any getter, because getters read
 * the row at position minus one. Every getter comes in two forms: one takes a 1-based column
 * number and the other takes a column name.
 */
package com.ixmenex.common.utils.ex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Vector;

public class RecordSet {
    /**
     * 1-based row position, where 0 means before the first row; once next() has returned false it
     * equals size + 1, past the last row.
     */
    private int m_nCurrentIndex = 0;
    /**
     * Holds one map per row, keyed by lower-cased column name; LinkedHashMap keeps the cursor's
     * column order, which the numbered getters rely on.
     */
    private Vector<LinkedHashMap<String, String>> m_ResultList;

    public RecordSet() {
        m_ResultList = new Vector<LinkedHashMap<String, String>>();

        m_nCurrentIndex = 0;
    }

    /**
     * Moves first, then checks. With two rows the calls return true (index 1), true (index 2),
     * then false (index 3); with no rows the first call returns false.
     */
    public boolean next() {
        m_nCurrentIndex++;
        return m_nCurrentIndex <= m_ResultList.size();
    }

    /**
     * Drops all rows but leaves the position unchanged, so a later next() returns false and any
     * getter fails on the empty list.
     */
    public void close() {
        m_ResultList.clear();
    }

    /**
     * Column numbers are 1-based and follow the map's value order, so for SELECT Name, Qty,
     * getString(2) returns the Qty value. Duplicate column names collapse into one entry, which
     * shifts later numbers down by one. A position past the last row makes the list lookup throw.
     */
    public String getString(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        return (String) colIt[nColumnIndex - 1];
    }

    /**
     * Lower-cases the name so it matches the keys Import stores; for example, getString("QTY")
     * reads the key "qty". An unknown name throws instead of returning null.
     */
    public String getString(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }
        return m_ResultMap.get(strKey);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so stored values such
     * as 1 or Y read as false.
     */
    public boolean getBoolean(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        String strValue = (String) colIt[nColumnIndex - 1];
        return Boolean.parseBoolean(strValue);
    }

    public boolean getBoolean(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }
        String strValue = m_ResultMap.get(strKey);
        return Boolean.parseBoolean(strValue);
    }

    /**
     * Calls toString on the raw value, so a column that held SQL NULL throws here before parsing;
     * non-numeric text throws NumberFormatException.
     */
    public int getInt(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        String strValue = colIt[nColumnIndex - 1].toString();
        return Integer.parseInt(strValue);
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null value and for text outside the int
     * range, such as 3000000000.
     */
    public int getInt(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }
        String strValue = m_ResultMap.get(strKey);
        return Integer.parseInt(strValue);
    }

    public long getLong(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        String strValue = colIt[nColumnIndex - 1].toString();
        return Long.parseLong(strValue);
    }

    public long getLong(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }
        String strValue = m_ResultMap.get(strKey);
        return Long.parseLong(strValue);
    }

    /**
     * Float.parseFloat accepts decimal and exponent text such as 1.5e3, but it throws
     * NullPointerException for a null value.
     */
    public float getFloat(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        String strValue = colIt[nColumnIndex - 1].toString();
        return Float.parseFloat(strValue);
    }

    public float getFloat(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }
        String strValue = m_ResultMap.get(strKey);
        return Float.parseFloat(strValue);
    }

    public double getDouble(int nColumnIndex) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }

        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);

        Object[] colIt = m_ResultMap.values().toArray();

        String strValue = colIt[nColumnIndex - 1].toString();
        return Double.parseDouble(strValue);
    }

    public double getDouble(String strColumnName) throws Exception {
        if (m_nCurrentIndex < 1) {
            throw new Exception("CurrentIndex is < 1");
        }
        String strKey = strColumnName.toLowerCase();
        LinkedHashMap<String, String> m_ResultMap = m_ResultList
                .get(m_nCurrentIndex - 1);
        if (!m_ResultMap.containsKey(strKey)) {
            throw new Exception("Invalid Key");
        }

        String strValue = m_ResultMap.get(strKey);
        return Double.parseDouble(strValue);
    }

    private void addRecord(LinkedHashMap<String, String> record) {
        m_ResultList.add(record);
    }

    /**
     * Reads from the cursor's current position onward, building one map per row. Any exception
     * stops the loop and is only printed, so the caller gets the rows copied so far instead of an
     * error.
     */
    private static RecordSet Import(Cursor cursor) {
        RecordSet oRecordSet = new RecordSet();
        try {
            LinkedHashMap<String, String> record = null;
            while (cursor.moveToNext()) {

                record = new LinkedHashMap<String, String>();
                int col_len = cursor.getColumnCount();
                for (int i = 0; i < col_len; i++) {
                    // Stores keys lower-cased so the name getters match any spelling of the
                    // column; when a column name repeats, the last value wins.
                    record.put(cursor.getColumnName(i).toLowerCase(),
                            cursor.getString(i));
                }
                oRecordSet.addRecord(record);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return oRecordSet;

    }

    /**
     * Passes no selection arguments, so strQuery must be complete SQL text. On any failure this
     * returns an empty or partial RecordSet, never null.
     */
    public static RecordSet Import(SQLiteDatabase db, String strQuery) {
        RecordSet oRecordSet = new RecordSet();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(strQuery, null);
            oRecordSet = RecordSet.Import(cursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor only after Import has copied every row, so the returned set no
            // longer depends on it. If rawQuery threw, cursor is still null and the exception from
            // this close is swallowed.
            try {
                cursor.close();
            } catch (Exception ex) {
            }
        }
        return oRecordSet;
    }
}
