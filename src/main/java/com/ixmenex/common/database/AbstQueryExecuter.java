/*
 * Base for query executors that turn annotated method parameters into typed parameter setters and
 * choose which SQLite helpers a query runs against. setupParamSetter reflects over a method's
 * @Where and @Set annotations and, through addParamSetter, fills mParamSetters, which
 * getParamSetter later searches by key. Subclasses supply value binding through replaceArgs.
 * getSqliteHelpersFromQuery is static and does not touch that shared list.
 */
package com.ixmenex.common.database;

import android.database.sqlite.SQLiteException;

import com.ixmenex.common.database.anno.Set;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public abstract class AbstQueryExecuter {

    List<ParamSetter> mParamSetters;

    AbstQueryExecuter() {
        mParamSetters = new ArrayList<>();
    }

    /**
     * Returns an executor so calls can be chained; how the values reach mParamSetters is up to
     * each subclass.
     */
    abstract AbstQueryExecuter replaceArgs(Object... object);

    void setupParamSetter(Method method) {
        // Clearing first means the list reflects only the most recently set-up method, never a mix
        // of two.
        mParamSetters.clear();
        Annotation[][] annotations = method.getParameterAnnotations();
        Class[] paramTypes = method.getParameterTypes();
        // A parameter carrying both @Where and @Set adds two setters, so list positions need not
        // match parameter indexes.
        for(int i = 0 ; i<paramTypes.length ; i++ ) {
            Where whereAnno = getAnno(Where.class, annotations[i]);
            if(whereAnno != null) {
                addParamSetter(paramTypes[i], whereAnno.value());
            }
            Set setAnno = getAnno(Set.class, annotations[i]);
            if(setAnno != null) {
                addParamSetter(paramTypes[i], setAnno.value());
            }
        }
    }

    void addParamSetter(Class paramClazz, String key) {
        if (paramClazz == String.class) {
            mParamSetters.add(new ParamSetter.HandleString(key));
        } else if(paramClazz == boolean.class || paramClazz == Boolean.class) {
            mParamSetters.add(new ParamSetter.HandleBoolean(key));
        } else if(paramClazz == int.class || paramClazz == Integer.class) {
            mParamSetters.add(new ParamSetter.HandleInteger(key));
        } else if(paramClazz == List.class
                || paramClazz.isArray() && paramClazz.getComponentType() == String.class) {
            mParamSetters.add(new ParamSetter.HandleListString(key));
        }
    }

    /**
     * Linear search in list order: with duplicate keys the earliest setter wins, and an unknown
     * key returns null.
     */
    ParamSetter getParamSetter(String key) {
        for(ParamSetter ps : mParamSetters) {
            if(ps.getKey().equals(key))
                return ps;
        }
        return null;
    }

    static Where getWhereAnno(Annotation... annotations) {
        for(Annotation anno : annotations) {
            if(anno instanceof Where)
                return (Where) anno;
        }
        return null;
    }

    /**
     * Matches the exact annotation type and casts unchecked, returning the first match or null
     * when none is present.
     */
    static <T> T getAnno(Class<? extends T> annoType, Annotation... annotations) {
        for(Annotation anno : annotations) {
            if(anno.annotationType() == annoType)
                return (T) anno;
        }
        return null;
    }

    static List<UsSQLiteHelper> getSqliteHelpersFromQuery(String query) {
        // only the ELAND flavor resolves helpers from the tables named in the query
        if(StringUtils.equals("NCAT", "ELAND")) {
            // Parses the query, maps each table name to the helper owning it, and keeps each
            // helper once even when several tables share it.
            try {
                List<UsSQLiteHelper> dbHelpers = new ArrayList<>();
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                List<String> tableList = tablesNamesFinder.getTableList(CCJSqlParserUtil.parse(query));
                for(String tableName : tableList) {
                    UsSQLiteHelper helper = ProjectManager.dbHelper().findDbByTableName(tableName);
                    if(helper != null && !dbHelpers.contains(helper))
                        dbHelpers.add(helper);
                }
                if(dbHelpers.size() > 0)
                    return dbHelpers;
                else
                    // 검색결과가 없을경우에 throw
                    throw new NoSuchTableException(tableList.toArray(new String[0]));
            } catch (JSQLParserException e) {
                // The parser failure is rethrown as an unchecked SQLiteException, so callers see a
                // database error rather than a checked parse exception.
                e.printStackTrace();
                throw new SQLiteException(e.getMessage(), e.getCause());
            }
        } else {
            // Every registered helper is returned without parsing the query.
            return ProjectManager.dbHelper().getHelperList();
        }
    }
}
