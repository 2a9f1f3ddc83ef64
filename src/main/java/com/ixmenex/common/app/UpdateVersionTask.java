/*
 * Writes each alerted form's current form version into UPDATE_ALERTABLE_VERSION, so the update
 * dialog stops showing those messages. The map comes from UpdateAlertTask, and rows are matched by
 * the form's class name. It only updates rows, because UpdateAlertTask inserted any missing ones.
 */
package com.ixmenex.common.app;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.Map;

class UpdateVersionTask extends UsAsync.OnExecuteCallback {
    final UpdateAlertTask alertTask;
    final Map result;
    final UsSQLiteHelper dbHelper;

    UpdateVersionTask(UpdateAlertTask alertTask, UsSQLiteHelper dbHelper, Map result) {
        this.alertTask = alertTask;
        this.dbHelper = dbHelper;
        this.result = result;
    }

    @Override
    public Object doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        try {
            // All updates commit together; an exception skips setTransactionSuccessful, and
            // endTransaction then rolls the batch back.
            sdb.beginTransaction();
            for (Object o : result.entrySet()) {
                // The map is raw, so each entry is cast to the type UpdateAlertTask built.
                Map.Entry<UpdateAlertable, Pair<Integer, Integer>> entry = (Map.Entry<UpdateAlertable, Pair<Integer, Integer>>) o;
                ContentValues v = new ContentValues();
                v.put("CD_VERSION", entry.getKey().getFormVersion());
                sdb.update("UPDATE_ALERTABLE_VERSION", v, "CD_FORM = ?",
                        new String[]{entry.getKey().getClass().getName()});
            }
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }
        return null;
    }
}
