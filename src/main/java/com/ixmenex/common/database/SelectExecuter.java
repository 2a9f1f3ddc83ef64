/*
 * Builds and runs SQLite SELECT statements described by annotations on a reflected method, and
 * turns the rows into a Gson object, a Gson array or a boolean. The constructor either keeps a
 * QString, whose text comes from ProjectManager, or reads a QuerySelect and its companion
 * annotations into per-table maps for select, where, group and order. replaceArgs binds call
 * arguments to the parameter setters and, for QuerySelect, picks which where columns stay. execute
 * then builds or loads the SQL, applies the setters, runs it and hands the cursor to a subclass's
 * onExecute. For QuerySelect, replaceArgs must run before execute, because the generated WHERE is
 * read only from the copy that replaceArgs fills.
 */
package com.ixmenex.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.common.database.anno.Join;
import com.ixmenex.common.database.anno.JoinWhere;
import com.ixmenex.common.database.anno.OrderBy;
import com.ixmenex.common.database.anno.OrderBys;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.QuerySelect;
import com.ixmenex.common.database.anno.SelectSum;
import com.ixmenex.common.database.anno.SelectSums;
import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.database.anno.WhereBetween;
import com.ixmenex.common.database.anno.WhereBetweens;
import com.ixmenex.common.database.anno.WhereLike;
import com.ixmenex.common.database.anno.WhereLikes;
import com.ixmenex.common.database.anno.WhereValue;
import com.ixmenex.common.database.anno.WhereValues;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.Order;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses decide the Result type by implementing onExecute. Each instance keeps state between
 * calls, so one instance serves a single method's query.
 */
public abstract class SelectExecuter<Result> extends AbstQueryExecuter {

    private static final String TAG = SelectExecuter.class.getSimpleName();
    private static final int DEFAULT_COL_LENGTH = 10;

    /**
     * The position of a join table in this list gives its SQL alias: index 0 is B, index 1 is C,
     * and so on.
     */
    private List<String> mJoinTables = new ArrayList<>();//테이블이 keyset이 되므로 중복되면 안된다
    /**
     * Keyed by join table in declaration order, so makeQuery emits the LEFT JOIN clauses in the
     * order the joins were declared.
     */
    private Map<String, JoinWhere[]> mJoinWheres = new LinkedHashMap<>();
    //키 테이블명과 value 컬럼 리스트를 맵으로 select에 표시된 컬럼목록.
    private Map<String, Map<String, Annotation>> mSelect = new LinkedHashMap<>();
    //키 테이블명과 value 컬럼 맵읖 where에 표시된 컬럼목록.
    private Map<String, Map<String, Annotation>> mTableWhereAnnos = new HashMap<>();
    //복제된 맵을 보관한다.
    private Map<String, Map<String, Annotation>> mCopyTableWhereAnnos = new HashMap<>();
    //키 테이블명과 value 컬럼 리스트를 맵으로 group에 표시되는 컬럼목록.
    private Map<String, Map<String, Annotation>> mGroup = new LinkedHashMap<>();
    //키 테이블명과 value 컬럼 리스트를 맵으로 order에 표시되는 컬럼목록.
    private Map<String, List<String>> mOrder = new LinkedHashMap<>();

    Method mMethod; QString mSQuery;
    String mTable;
    /**
     * Stays null for QString queries. For QuerySelect it holds the annotation's limit, and 0 adds
     * no LIMIT clause.
     */
    private Integer mLimit;

    /**
     * With a QString annotation, only the parameter setters are prepared. Otherwise a QuerySelect
     * must be present, or reading its table throws a NullPointerException.
     */
    public SelectExecuter(Method method) {
        mMethod = method;
        mSQuery = mMethod.getAnnotation(QString.class);
        if (mSQuery == null) {
            QuerySelect annoSq = mMethod.getAnnotation(QuerySelect.class);
            mTable = annoSq.table();

            Join[] join = annoSq.joins();
            Map<String, Annotation> selects = new LinkedHashMap<>();
            // A null annotation value marks a plain column, emitted as alias.column. SelectSum
            // entries become SUM(...) AS column.
            for (String col : annoSq.select())
                selects.put(col, null);
            mSelect.put(mTable, selects);
            if (annoSq.group().length != 0) {
                Map<String, Annotation> group = new LinkedHashMap<>();
                for (String col : annoSq.group())
                    group.put(col, null);
                mGroup.put(mTable, group);
            }
            // An empty order list is created first so that addOrderBy can append to it while the
            // method annotations are scanned.
            mOrder.put(mTable, new ArrayList<>());

            Map<String, Annotation> tableWhereAnnotations = new LinkedHashMap<>();
            // A whereEqual column with a null annotation becomes an equality test against the
            // ":column" placeholder. Later puts for the same column replace it, because the map is
            // keyed by column name.
            for (String col : annoSq.whereEqual())
                tableWhereAnnotations.put(col, null);
            for (Annotation anno : mMethod.getAnnotations()) {
                if (anno instanceof SelectSum) {
                    addSelectSum(mTable, (SelectSum) anno);
                } else if (anno instanceof SelectSums) {
                    for (SelectSum as : ((SelectSums) anno).value())
                        addSelectSum(mTable, as);
                } else if (anno instanceof WhereValue) {
                    tableWhereAnnotations.put(((WhereValue) anno).column(), anno);
                } else if (anno instanceof WhereValues) {
                    for (WhereValue value : ((WhereValues) anno).value())
                        tableWhereAnnotations.put(value.column(), value);
                } else if (anno instanceof WhereLike) {
                    tableWhereAnnotations.put(((WhereLike) anno).column(), anno);
                } else if (anno instanceof WhereLikes) {
                    for (WhereLike like : ((WhereLikes) anno).value())
                        tableWhereAnnotations.put(like.column(), like);
                } else if (anno instanceof WhereBetween) {
                    tableWhereAnnotations.put(((WhereBetween) anno).column(), anno);
                } else if (anno instanceof WhereBetweens) {
                    for (WhereBetween between : ((WhereBetweens) anno).value())
                        tableWhereAnnotations.put(between.column(), between);
                } else if (anno instanceof OrderBy) {
                    addOrderBy(mTable, (OrderBy) anno);
                } else if (anno instanceof OrderBys) {
                    for (OrderBy orderBy : ((OrderBys) anno).value())
                        addOrderBy(mTable, orderBy);
                }
            }
            // Parameter Where annotations go in last. A parameter condition therefore overrides a
            // method-level WhereValue, WhereLike or WhereBetween on the same column, keeping that
            // column's first insertion position.
            for (Annotation[] annotations : mMethod.getParameterAnnotations()) {
                Where whereAnno;
                if ((whereAnno = getWhereAnno(annotations)) != null)
                    tableWhereAnnotations.put(whereAnno.value(), whereAnno);
            }
            mTableWhereAnnos.put(mTable, tableWhereAnnotations);
            // Columns listed in the annotation's order() come after any OrderBy annotations, so
            // OrderBy columns sort first.
            mOrder.get(mTable).addAll(Arrays.asList(annoSq.order()));
            mLimit = annoSq.limit();

            // Join tables only get whereEqual conditions. WhereValue, WhereLike, WhereBetween and
            // parameter Where annotations apply to the main table alone.
            for (Join j : join) {
                mJoinTables.add(j.table());
                Map<String, Annotation> jSelects = new LinkedHashMap<>();
                for (String col : j.select())
                    jSelects.put(col, null);
                mSelect.put(j.table(), jSelects);
                if (j.group().length != 0) {
                    Map<String, Annotation> jGroup = new LinkedHashMap<>();
                    for (String col : j.group())
                        jGroup.put(col, null);
                    mGroup.put(j.table(), jGroup);
                }
                mOrder.put(j.table(), new ArrayList<>(Arrays.asList(j.order())));

                mJoinWheres.put(j.table(), j.joinWheres());
                Map<String, Annotation> joinTableWhereAnnotations = new LinkedHashMap<>();
                for (String col : j.whereEqual())
                    joinTableWhereAnnotations.put(col, null);
                mTableWhereAnnos.put(j.table(), joinTableWhereAnnotations);
            }
        }

        // Runs for both QString and QuerySelect, because replaceArgs and execute rely on the
        // setters in either case.
        setupParamSetter(mMethod);
    }

    /**
     * Replaces any plain select entry for the same column, so that column is emitted only as
     * SUM(alias.column) AS column.
     */
    private void addSelectSum(String table, SelectSum a) {
        mSelect.get(table).put(a.column(), a);
    }

    private void addOrderBy(String table, OrderBy orderBy) {
        // Ascending order adds no suffix. For example, column "date" gives "date" with ASC and
        // "date DESC" with DESC.
        mOrder.get(table).add(orderBy.column() + (orderBy.order() == Order.ASC ? "" : " " + Order.DESC.name()));
    }

    /**
     * 들어온 인수를 파라미터의 Where 이름으로 바인딩한다.
     * QuerySelect사용시 null인 인수는 where 조건에서 제외된다
     */
    @Override
    public SelectExecuter replaceArgs(Object... argv) {
        if (mSQuery != null) {
            if (argv != null) {
                Annotation[][] paramAnnos = mMethod.getParameterAnnotations();
                // Every parameter must carry a Where annotation, or getWhereAnno returns null and
                // anno.value() throws. argv is matched to parameters by position.
                for (int i = 0; i < argv.length; i++) {
                    Where anno = getWhereAnno(paramAnnos[i]);
                    getParamSetter(anno.value()).setValue(argv[i]);
                }
            }
        } else {
            // Copying the maps here lets each call start from the full set of where columns, so a
            // null argument only drops its condition for this call.
            mCopyTableWhereAnnos.clear();//이전에 전달된 컬럼 리스트 제거.
            for (Map.Entry<String, Map<String, Annotation>> entry : mTableWhereAnnos.entrySet())
                mCopyTableWhereAnnos.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
            Annotation[][] paramAnnos = mMethod.getParameterAnnotations();
            if (argv != null) {
                for (int i = 0; i < argv.length; i++) {
                    Where anno = getWhereAnno(paramAnnos[i]);
                    getParamSetter(anno.value()).setValue(argv[i]);
                    if (argv[i] == null)//null인 인수는 where 조건에서 제외한다.
                        mCopyTableWhereAnnos.get(mTable).remove(anno.value());
                }
            }
        }
        return this;
    }

    /**
     * Writes one equality or inequality line. A null value leaves a quoted ':column' placeholder
     * for the parameter setters applied in execute. For example, ("A", "id", null, true) gives
     * A.id = ':id'.
     */
    private void append(String tableAlias, StringBuilder stringBuilder, String column, String value, boolean equal) {
        String e = equal ? "=" : "!=";
        stringBuilder.append(tableAlias);
        stringBuilder.append(".");
        stringBuilder.append(column);
        stringBuilder.append(" ");
        stringBuilder.append(e);
        if (value == null) {
            stringBuilder.append(" ':");
            stringBuilder.append(column);
            stringBuilder.append("'\n");
        } else {
            stringBuilder.append(" '");
            stringBuilder.append(value);
            stringBuilder.append("'\n");
        }
    }

    /**
     * FRONT omits the trailing % and BEHIND omits the leading %, so column "name" with FRONT gives
     * A.name LIKE '%:name'. Any other direction puts % on both sides.
     */
    private void appendLike(String tableAlias, StringBuilder stringBuilder, String column, Direction direction) {
        stringBuilder.append(tableAlias);
        stringBuilder.append(".");
        stringBuilder.append(column);
        stringBuilder.append(" LIKE '");
        if (direction != Direction.BEHIND)
            stringBuilder.append("%");
        stringBuilder.append(":");
        stringBuilder.append(column);
        if (direction != Direction.FRONT)
            stringBuilder.append("%");
        stringBuilder.append("'\n");
    }

    /**
     * An empty bound turns the range open-ended. For example, from "" and to "end" on column
     * "date" gives A.date < ':end', and both bounds set give BETWEEN ':from' AND ':to'. Both
     * bounds are strict in the one-sided forms.
     */
    private void appendBetween(String tableAlias, StringBuilder stringBuilder, String column, String from, String to) {
        if (from.isEmpty()) {
            stringBuilder.append(tableAlias);
            stringBuilder.append(".");
            stringBuilder.append(column);
            stringBuilder.append(" < ':");
            stringBuilder.append(to);
            stringBuilder.append("'\n");
        } else if (to.isEmpty()) {
            stringBuilder.append(tableAlias);
            stringBuilder.append(".");
            stringBuilder.append(column);
            stringBuilder.append(" > ':");
            stringBuilder.append(from);
            stringBuilder.append("'\n");
        } else {
            stringBuilder.append(tableAlias);
            stringBuilder.append(".");
            stringBuilder.append(column);
            stringBuilder.append(" BETWEEN ':");
            stringBuilder.append(from);
            stringBuilder.append("' AND ':");
            stringBuilder.append(to);
            stringBuilder.append("'\n");
        }
    }

    /**
     * The placeholder is written without quotes, so the value bound to it is expected to form the
     * list text inside IN ( ).
     */
    private void appendIn(String tableAlias, StringBuilder stringBuilder, String column, boolean equal) {
        String e = equal ? "" : " NOT";
        stringBuilder.append(tableAlias);
        stringBuilder.append(".");
        stringBuilder.append(column);
        stringBuilder.append(e);
        stringBuilder.append(" IN (:");
        stringBuilder.append(column);
        stringBuilder.append(")\n");
    }

    /**
     * Walks tables in map order and columns in insertion order. Entries whose annotation is
     * neither null nor SelectSum are skipped. The final delete trims the trailing ", " left by the
     * last column.
     */
    private String enumerateStringMap(String command, Map<String, Map<String, Annotation>> map) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(command);
        for (Map.Entry<String, Map<String, Annotation>> entry : map.entrySet()) {
            for (Map.Entry<String, Annotation> scol : entry.getValue().entrySet()) {
                if (scol.getValue() == null) {
                    stringBuilder.append(getTableAlias(entry.getKey()));
                    stringBuilder.append(".");
                    stringBuilder.append(scol.getKey());
                    stringBuilder.append(", ");
                } else if (scol.getValue() instanceof SelectSum) {
                    stringBuilder.append("SUM(");
                    stringBuilder.append(getTableAlias(entry.getKey()));
                    stringBuilder.append(".");
                    stringBuilder.append(scol.getKey());
                    stringBuilder.append(") AS ");
                    stringBuilder.append(scol.getKey());
                    stringBuilder.append(", ");
                }
            }
        }
        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        return stringBuilder.append("\n").toString();
    }

    /**
     * Each order entry may carry a " DESC" suffix from addOrderBy. It is prefixed with the table
     * alias, so "date DESC" on a first join becomes B.date DESC.
     */
    private String enumerateStringList(String command, Map<String, List<String>> map) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(command);
        for (Map.Entry<String, List<String>> sl : map.entrySet()) {
            for (String s : sl.getValue()) {
                stringBuilder.append(getTableAlias(sl.getKey()));
                stringBuilder.append(".");
                stringBuilder.append(s);
                stringBuilder.append(", ");
            }
        }
        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        return stringBuilder.append("\n").toString();
    }

    /**
     * The main table is always A. A join table gets 'B' plus its list index, so the third join is
     * D.
     */
    private String getTableAlias(String table) {
        if (mTable.equals(table))
            return "A";
        else
            return String.valueOf((char) ('B' + mJoinTables.indexOf(table)));
    }

    /**
     * The clauses are built in the order SELECT, FROM with alias A, LEFT JOINs, WHERE, GROUP BY,
     * ORDER BY and LIMIT. All placeholders stay as text for execute to resolve.
     */
    private String makeQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append(enumerateStringMap("SELECT ", mSelect));
        sb.append("  FROM ");
        sb.append(mTable);
        sb.append(" ");
        sb.append(getTableAlias(mTable));
        for (Map.Entry<String, JoinWhere[]> entry : mJoinWheres.entrySet()) {
            String prevTable = getTableAlias(entry.getKey());
            sb.append(" LEFT JOIN ");
            sb.append(entry.getKey());
            sb.append(" ");
            sb.append(prevTable);
            // The counter spans all JoinWhere entries of one join, so only the very first column
            // gets ON and every later one, even from another JoinWhere, gets AND. Each pair is
            // written as joinWhereAlias.c = joinAlias.c.
            int i = 0;
            for (JoinWhere jw : entry.getValue()) {
                String nextTable = getTableAlias(jw.table());
                for (String c : jw.where()) {
                    sb.append("\n\t\t");
                    sb.append(i++ == 0 ? "    ON " : "   AND ");
                    sb.append(nextTable);
                    sb.append(".");
                    sb.append(c);
                    sb.append(" = ");
                    sb.append(prevTable);
                    sb.append(".");
                    sb.append(c);
                }
            }
        }
        sb.append("\n");
        // Conditions are combined with AND only. Tables come in HashMap iteration order, and
        // columns within a table come in insertion order.
        boolean isWhere = false;//and만 지원.
        for (Map.Entry<String, Map<String, Annotation>> table : mCopyTableWhereAnnos.entrySet()) {
            for (Map.Entry<String, Annotation> e : table.getValue().entrySet()) {
                String column = e.getKey();
                Annotation a = e.getValue();
                // A Where or Set whose autoAdd is false produces no condition and does not set
                // isWhere.
                if ((a instanceof Where && !((Where) a).autoAdd()) ||
                        (a instanceof Set && !((Set) a).autoAdd()))
                    continue;
                String tableAlias = getTableAlias(table.getKey());
                sb.append(isWhere ? "   AND " : " WHERE ");
                if (a == null) {
                    append(tableAlias, sb, column, null, true);
                } else if (a instanceof WhereLike) {
                    appendLike(tableAlias, sb, column, ((WhereLike) a).direction());
                } else if (a instanceof WhereValue) {
                    append(tableAlias, sb, column, ((WhereValue) a).value(), true);
                } else if (a instanceof WhereBetween) {
                    WhereBetween wb = (WhereBetween) a;
                    appendBetween(tableAlias, sb, column, wb.from(), wb.to());
                } else if (a instanceof Where) {
                    Where w = (Where) a;
                    switch (w.type()) {
                        case LIKE:
                            appendLike(tableAlias, sb, column, w.direction());
                            break;
                        case NORMAL:
                            append(tableAlias, sb, column, null, w.equal());
                            break;
                        case IN:
                            appendIn(tableAlias, sb, column, w.equal());
                            break;
                        // A Where type not handled above writes only the WHERE or AND keyword.
                        // isWhere is still set after it.
                        default:
                    }
                }
                isWhere = true;
            }
        }
        // A single non-empty group map is enough to emit GROUP BY for all tables, and the break
        // keeps it from being written twice.
        for (Map.Entry<String, Map<String, Annotation>> e : mGroup.entrySet()) {
            if (e.getValue().size() != 0) {
                sb.append(enumerateStringMap(" GROUP BY ", mGroup));
                break;
            }
        }
        for (Map.Entry<String, List<String>> e : mOrder.entrySet()) {
            if (e.getValue().size() != 0) {
                sb.append(enumerateStringList(" ORDER BY ", mOrder));
                break;
            }
        }
        if (mLimit != null && mLimit != 0) {
            sb.append("  LIMIT ");
            sb.append(mLimit);
        }
        return sb.toString();
    }

    /**
     * Any exception, including NoSuchTableException, is swallowed. The subclass's null-cursor
     * result is returned instead: null for RetObject, an empty array for RetArray, false for
     * RetBoolean.
     */
    public Result executeOrDefault() {
        try {
            return execute();
        } catch (Exception e) {
            return onExecute(null);
        }
    }

    public Result execute() {
        Cursor cursor = null;
        String query;
        List<UsSQLiteHelper> dbs = null;//attach할 db
        SQLiteDatabase database;
        // For QString queries, the text may refer to several databases. All of them are created if
        // missing, and the first one is opened as the main connection.
        if (mSQuery != null) {
            query = ProjectManager.getQuery(mMethod);
            dbs = getSqliteHelpersFromQuery(query);
            for (UsSQLiteHelper db : dbs) if (!db.exist()) db.initialize();
            database = dbs.get(0).getWritableDatabase();
        } else {
            query = makeQuery();
            // Generated queries run against the database that dbHelper maps to the main table.
            database = ProjectManager.dbHelper().findDbByTableName(mTable).getWritableDatabase();
        }
        // Each method parameter setter is applied first and the project-wide default setter last,
        // each working on the text left by the one before.
        for (ParamSetter setter : mParamSetters)
            query = setter.apply(query);
        query = ProjectManager.dbHelper().getDefaultParamSetter().apply(query);
        Log.d(TAG, query);
        try {
            if (dbs != null) {
                // The remaining databases are attached as ATTACHED1, ATTACHED2 and so on, in list
                // order, so the query text can refer to them by those names.
                for (int i = 1; i < dbs.size(); i++)
                    database.execSQL("ATTACH DATABASE '" + dbs.get(i).getPath() + "' AS 'ATTACHED" + i + "'");
            }
            cursor = database.rawQuery(query, null);
            // onExecute reads the cursor before the finally block closes it. Databases are
            // detached only when onExecute returns normally.
            Result ret = onExecute(cursor);
            if (dbs != null) {
                for (int i = 1; i < dbs.size(); i++)
                    database.execSQL("DETACH DATABASE 'ATTACHED" + i + "'");
            }
            return ret;
        } catch (SQLiteException e) {
            // A missing table is reported as NoSuchTableException carrying mTable, which is null
            // for QString queries. Other SQLite errors are rethrown unchanged.
            if (e.getMessage().contains("no such table"))
                throw new NoSuchTableException(e.getMessage(), e.getCause(), mTable);
            else
                throw e;
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
    }

    /**
     * Reads only the cursor's current row, with every column taken as a string. It returns null
     * when the cursor has no rows, which lets callers tell an empty result from a row.
     */
    private static JsonObject curToJo(Cursor cursor) {
        JsonObject jo = null;
        if (cursor.getCount() > 0) {
            jo = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++)
                if (cursor.getColumnName(i) != null)
                    jo.addProperty(cursor.getColumnName(i), cursor.getString(i));
        }
        return jo;
    }

    /**
     * The body is empty, so the calls to it in onExecute have no effect.
     */
    private static void printCursorColumns(Cursor cursor) {
    }

    protected abstract Result onExecute(Cursor cursor);

    /**
     * Returns the first row as an object, or null when there is no cursor or no rows.
     */
    public static class RetObject extends SelectExecuter<JsonObject> {
        public RetObject(java.lang.reflect.Method method) {
            super(method);
        }

        @Override
        protected JsonObject onExecute(Cursor cursor) {
            printCursorColumns(cursor);
            if (cursor == null) return null;
            cursor.moveToFirst();
            return curToJo(cursor);
        }
    }

    /**
     * The do-while reads the first row before testing moveToNext. An empty cursor still yields an
     * empty array, because curToJo returns null when the count is zero.
     */
    public static class RetArray extends SelectExecuter<JsonArray> {
        public RetArray(java.lang.reflect.Method method) {
            super(method);
        }

        @Override
        protected JsonArray onExecute(Cursor cursor) {
            printCursorColumns(cursor);
            JsonArray array = new JsonArray();
            if (cursor == null) return array;
            cursor.moveToFirst();
            JsonObject jo;
            do {
                jo = curToJo(cursor);
                if (jo != null) array.add(jo);
            } while (cursor.moveToNext());
            return array;
        }
    }

    /**
     * The result is true only when the query returned at least one row. A null cursor gives false.
     */
    public static class RetBoolean extends SelectExecuter<Boolean> {
        public RetBoolean(Method method) {
            super(method);
        }

        @Override
        protected Boolean onExecute(Cursor cursor) {
            printCursorColumns(cursor);
            return (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0);
        }
    }
}
