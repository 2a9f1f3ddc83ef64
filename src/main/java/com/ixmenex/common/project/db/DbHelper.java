/*
 * Collects the app's SQLite helpers through a Builder handed to a listener inside the constructor,
 * then finds which helper owns a table and what its columns are. The Builder writes straight into
 * this object's list and default ParamSetter, so registration is complete once the constructor
 * returns. Table lookups ignore case and take the first helper, in registration order, that lists
 * the table.
 */
package com.ixmenex.common.project.db;

import android.content.Context;

import com.ixmenex.common.database.ParamSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 앱의 DB 목록과 기본 파라미터 설정자. 등록 순서가 QString 조회의 주 DB 와 ATTACH 순서가 된다.
 */
public class DbHelper {
    private final List<UsSQLiteHelper> mHelperList = new ArrayList<>();
    private ParamSetter.Fixed mDefaultParamSetter;

    public interface OnBuildListener {
        void onBuild(Builder builder);
    }

    public class Builder {
        public Builder setDefaultParamSetter(ParamSetter.Fixed paramSetter) {
            mDefaultParamSetter = paramSetter;
            return this;
        }

        public Builder addHelper(UsSQLiteHelper helper) {
            mHelperList.add(helper);
            return this;
        }
    }

    public DbHelper(Context context, OnBuildListener listener) {
        listener.onBuild(new Builder());
    }

    public List<UsSQLiteHelper> getHelperList() {
        return mHelperList;
    }

    public ParamSetter.Fixed getDefaultParamSetter() {
        return mDefaultParamSetter;
    }

    /**
     * Database names must match exactly, case included; the first registered helper wins, and none
     * gives null.
     */
    public UsSQLiteHelper findDbByDbName(String name) {
        for (UsSQLiteHelper helper : mHelperList)
            if (helper.mName.equals(name)) return helper;
        return null;
    }

    /**
     * 테이블 목록은 initialize() 가 채운다. 못 찾으면 아직 읽지 않은 기존 DB 파일을 읽고 한 번 더 찾는다.
     */
    public UsSQLiteHelper findDbByTableName(String table) {
        UsSQLiteHelper helper = findCached(table);
        if (helper == null) {
            // Only helpers with no tables read yet and an existing file are initialized, so a
            // missing file is skipped and a helper already read is not read again.
            for (UsSQLiteHelper h : mHelperList)
                if (h.mTables.isEmpty() && h.exist()) h.initialize();
            helper = findCached(table);
        }
        return helper;
    }

    public List<String> getTableColumns(String table) {
        UsSQLiteHelper helper = findDbByTableName(table);
        // mColumns is keyed by the table name as stored, so asking for "item" finds the columns
        // saved under "ITEM"; an unknown table gives null.
        return helper == null ? null : helper.mColumns.get(tableName(helper, table));
    }

    private UsSQLiteHelper findCached(String table) {
        for (UsSQLiteHelper helper : mHelperList)
            if (tableName(helper, table) != null) return helper;
        return null;
    }

    private static String tableName(UsSQLiteHelper helper, String table) {
        for (String name : helper.mTables)
            if (name.equalsIgnoreCase(table)) return name;
        return null;
    }
}
