package com.ixmenex.common.database;

import android.content.Context;

import com.facebook.stetho.inspector.database.DefaultDatabaseConnectionProvider;
import com.facebook.stetho.inspector.database.SqliteDatabaseDriver;
import com.ixmenex.common.project.db.UsSQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 앱의 DB 는 기본 파일 폴더에 있어 Stetho 기본 드라이버가 찾지 못한다: 그 폴더의 .db 파일을 보여준다.
 */
public class UsSqliteDatabaseDriver extends SqliteDatabaseDriver {
    public UsSqliteDatabaseDriver(Context context) {
        super(context, () -> {
            File[] files = new File(UsSQLiteHelper.getDbRootPath(context)).listFiles((dir, name) -> name.endsWith(".db"));
            return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        }, new DefaultDatabaseConnectionProvider());
    }
}
