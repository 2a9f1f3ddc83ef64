/*
 * Deletes rows from each table named in a method's QueryDelete, in array order, under one shared
 * WHERE text. The constructor reads the tables and the fixed whereEqual columns. replaceArgs
 * rebuilds the condition list and feeds each Where argument to its inherited param setter. execute
 * writes ':KEY' placeholders, fills them first from the method's setters and then from the default
 * session setter, and runs the statement on each table's own database.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixmenex.common.database.anno.QueryDelete;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * QueryDelete 의 테이블들을 순서대로 whereEqual 컬럼(기본 설정자 값)과 Where 인수로 삭제한다.
 * null 인수는 조건에서 빠진다.
 */
public class DeleteExecuter extends AbstQueryExecuter {
    private static final String TAG = DeleteExecuter.class.getSimpleName();
    Method mMethod;
    String[] mTables;
    private final List<String> mWheres;
    private final List<String> mExecuteWheres = new ArrayList<>();

    public DeleteExecuter(Method method) {
        mMethod = method;
        QueryDelete query = mMethod.getAnnotation(QueryDelete.class);
        mTables = query.table();
        // whereEqual columns always appear in the condition, whether or not a matching argument is
        // given.
        mWheres = Arrays.asList(query.whereEqual());
        setupParamSetter(mMethod);
    }

    @Override
    public DeleteExecuter replaceArgs(Object... args) {
        // The list is reset from the fixed columns on each call, so conditions from an earlier
        // invocation never carry over.
        mExecuteWheres.clear();
        mExecuteWheres.addAll(mWheres);
        if (args != null) {
            Annotation[][] annos = mMethod.getParameterAnnotations();
            for (int i = 0; i < args.length; i++) {
                Where where = getAnno(Where.class, annos[i]);
                // Parameters without a Where annotation are skipped entirely.
                if (where == null) continue;
                // The setter receives the value even when it is null, so a whereEqual column with
                // a null argument is filled with that setter's text for null.
                getParamSetter(where.value()).setValue(args[i]);
                // For example, whereEqual {CD_COMPANY} with NO_DOC="A1" and CD_ITEM=null yields
                // WHERE CD_COMPANY = ':CD_COMPANY' AND NO_DOC = ':NO_DOC'.
                if (args[i] != null && !mExecuteWheres.contains(where.value()))
                    mExecuteWheres.add(where.value());
            }
        }
        return this;
    }

    public void execute() {
        StringBuilder sb = new StringBuilder();
        // With no columns and no non-null arguments, the WHERE text is empty, and each DELETE then
        // affects every row.
        for (int i = 0; i < mExecuteWheres.size(); i++) {
            String key = mExecuteWheres.get(i);
            sb.append(i == 0 ? " WHERE " : "   AND ").append(key).append(" = ':").append(key).append("'\n");
        }
        String where = sb.toString();
        // The method's setters run before the default one, so a key they fill is gone by the time
        // the session values are applied.
        for (ParamSetter setter : mParamSetters)
            where = setter.apply(where);
        where = ProjectManager.dbHelper().getDefaultParamSetter().apply(where);
        for (String table : mTables) {
            UsSQLiteHelper helper = ProjectManager.dbHelper().findDbByTableName(table);
            // A missing table throws before its delete, but tables earlier in the array have
            // already been deleted.
            if (helper == null) throw new NoSuchTableException(table);
            String query = "DELETE FROM " + table + "\n" + where;
            Log.d(TAG, query);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.execSQL(query);
            } finally {
                // Each table's database is closed after its delete, even when execSQL throws.
                db.close();
            }
        }
    }
}
