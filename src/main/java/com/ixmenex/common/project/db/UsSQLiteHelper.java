/*
 * Provides a SQLiteOpenHelper base that keeps its database file in the app's default files
 * directory and caches the name and column list of every table. initialize rebuilds that cache and
 * closes the connection it used. downlaod replaces the database file with one fetched through a
 * Retrofit call, then refreshes the cache. Schema creation is left to subclasses, and onUpgrade
 * does nothing here.
 */
package com.ixmenex.common.project.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmenex.common.utils.DefCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

public abstract class UsSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = UsSQLiteHelper.class.getSimpleName();
    protected final Context context;
    /**
     * Both caches hold what the last initialize call found and stay empty until it runs.
     */
    final List<String> mTables = new ArrayList<>();
    final Map<String, List<String>> mColumns = new HashMap<>();
    final String mName;
    final int mVersion;

    public UsSQLiteHelper(Context context, String name, int version) {
        // Passing a full path rather than a bare name makes the platform open the file in that
        // directory; getPath rebuilds the same path.
        super(context, getDbRootPath(context) + File.separator + name, null, version);
        this.context = context;
        this.mName = name;
        this.mVersion = version;
    }

    public void initialize() {
        this.mTables.clear();
        this.mColumns.clear();
        SQLiteDatabase db = getReadableDatabase();
        Cursor tableCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);

        for(tableCursor.moveToFirst(); !tableCursor.isAfterLast(); tableCursor.moveToNext()) {
            String table = tableCursor.getString(tableCursor.getColumnIndex("name"));
            // The unfiltered query is used only to read column names; its rows are never fetched.
            Cursor c = db.query(table, null, null, null, null, null, null);
            this.mTables.add(table);
            this.mColumns.put(table, Arrays.asList(c.getColumnNames()));
            c.close();
        }

        tableCursor.close();
        // The connection is closed after reading, so the next access through this helper opens it
        // again.
        db.close();
    }

    public boolean isTableAndDataExist(String sTableName)
    {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();

        // The result is true only when the table exists and holds at least one row; a missing
        // table skips the row count.
        if(getIntByQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = '" + sTableName + "'") > 0)
            result = getIntByQuery(db, "SELECT COUNT(*) FROM " + sTableName) > 0;

        db.close();

        return result;
    }

    private static int getIntByQuery(SQLiteDatabase db, String sql){
        Cursor c = null;

        int retVal;
        try{
            c = db.rawQuery(sql, null);

            // An empty result gives -1, which the callers' greater-than-zero checks treat as
            // false.
            if(c.moveToFirst()){
                retVal = c.getInt(0);
            }else{
                return -1;
            }
        }finally {
            if(c != null)
                c.close();
        }

        Log.d(TAG, "getIntByQuery ->  retVal : " + retVal + " :: " + sql);

        return retVal;
    }

    public String getPath(){
        return getDbRootPath(this.context) + File.separator + mName;
    }

    public boolean exist(){
        return new File(getPath()).exists();
    }

    public static String getDbRootPath(Context context){
        return DefCommon.getDefaultFilesDir(context).getPath();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof UsSQLiteHelper))
            return false;

        UsSQLiteHelper usSQLiteHelper = (UsSQLiteHelper) o;
        // Two helpers are equal when they share a database file name, whatever their version or
        // context.
        return mName.equals(usSQLiteHelper.mName);
    }

    public void downlaod(Call<ResponseBody> call) throws IOException {
        Response<ResponseBody> response = call.execute();

        // A failed response stops here before any file is touched, with the server's error body as
        // the message.
        if (!response.isSuccessful()) {
            throw new IllegalStateException(response.errorBody().string());
        }

        // Takes the filename from Content-Disposition, quoted or not, including the filename*
        // form; e.g. filename="data.zip" captures "data.zip" with its quotes, which the next line
        // strips before the .zip check.
        Matcher m = Pattern.compile("filename\\*?=((['\"])[\\s\\S]*?\\2|[^;\\n]*)").matcher(response.headers().get("Content-Disposition"));

        if (m.find() && m.group(1).replaceAll("^['\"]|['\"]$", "").endsWith(".zip")) {
            File file = new File(getPath());

            // Only the first extracted file is used, and it replaces the current database file by
            // rename.
            File f = DefCommon.unzip(response.body().byteStream(), getDbRootPath(this.context)).get(0);

            if(file.exists())
                file.delete();

            f.renameTo(file);
        } else {
            // Any other file name is treated as a raw database file and streamed over the current
            // one.
            FileOutputStream out = new FileOutputStream(getPath());
            try {
                IOUtils.copy(response.body().byteStream(), out);
            } finally {
                out.close();
            }
        }

        initialize();
    }
}
