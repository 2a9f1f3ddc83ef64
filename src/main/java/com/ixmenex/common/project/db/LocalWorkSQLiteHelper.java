/*
 * Opens a database whose tables belong to LocalWork screens found among the menus' form entries,
 * and keeps each screen's table schema at the version it declares. The constructor collects the
 * LocalWork instances and makes sure the bookkeeping tables exist. It then compares each business
 * name's row in LOCAL_WORK_VERSION with the screen's declared version: mismatches are upgraded or
 * downgraded, and names with no row get their tables created and a row inserted. Last, the
 * inherited table and column cache is filled, and onDeleteOldData later hands a cutoff date to
 * every collected screen.
 */
package com.ixmenex.common.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.LocalWork;

import org.acra.ACRA;
import org.apache.commons.lang3.StringUtils;

public class LocalWorkSQLiteHelper extends UsSQLiteHelper {
    /**
     * Filled once by init and never replaced; onCreate and onDeleteOldData iterate it, so it must
     * be set before any database is opened.
     */
    private UsList<LocalWork> localWorks;

    public LocalWorkSQLiteHelper(Context context, String name, int version, AbstMain[] mains) {
        super(context, name, version);

        // Must run before the first getWritableDatabase call, because SQLiteOpenHelper may call
        // onCreate from there and onCreate iterates localWorks.
        init(mains);

        // SQLiteOpenHelper runs onCreate only for a newly created database, so for a file that
        // already exists it is called here; the bookkeeping tables use IF NOT EXISTS.
        if(exist())
            onCreate(getWritableDatabase());

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Works without a business name take no part in versioning and only get tables through
            // onCreate.
            UsList<LocalWork> localWorks = new UsList<>();
            for(LocalWork localWork : this.localWorks)
                if(localWork.getBusinessName() != null)
                    localWorks.add(localWork);

            if(localWorks.size() > 0) {
                StringBuilder businessNames = new StringBuilder();
                for(LocalWork localWork : localWorks)
                    businessNames.append("'").append(localWork.getBusinessName()).append("',");

                // The names are joined as a quoted list such as 'A','B', and substring drops the
                // trailing comma.
                Cursor c = db.rawQuery("SELECT CD_BUSINESS, CD_VERSION FROM LOCAL_WORK_VERSION WHERE CD_BUSINESS IN (" + businessNames.toString().substring(0, businessNames.length() - 1) + ")", null);
                try {
                    while (c.moveToNext()) {
                        String businessName = c.getString(c.getColumnIndex("CD_BUSINESS"));
                        int tableVersion = c.getInt(c.getColumnIndex("CD_VERSION"));

                        LocalWork localWork = localWorks.find(lw -> lw.getBusinessName().equals(businessName));
                        // add rejects a second work with the same business name, so find returns
                        // the one work owning this row.
                        if(tableVersion != localWork.getTableVersion()) {
                            db.beginTransaction();
                            try {
                                // Example: stored version 3 with declared version 2 calls
                                // onDowngradeTable(db, 3, 2); stored 1 with declared 2 calls
                                // onUpgradeTable(db, 1, 2).
                                if(tableVersion > localWork.getTableVersion())
                                    localWork.onDowngradeTable(db, tableVersion, localWork.getTableVersion());
                                else
                                    localWork.onUpgradeTable(db, tableVersion, localWork.getTableVersion());

                                ContentValues cv = new ContentValues();
                                cv.put("CD_VERSION", localWork.getTableVersion());
                                // The version row changes inside the same transaction, so a failed
                                // migration keeps the old number and is tried again on the next
                                // construction.
                                db.update("LOCAL_WORK_VERSION", cv, "CD_BUSINESS = ?", new String[]{localWork.getBusinessName()});

                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                // 실패 시 트랜잭션은 커밋되지 않고 롤백된다.
                            } finally {
                                db.endTransaction();
                            }
                        }

                        // Removing matched works leaves only those with no version row, which the
                        // next loop treats as new.
                        localWorks.remove(localWork);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }

                for(LocalWork localWork : localWorks) {
                    localWork.onCreateTable(db);

                    ContentValues cv = new ContentValues();
                    cv.put("CD_BUSINESS", localWork.getBusinessName());
                    cv.put("CD_VERSION", localWork.getTableVersion());
                    db.insert("LOCAL_WORK_VERSION", null, cv);
                }
            }
        } catch (Exception e) {
            // Any failure during version sync is only printed; construction still goes on to build
            // the table cache.
            e.printStackTrace();
        }

        initialize();
    }

    /**
     * The null check makes repeated calls do nothing; each main contributes its group entries
     * first, then its quick menus.
     */
    private void init(AbstMain[] mains) {
        if(localWorks == null) {
            localWorks = new UsList<>();

            for (AbstMain main : mains) {
                for (AbstSubGroup group : main.getGroups())
                    for (BaseSub sub : group.getSubs())
                        add(sub);

                for (BaseSub sub : main.getQuickMenus())
                    add(sub);
            }
        }
    }

    private void add(BaseSub sub) {
        if(sub instanceof FormSub) {
            try {
                Class<?> clazz = ((FormSub) sub).getFragmentClass();
                if(LocalWork.class.isAssignableFrom(clazz)) {
                    // newInstance needs an accessible no-argument constructor; a class without one
                    // throws and is skipped by the catch below.
                    LocalWork localWork = (LocalWork) clazz.newInstance();

                    // A work is skipped when one of the same class is already listed, or when its
                    // non-null business name equals a listed one, so the first menu entry wins.
                    if(!localWorks.contains(lw -> lw.getClass() == localWork.getClass() || (localWork.getBusinessName() != null && StringUtils.equals(lw.getBusinessName(), localWork.getBusinessName()))))
                        localWorks.add(localWork);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS LOCAL_WORK_VERSION (" +
                "  CD_BUSINESS     TEXT NOT NULL," +
                "  CD_VERSION \t\tNUMBER NOT NULL DEFAULT 0," +
                "    CONSTRAINT LOCAL_WORK_VERSION PRIMARY KEY ( CD_BUSINESS )" +
                "\t)");
        db.execSQL("CREATE TABLE  IF NOT EXISTS UPDATE_ALERTABLE_VERSION (" +
                "  CD_FORM         TEXT NOT NULL," +
                "  CD_VERSION \t\tNUMBER NOT NULL DEFAULT 0," +
                "    CONSTRAINT UPDATE_ALERTABLE_VERSION PRIMARY KEY ( CD_FORM )" +
                "\t)");
        db.execSQL("CREATE TABLE  IF NOT EXISTS LOCAL_WORK_DELETE_LOG (" +
                "  DT_DATE         TEXT NOT NULL," +
                "  DS_TABLENAME \tTEXT NOT NULL," +
                "  DM_REGISTER     DATETIME DEFAULT CURRENT_TIMESTAMP" +
                "\t)");

        // Each work's table creation is guarded separately so one failure does not stop the rest.
        for(LocalWork localWork : localWorks)
            try {
                localWork.onCreateTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public boolean onDeleteOldData(Context context, String date, Boolean transYn) {
        try {
            // The first exception ends the loop: works already processed keep their deletions and
            // later ones are not called.
            for(LocalWork localWork : localWorks)
                localWork.onDeleteLocalOldDatas(context, getWritableDatabase(), date, transYn);

            return true;
        } catch (Exception e) {
            UsToast.show(context, "알 수 없는 에러가 발생했습니다.");
            // The toast always shows; the silent report goes to ACRA only when it has been
            // initialised.
            if(ACRA.isInitialised())
                ACRA.getErrorReporter().handleSilentException(e);
            return false;
        }
    }
}
