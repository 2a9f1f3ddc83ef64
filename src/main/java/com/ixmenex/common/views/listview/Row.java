/*
 * One list row: it builds a Cell for every header key of the column map, in the map's iteration
 * order, and keeps a background colour tied to a Status. Cells are found by index, header
 * identity, header name or text, and the map also supplies each column's Properties. Equality and
 * hashing look only at the cells' texts in order.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;
import android.graphics.Color;

import com.ixmenex.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Row {

    private static final String TAG = Row.class.getSimpleName();
    private ArrayList<Cell> mCells;
    private Context mContext;
    private final Map<AbstHeader, Properties> mColumnHeaders;
    private int mBackgroundColor;
    private Row.Status rowStatus;
    public enum Status {NORMAL,SUCCESS,ERROR, CUSTOM};

    private Object Tag;

    /**
     * The map is kept, not copied, so rows built from the same map share its Properties; headers
     * added to the map later get no Cell here.
     */
    public Row(Context context, Map<AbstHeader, Properties> columnHeaders) {
        mCells = new ArrayList<>();
        // Transparent goes with NORMAL status.
        mBackgroundColor = Color.TRANSPARENT;
        rowStatus = Status.NORMAL;
        mContext = context;
        mColumnHeaders = columnHeaders;
        for (AbstHeader header : columnHeaders.keySet()) {
            mCells.add(new Cell(context, header, this));
        }
    }
    public Set<Map.Entry<AbstHeader, Properties>> getHeaders() {
        return mColumnHeaders.entrySet();
    }
    public Properties properties(AbstHeader columnHeader) {
        return mColumnHeaders.get(columnHeader);
    }
    public Cell cell(int index) {
        return mCells.get(index);
    }
    /**
     * Matches by reference (==), so an equal but distinct header object finds nothing and null is
     * returned.
     */
    public Cell cell(AbstHeader header) {
        for (Cell cell : mCells) {
            if (cell.getHeader() == header) {
                return cell;
            }
        }
        return null;
    }
    public Cell cell(String headerName) {
        for (Cell cell : mCells) {
            if (cell.getHeader().name().equals(headerName)) {
                return cell;
            }
        }
        return null;
    }
    /**
     * Returns the first cell, in column order, whose text equals the argument, or null when none
     * does.
     */
    public Cell searchCell(String text) {
        for (Cell cell : mCells) {
            if (cell.getText().equals(text)) {
                return cell;
            }
        }
        return null;
    }
    protected ArrayList<Cell> cells() {
        return mCells;
    }
    public int getBackgroundColor() {
        return mBackgroundColor;
    }
    /**
     * Any direct colour marks the row CUSTOM; the three named setters call this first and then
     * overwrite the status, so the order of those two steps matters.
     */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        rowStatus = Row.Status.CUSTOM;
    }
    public void setNormalBackgroundColor() {
        setBackgroundColor(Color.TRANSPARENT);
        rowStatus = Row.Status.NORMAL;
    }
    public void setErrorBackgroundColor() {
        setBackgroundColor(mContext.getResources().getColor(R.color.listview_row_error_color));
        rowStatus = Row.Status.ERROR;
    }
    public void setSuccessBackgroundColor() {
        setBackgroundColor(mContext.getResources().getColor(R.color.listview_row_success_color));
        rowStatus = Row.Status.SUCCESS;
    }

    public Row.Status getRowStatus() {
        return rowStatus;
    }

    public Object getTag() {
        return Tag;
    }

    public void setTag(Object tag) {
        Tag = tag;
    }

    @Override
    public String toString() {
        return "Row{" +
                "mCells=" + mCells +
                ", mBackgroundColor=" + mBackgroundColor +
                '}';
    }

    /**
     * Two rows are equal when they have the same number of cells and equal texts at each position;
     * colour, status, tag and headers are ignored. hashCode stays consistent because the list hash
     * combines Cell hashes, which use only the text.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        Row row = (Row) o;
        if (mCells.size() != row.mCells.size()) return false;
        for (int i = 0; i < mCells.size(); i++) {
            if (!Objects.equals(mCells.get(i).getText(), row.mCells.get(i).getText())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mCells.hashCode();
    }
}
