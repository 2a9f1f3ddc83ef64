package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 서버에서 내려받는 DB (master.db). 파일은 다운로드가 만들므로 여기서 열거나 만들지 않는다.
 */
public class DefaultSQLiteHelper extends UsSQLiteHelper {
    public DefaultSQLiteHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
