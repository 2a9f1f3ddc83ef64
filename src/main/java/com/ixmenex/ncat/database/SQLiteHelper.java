/*
 * Opens the app's SQLite database through UsSQLiteHelper and runs its initialize step during
 * construction, while onCreate adds nothing here.
 */
package com.ixmenex.ncat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixmenex.common.project.db.UsSQLiteHelper;

public class SQLiteHelper extends UsSQLiteHelper {
    public SQLiteHelper(Context ctx, String fileName, int version) {
        super(ctx, fileName, version);
        initialize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
