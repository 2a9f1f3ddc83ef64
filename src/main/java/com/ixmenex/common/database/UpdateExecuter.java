/*
 * Runs an SQL UPDATE for an annotated method in one of two modes. If the method carries QString,
 * the query text comes from ProjectManager. Otherwise a statement is built from the QueryUpdate
 * table, the Set parameters and the Where parameters. replaceArgs must be called before execute:
 * it binds each argument to the parameter setter named by its annotation. In generated mode it
 * also decides which columns appear in the statement. execute then passes the text through every
 * parameter setter and the helper's default setter, runs it on a writable database and closes that
 * database.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QueryUpdate;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateExecuter extends AbstQueryExecuter {
    private static final String TAG = UpdateExecuter.class.getSimpleName();
    Method mMethod;
    String mTable;

    /**
     * Where columns from the annotation's whereEqual list. Each is put back as an equality
     * condition at the start of every replaceArgs call.
     */
    private Map<String, Object> mWheres = new HashMap<>();
    /**
     * Where conditions for the next execute. A null value means an equality placeholder and a
     * Direction value means a LIKE match. Because this is a HashMap, the order of the WHERE terms
     * in the built text is not fixed.
     */
    private Map<String, Object> mExecuteWheres = new HashMap<>();
    /**
     * Columns for the SET clause, in the order of the method's parameters.
     */
    private List<String> mExecuteSets = new ArrayList<>();

    QString mSQuery;
    /**
     * Helpers are resolved from the query text on the first execute in QString mode and reused
     * after that. Only the first helper is written to.
     */
    List<UsSQLiteHelper> databases;

    public UpdateExecuter(Method method) {
        mMethod = method;

        // A QString annotation selects the raw-query mode, and QueryUpdate is read only when
        // QString is absent, so the method must carry one of the two.
        if ((mSQuery = mMethod.getAnnotation(QString.class)) == null) {
            QueryUpdate query = mMethod.getAnnotation(QueryUpdate.class);
            mTable = query.table();
            for (String wheres : query.whereEqual()) {
                mWheres.put(wheres, null);
            }
        }

        setupParamSetter(mMethod);
    }

    /**
     * Binds call arguments by the name on each parameter's Where or Set annotation and returns
     * this, so execute can be chained.
     */
    public UpdateExecuter replaceArgs(Object... args) {
        if (mSQuery != null) {
            if (args != null) {
                Annotation[][] annos = mMethod.getParameterAnnotations();
                for (int i = 0; i < args.length; i++) {
                    Where where = getAnno(Where.class, annos[i]);
                    if (where != null) getParamSetter(where.value()).setValue(args[i]);
                    Set set = getAnno(Set.class, annos[i]);
                    if (set != null) getParamSetter(set.value()).setValue(args[i]);
                }
            }
        } else {
            // Both collections are reset on each call so that clauses chosen by an earlier call do
            // not carry into this one.
            mExecuteWheres.clear();
            mExecuteSets.clear();
            for (String key : mWheres.keySet()) {
                mExecuteWheres.put(key, null);
            }
            Annotation[][] annos = mMethod.getParameterAnnotations();
            // In generated mode args is read without a null check, so it must be non-null here.
            for (int i = 0; i < args.length; i++) {
                Where where = getAnno(Where.class, annos[i]);
                if (where != null) {
                    getParamSetter(where.value()).setValue(args[i]);
                    // A null argument drops the column from the WHERE clause, even a column listed
                    // in whereEqual, so passing null widens the set of rows updated.
                    if (args[i] == null)
                        mExecuteWheres.remove(where.value());
                    else if (where.type() == Where.Type.NORMAL) {
                        mExecuteWheres.put(where.value(), null);
                    } else if (where.type() == Where.Type.LIKE) {
                        mExecuteWheres.put(where.value(), where.direction());
                    }
                }
                Set set = getAnno(Set.class, annos[i]);
                if (set != null) {
                    getParamSetter(set.value()).setValue(args[i]);
                    // A null Set argument leaves that column out of SET, so its stored value stays
                    // unchanged.
                    if(args[i] == null)
                        mExecuteSets.remove(set.value());
                    else
                        mExecuteSets.add(set.value());
                }
            }
        }
        return this;
    }


    public void execute() {
        String queryStr;
        SQLiteDatabase sqLiteDatabase;

        if (mSQuery != null) {
            queryStr = ProjectManager.getQuery(mMethod);
            if (databases == null) {
                databases = getSqliteHelpersFromQuery(queryStr);
            }
            sqLiteDatabase = databases.get(0).getWritableDatabase();
        } else {
            StringBuilder queryBuilder = new StringBuilder();
            // Example: with table ITEM, sets [QTY, NAME] and one equality column ID, the text
            // becomes UPDATE ITEM, newline, SET QTY = ':QTY', then a comma and newline, NAME =
            // ':NAME' WHERE ID = ':ID'.
            queryBuilder.append("UPDATE ").append(mTable).append("\n");
            queryBuilder.append("   SET ");

            for (String key : mExecuteSets) {
                queryBuilder.append(key).append(" = ':").append(key).append("'");
                // A comma is appended after every entry except the last, whose position is found
                // with indexOf.
                if(mExecuteSets.indexOf(key) != mExecuteSets.size() - 1)
                    queryBuilder.append(",\n");
            }

            boolean isWhere = false;
            for(Map.Entry<String, Object> where : mExecuteWheres.entrySet()) {
                String key = where.getKey();
                Object value = where.getValue();
                // The first condition opens WHERE and later ones join with AND. With no conditions
                // the statement has no WHERE and updates every row of the table.
                queryBuilder.append(isWhere? "  AND ": " WHERE ");
                isWhere = true;
                if(value == null) {
                    queryBuilder.append(key).append(" = ':").append(key).append("'\n");
                } else if(value instanceof Direction) { //like case
                    queryBuilder.append(key).append(" LIKE '");
                    if(value != Direction.BEHIND) queryBuilder.append("%");
                    queryBuilder.append(":").append(key);
                    if(value != Direction.FRONT) queryBuilder.append("%");
                    queryBuilder.append("'\n");
                } else if(value instanceof String) { //equal case
                    queryBuilder.append(key).append(" = '").append(value).append("'\n");
                }
            }

            queryStr = queryBuilder.toString();
            sqLiteDatabase = ProjectManager.dbHelper().findDbByTableName(mTable).getWritableDatabase();
        }

        // Placeholders are filled by each parameter setter in turn, then by the helper's default
        // setter.
        for (ParamSetter paramSetter : mParamSetters) {
            queryStr = paramSetter.apply(queryStr);
        }
        queryStr = ProjectManager.dbHelper()
                .getDefaultParamSetter()
                .apply(queryStr);

        Log.d(TAG, queryStr);
        // The database is closed even if execSQL throws. Each execute fetches a fresh writable
        // handle.
        try {
            sqLiteDatabase.execSQL(queryStr);
        } finally {
            sqLiteDatabase.close();
        }
    }
}
