/*
 * A list of Rows that can be searched with a caller-supplied test.
 */
package com.ixmenex.common.domain;

import com.ixmenex.common.views.listview.Row;

public class RowList extends UsList<Row> {


    /**
     * Returns the first matching row, or null.
     */
    public Row row(OnSearchListener searchListener) {
        for (Row row : this) {
            if (searchListener.onSearch(row)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Collects every match into a new RowList, which may be empty.
     */
    public RowList rows(OnSearchListener searchListener) {
        RowList result = new RowList();
        for (Row row : this) {
            if (searchListener.onSearch(row)) {
                result.add(row);
            }
        }
        return result;
    }


    public interface OnSearchListener {
        boolean onSearch(Row row);
    }
}
