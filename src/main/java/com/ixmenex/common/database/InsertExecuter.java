/*
 * Inserts caller-built rows into the single QueryInsert table inside one transaction. replaceArgs
 * keeps the first argument as the OnParamSetter. execute opens the table's database, begins the
 * transaction and calls that setter, which builds rows with newRow().add(...).insert(). The
 * transaction commits only if the callback returns normally. newRow and insert work only inside
 * that callback, because mDatabase and mTableColumns are set by execute. The statement is compiled
 * from the first row's columns and reused until clearStatement.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ixmenex.common.database.anno.QueryInsert;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * QueryInsert 테이블에 OnParamSetter 가 만든 행들을 한 트랜잭션으로 넣는다.
 * 처음 insert 한 행의 컬럼 구성으로 문장을 만들어 재사용하므로, 컬럼 구성이 다른 행 앞에서는 clearStatement 한다.
 * 기본 설정자의 키(CD_COMPANY...) 중 테이블 컬럼이고 add 되지 않은 것은 그 값으로 채운다.
 */
public class InsertExecuter extends AbstQueryExecuter {
    private static final String TAG = InsertExecuter.class.getSimpleName();
    String mTable;
    private OnParamSetter mOnParamSetter;
    private SQLiteDatabase mDatabase;
    private SQLiteStatement mStatement;
    private List<String> mStatementColumns;
    private List<String> mTableColumns;
    /**
     * mCount counts the rows whose executeInsert did not return -1, and it is reset at the start
     * of each execute.
     */
    private int mCount;

    public interface OnParamSetter {
        void onParamSet(InsertExecuter executer);
    }

    public InsertExecuter(Method method) {
        mTable = method.getAnnotation(QueryInsert.class).table();
    }

    @Override
    public InsertExecuter replaceArgs(Object... args) {
        // The first argument must be an OnParamSetter, otherwise the cast throws
        // ClassCastException.
        mOnParamSetter = (OnParamSetter) args[0];
        return this;
    }

    public InsertRow newRow() {
        return new InsertRow();
    }

    /**
     * After this call, the next insert compiles a new statement from that row's own columns.
     */
    public void clearStatement() {
        if (mStatement != null) mStatement.close();
        mStatement = null;
        mStatementColumns = null;
    }

    /**
     * @return 넣은 행 수
     */
    public int execute() {
        UsSQLiteHelper helper = ProjectManager.dbHelper().findDbByTableName(mTable);
        // An unknown table throws before any database is opened or any transaction begins.
        if (helper == null) throw new NoSuchTableException(mTable);
        mCount = 0;
        mTableColumns = ProjectManager.dbHelper().getTableColumns(mTable);
        mDatabase = helper.getWritableDatabase();
        try {
            mDatabase.beginTransaction();
            mOnParamSetter.onParamSet(this);
            // If the callback throws, this line is skipped, and endTransaction then rolls back
            // every row inserted so far.
            mDatabase.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends and the database closes.
            clearStatement();
            mDatabase.endTransaction();
            mDatabase.close();
            // Clearing the field means an insert made outside execute meets a null database.
            mDatabase = null;
        }
        return mCount;
    }

    public class InsertRow {
        /**
         * A LinkedHashMap keeps the order of the add calls, and that order becomes the column
         * order of the compiled statement.
         */
        private final Map<String, Object> mValues = new LinkedHashMap<>();

        public InsertRow add(String column, Object value) {
            mValues.put(column, value);
            return this;
        }

        public void insert() {
            ParamSetter.Fixed.OnApplyListener l = ProjectManager.dbHelper().getDefaultParamSetter().mListener;
            // Default keys fill only real table columns that the row did not add. An explicit add,
            // even with null, wins because containsKey is true.
            for (String key : l.keys())
                if (mTableColumns.contains(key) && !mValues.containsKey(key)) mValues.put(key, l.value(key));
            // Later rows are bound by the first row's column list. A column missing from a later
            // row binds null, and an extra column is ignored.
            if (mStatement == null) {
                mStatementColumns = new ArrayList<>(mValues.keySet());
                StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
                for (String col : mStatementColumns) {
                    cols.append(cols.length() == 0 ? "" : ", ").append(col);
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                }
                String sql = "INSERT INTO " + mTable + " (" + cols + ") VALUES (" + marks + ")";
                Log.d(TAG, sql);
                mStatement = mDatabase.compileStatement(sql);
            }
            mStatement.clearBindings();
            // Binding indexes in SQLite start at 1, so column i binds at i + 1.
            for (int i = 0; i < mStatementColumns.size(); i++) {
                Object value = mValues.get(mStatementColumns.get(i));
                if (value == null) mStatement.bindNull(i + 1);
                else if (value instanceof Boolean) mStatement.bindString(i + 1, (Boolean) value ? "Y" : "N");
                else if (value instanceof Float || value instanceof Double) mStatement.bindDouble(i + 1, ((Number) value).doubleValue());
                else if (value instanceof Number) mStatement.bindLong(i + 1, ((Number) value).longValue());
                else mStatement.bindString(i + 1, String.valueOf(value));
            }
            // Android's executeInsert returns -1 on failure, so only successful inserts are
            // counted.
            if (mStatement.executeInsert() != -1) mCount++;
        }
    }
}
