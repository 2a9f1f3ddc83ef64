/*
 * Static helpers for an Android app. They unpack ZIP streams into a directory and refuse any entry
 * that would land outside it. They format and parse dates and grouped numbers, convert between
 * text and hex for tag codes, report network state, and create or widen SQLite tables from a
 * column list. Other helpers switch activities, download an update package and hand it to the
 * system installer, and send reader-disconnect statistics to a server. Printer dialogs run
 * PrinterHelper through UsAsync. Much of this state lives in DefPref preferences: the last printer
 * address, the "don't ask" flag, download progress and connection counters. Both update paths
 * write and then open the same "update.apk" file in getDefaultFilesDir.
 */
package com.ixmenex.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.JsonSyntaxException;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.UsDlgAdapter;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Info_Reader;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.ex.RecordSet;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.printer.PrinterDiscoverer;
import com.ixmenex.printer.PrinterHelper;
import com.ixmenex.printer.executer.PrinterExecuter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.acra.ACRA;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Only static members are shown, so callers use DefCommon.method(...) directly. The formatter
 * fields are shared instances that formatDate, parseDate, getDate and getDetailDisplayDate all
 * reuse.
 */
public class DefCommon
{
    private static final String TAG = "DefCommon";

    /**
     * The "#,###" pattern groups the integer part in threes, so 1234567 becomes "1,234,567".
     * formatDecimal relies on this field.
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###");
    /**
     * The date formatters use the device's default locale and time zone. CODE gives an 8-digit
     * year-month-day string, DISPLAY inserts dashes, and DETAIL adds the 24-hour time of day.
     */
    protected static final SimpleDateFormat DATE_FORMAT_CODE = new SimpleDateFormat("yyyyMMdd");
    protected static final SimpleDateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("yyyy-MM-dd");
    protected static final SimpleDateFormat DATE_FORMAT_DISPLAY_DETAIL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Holder idiom: each nested holder class is initialized by the JVM only on the first call to
     * its getter. Each format is therefore built lazily and exactly once, and later calls return
     * that same instance.
     */
    public static class DefaultFormat {

        private DefaultFormat() { }
        private static class DefaultDateFormatHolder {
            public static final SimpleDateFormat defDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        private static class DefaultDecimalFormatHolder {
            public static final DecimalFormat defDecimalFormat = new DecimalFormat("###,###");
        }
        public static SimpleDateFormat getDefDateFormatInstance() {
            return DefaultDateFormatHolder.defDateFormat;
        }
        public static DecimalFormat getDefDecimalFormatInstance() {
            return DefaultDecimalFormatHolder.defDecimalFormat;
        }
    }

    /**
     * This one size is used for the unzip copy buffer and for the buffered input and output
     * streams wrapped around the ZIP data.
     */
    private static int BUFFER_SIZE = 8192;

    /**
     * ZIP 압축파일 풀기
     *
     * @param is InputStream
     * @param dir 압축풀 경로(디렉토리명)
     * @return 압축 푼 파일
     * @throws IOException 임의의 IO 에러
     */
    public static UsList<File> unzip(InputStream is, String dir) throws IOException
    {
        // Collects one File per ZIP entry in stream order. Directory entries are included, not
        // only regular files.
        UsList<File> unzippedFiles = new UsList<>();

        // Vars
        ZipEntry ze = null;
        int count;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {

            // The separator must be present because entry paths are built by plain concatenation.
            // Without it, "out" plus "a.txt" would become "outa.txt" beside the target folder
            // instead of inside it.
            if (!dir.endsWith(File.separator)) { dir += File.separator; }
            File rootDir = new File(dir);
            // Check for existing directory
            if (!rootDir.isDirectory()) {
                rootDir.mkdirs();
            }
            // The canonical form resolves ".." segments and symbolic links, so the containment
            // test below compares real locations, not the spelling of the paths.
            String rootCanonicalPath = rootDir.getCanonicalPath();
            // A trailing separator is added to the prefix so that a sibling such as "/data/out2"
            // does not pass a startsWith test against "/data/out".
            String rootCanonicalPrefix = rootCanonicalPath.endsWith(File.separator)
                    ? rootCanonicalPath : rootCanonicalPath + File.separator;

            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is, BUFFER_SIZE));

            try {
                // Loop All Entry
                while( (ze = zin.getNextEntry()) != null ){

                    // source path
                    String path = dir + ze.getName();

                    File unzipFile = new File(path);
                    String unzipCanonicalPath = unzipFile.getCanonicalPath();
                    // An entry such as "../x" resolves outside the root. It throws IOException,
                    // which aborts the whole extraction. Files written before that point stay on
                    // disk, and the partly built list is not returned.
                    if (!unzipCanonicalPath.equals(rootCanonicalPath)
                            && !unzipCanonicalPath.startsWith(rootCanonicalPrefix)) {
                        throw new IOException("Entry is outside of the target dir: " + ze.getName());
                    }
                    // The file is recorded before it is created or written. An entry that later
                    // fails to copy still sits in the list, but the list is lost when the
                    // exception propagates.
                    unzippedFiles.add(unzipFile);

                    // is Directory ??
                    if ( ze.isDirectory() ) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else { // is File ?

                        // check parent path and 디렉토리 없으면 만들기
                        File parentDir = unzipFile.getParentFile();
                        if (parentDir != null && !parentDir .isDirectory()) {
                            parentDir .mkdirs();
                        }

                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(unzipFile, false), BUFFER_SIZE);

                        try {
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // at the end of the archive. Each pass of this loop therefore copies
                            // exactly one entry.
                            while ((count = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            zin.closeEntry(); // last line
                        } finally {
                            // Flush and close run in finally so the output file handle is released
                            // even when reading the entry throws.
                            bos.flush();
                            bos.close();
                        }
                    }
                }
            } finally {
                // Closing the ZipInputStream also closes the BufferedInputStream and the caller's
                // stream it wraps. The caller must not reuse the stream after this method returns.
                zin.close();
            }

        } catch (Exception ex) {
            // The error is logged and rethrown unchanged. Precise rethrow lets the method keep
            // declaring only IOException, since the try block throws no other checked type.
            Log.e(TAG, "Unzip exception", ex);
            throw ex;
        }

        return unzippedFiles;
    }

    /**
     * 색상 어둡게 처리
     * @param color color int
     * @return color int
     */
    public static int darkenColor(int color) {
        // Converts to hue, saturation and value, then scales only the value (brightness) by 0.8. A
        // value of 1.0 becomes 0.8, and hue and saturation are unchanged.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        // This HSVToColor overload takes no alpha argument, so the returned color is always fully
        // opaque, whatever alpha the input had.
        return Color.HSVToColor(hsv);
    }

    /**
     * 날짜로 parsing 가능한 지 확인하기
     * @param target 문자열
     * @param pattern SimpleDateFormat 패턴
     * @return 성공 or 실패
     */
    public static boolean tryDateFormatCheck(String target, String pattern) {
        boolean tryDateFormat = false;
        // A new formatter is built on each call, with the Korean locale. A null or invalid pattern
        // makes the constructor throw before the try block, so that exception reaches the caller.
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(pattern, Locale.KOREA);
        // Strict parsing rejects out-of-range fields, such as a month of 13, instead of rolling
        // them into the next year. Text after a valid date is still accepted, because parse need
        // not consume the whole string.
        DATE_FORMAT.setLenient(false);
        try {
            Date date = DATE_FORMAT.parse(target);
            tryDateFormat = true;
        } catch (Exception e) {
            tryDateFormat = false;
        }
        return tryDateFormat;
    }

    /**
     * int형의 값을 3자리 콤마를 붙여서 return해준다(e.x 1,234)
     * @param i int
     * @return number with 3 comma
     */
    public static String formatDecimal(int i){
        try {
            // Formats through the shared grouping pattern. If formatting throws, the plain decimal
            // digits are returned instead.
            return DECIMAL_FORMAT.format(i);
        } catch (Exception e) {
            return String.valueOf(i);
        }
    }

    /**
     * String의 값을 3자리 콤마를 붙여서 return해준다(e.x 1,234)
     * @param s string
     * @return number with 3 comma
     */
    public static String formatDecimal(String s){
        // Removing existing commas lets already formatted input be reformatted: "1,234" becomes
        // 1234, which becomes "1,234" again. Null input, non-digits or values outside the int
        // range throw from this line or from parseInt.
        s = s.replace(",", "");
        return formatDecimal(Integer.parseInt(s));
    }

    /**
     * 날짜 변환하기
     * @param type 날짜 형식
     * @param target calendar
     * @return 날짜 형식의 문자
     */
    public static String formatDate(CDS.Type type, Calendar target) {
        // Only CODE and DISPLAY are handled. Any other type, including null, returns the literal
        // text "type is null" rather than throwing, so callers receive that string as if it were a
        // date.
        if (type == CDS.Type.CODE) {
            return DATE_FORMAT_CODE.format(target.getTime());
        } else if (type == CDS.Type.DISPLAY) {
            return DATE_FORMAT_DISPLAY.format(target.getTime());
        } else {
            return "type is null";
        }
    }

    /**
     * 날짜 문자열 파싱하기
     * @param type 날짜 형식
     * @param target 파싱 대상
     * @return 날짜
     */
    public static Date parseDate(CDS.Type type, String target) {
        // Only ParseException is caught, and it becomes null. Unknown or null types also fall
        // through to null. The shared formatters are lenient, so out-of-range fields roll over
        // instead of failing.
        try {
            if (type == CDS.Type.CODE) {
                return DATE_FORMAT_CODE.parse(target);
            } else if (type == CDS.Type.DISPLAY) {
                return DATE_FORMAT_DISPLAY.parse(target);
            }
        } catch (ParseException e) {
            return null;
        }
        return null;
    }

    /**
     * (현재 날짜 날짜로부터) 몇일 후(전) 날짜
     * @param addDays (현재 날짜 날짜로부터) 몇일 후(전) Nullable
     * @return 날짜 {type: YMD}
     */
    public static String getDate(Integer addDays) {
        // A null addDays means today, and negative values move into the past. Calendar.add carries
        // across month and year ends, so adding 1 on the last day of a month gives the first day
        // of the next month.
        Calendar cal = Calendar.getInstance();
        if (addDays != null) {
            cal.add(Calendar.DATE, addDays);
        }
        return DATE_FORMAT_CODE.format(cal.getTime());
    }

    /**
     * (현재 시간날짜 날짜로부터) 몇일 후(전) 시간날짜
     * @param addDays (현재 시간날짜 날짜로부터) 몇일 후(전) Nullable
     * @return 날짜 {type: yyyy-MM-dd HH:mm:ss}
     */
    public static String getDetailDisplayDate(Integer addDays) {
        // Same day shift as getDate, but the result keeps the current time of day and uses the
        // "yyyy-MM-dd HH:mm:ss" form.
        Calendar cal = Calendar.getInstance();
        if (addDays != null) {
            cal.add(Calendar.DATE, addDays);
        }
        return DATE_FORMAT_DISPLAY_DETAIL.format(cal.getTime());
    }

    /**
     * set RadioGroup Enable
     *
     * @param rg      : RadioGroup
     * @param isEnable : RadioButton Enable[true] / Disable[false]
     * @deprecated
     */
    @Deprecated
    public static void setEnableRadioGroup(RadioGroup rg, boolean isEnable) {
        // Returns early when the group already has the requested state, so the children are not
        // visited at all in that case.
        if (rg.isEnabled() == isEnable) {
            return;
        }

        rg.setEnabled(isEnable);
        for (int index = 0; index < rg.getChildCount(); index++) {
            // When DefSetting.YN_RFID_BRAND is false, the rb_work_rfid button is forced to
            // disabled even while the rest of the group is being enabled. Only direct children of
            // the group are visited.
            if (!DefSetting.YN_RFID_BRAND && rg.getChildAt(index).getId() == R.id.rb_work_rfid) {
                rg.getChildAt(index).setEnabled(false);
                continue;
            }
            rg.getChildAt(index).setEnabled(isEnable);
        }
    }

    /**
     * Network connection state
     * 특정 Server와 Socket연결 하는 method 적용하면 더 좋을수 있음
     *
     * @param context : Context
     * @return State
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;

        // Uses the application context to get the system service. getActiveNetworkInfo returns
        // null when there is no default network, and that case yields false.
        ConnectivityManager connecMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connecMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            result = true;
        }

        return result;
    }

    /**
     * Get Network type and strength
     *
     * @param context : Context
     * @return String
     */
    public static String getNetworkStatusString(Context context) {
        String result = "";
        ConnectivityManager connecMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connecMgr.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //WIFI
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // With 101 levels, calculateSignalLevel maps the RSSI onto 0 to 100, so the value
                // prints directly as a percentage, for example "Network : WIFI, Power : 72%".
                int netStrength = WifiManager.calculateSignalLevel(info.getRssi(), 101);
                result = String.format("Network : %s, Power : %d%%", netInfo.getTypeName(), netStrength);

            } else {
                //Mobile
                result = String.format("Network : %s", netInfo.getTypeName());
            }
        } else {
            result = "Network isn't Activited.";
        }

        return result;
    }

    /**
     * String To Hex
     *
     * @param str
     * @return
     */
    public static String stringToHex(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            // Each UTF-16 char is written as at least two uppercase hex digits, so "AB" becomes
            // "4142". A char above 0xFF produces more digits, so the output is not a fixed two
            // digits per character.
            result += String.format("%02X", (int) str.charAt(i));
        }

        return result;
    }

    /**
     * Hex To String
     *
     * @param str
     * @return
     */
    public static String hexToString(String str) {
        String result = "";

        try {
            // BigInteger parses the whole string as one number. toByteArray drops leading zero
            // bytes and prepends a 0x00 sign byte when the top bit is set. The bytes are then
            // decoded as UTF-8, so "4142" gives "AB".
            byte[] raw = new BigInteger(str, 16).toByteArray();
            result = new String(raw, "utf-8");

            // The decoded text is accepted only if every char is a letter or digit. A space, a
            // sign byte or a replacement char for invalid UTF-8 makes the method return the
            // original hex input unchanged.
            for (char ch : result.toCharArray()) {
                if (!Character.isLetter(ch) && !Character.isDigit(ch)) {
                    return str;
                }
            }
        } catch (Exception e) {
            // Non-hex input makes BigInteger throw, and that case also returns the input unchanged
            // instead of failing.
            e.printStackTrace();
            return str;
        }

        return result;
    }

    /**
     * HEX convert to String
     *
     * @param str EPC데이터
     * @return 변환된 String
     */
    public static String hexToStringForest(String str) {
        String result = "";
        try {
            // The first 28 hex digits (up to 14 bytes) are decoded as text. Digits 28 to 31 are
            // appended verbatim, and anything after position 32 is ignored. Input shorter than 32
            // chars throws in substring, which the catch turns into returning the input.
            String resultStr = str.substring(0, 28); // EPC
            String resultEnd = str.substring(28, 32); // EPC
            byte[] raw = new BigInteger(resultStr, 16).toByteArray();
            result = new String(raw, "utf-8");
            result += resultEnd;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }

        return result;
    }

    /**
     * String convert to HEX
     *
     * @param str String
     * @return EPC
     */
    public static String stringToHexStringForest(String str) {
        // Pads with spaces to exactly 14 chars: "ABC" gains 11 spaces. Fourteen single-byte chars
        // give 28 hex digits, which is the prefix length hexToStringForest decodes. Input of 14 or
        // more chars is left as is, and the trailing spaces survive a round trip.
        if (str.length() <= 13) {
            for (int i = str.length(); i <= 13; i++) {
                str += " ";
            }
        }
        StringBuilder sb = new StringBuilder();
        //turn to hex
        byte[] bs = str.getBytes();
        for (byte b : bs) {
            // Masking with 0xFF keeps byte values from 0x80 up from printing as negative numbers,
            // so each byte gives exactly two digits.
            sb.append(String.format("%02X", (b & 0xFF)));
        }
        return sb.toString();
    }

    /**
     * Only null and the empty string count as blank. A string of spaces returns false.
     */
    public static boolean isNullOrBlank(String s) {
        return s == null || "".equals(s);
    }

    /**
     * 현재 날짜 설정하기
     *
     * @param dateType : 날짜 타입 - [YMD]yyyyMMdd, [YM]yyyyMM, [HMS]hh:mm:ss, [YMDHMS]yyyyMMddhh:mm:ss, [Z]Z, [Y]yyyy, [MD]MM/dd
     * @return
     */
    public static String getTodayDate(String dateType) {
        // 현재 Milliseconds
        long systemMilliseconds = System.currentTimeMillis();
        // 현재 Millisecond를 Date에 셋팅
        Date todayDate = new Date(systemMilliseconds);
        // 현재 날자를 원하는 타입으로 변경
        String today = new SimpleDateFormat(dateType).format(todayDate);
        // 현재 날자 리턴
        return today;
    }

    /**
     * 오늘 날짜에서 특정 일수를 뺀 날짜 가져오기
     *
     * @param dateType
     * @param minusDay
     * @return
     */
    public static String getTodayMinusGapDate(String dateType, int minusDay) {
        Date now = new Date();
        // A negative minusDay moves forward in time. DateFormatUtils formats with the default time
        // zone and locale, so ("yyyyMMdd", 7) gives the date one week earlier.
        Date gapDay = DateUtils.addDays(now, -minusDay);
        return DateFormatUtils.format(gapDay, dateType);
    }

    /**
     * 테이블 생성 도우미 함수
     * {@link DefCommon#createOrAlterTable(SQLiteDatabase, String, List)}
     * 를 대신해서 사용
     * @param tbName 테이블명
     */
    @Deprecated
    public static void createOrAlterTable(String tbName) {
        // Looks up which helper owns the table and what its columns are, then delegates. The
        // delegate closes the database it was given.
        UsSQLiteHelper selectedDB = ProjectManager.dbHelper().findDbByTableName(tbName);
        SQLiteDatabase db = selectedDB.getWritableDatabase();
        createOrAlterTable(db, tbName, ProjectManager.dbHelper().getTableColumns(tbName));
    }

    /**
     * Every column is declared varchar(1). If the table is missing, one CREATE statement is built
     * from all the columns. Otherwise each column absent from the stored schema text is added with
     * ALTER. The database is closed at the end, so the caller's handle is unusable afterwards.
     */
    public static void createOrAlterTable(SQLiteDatabase db, String tbName, List<String> tbColumnList) {
        RecordSet rs;
        boolean isCreate = false;

        // A lookup in sqlite_master that yields no first row means the table does not exist yet.
        // That switches the method into create mode.
        if (!(rs = RecordSet.Import(db, String.format(
                " select  type, name" +
                " from    sqlite_master" +
                " where   type = 'table' " +
                " and     name = '%s' ", tbName))).next()) {
            isCreate = true;
        }

        // The column definitions accumulate here, each followed by ", ". The trailing separator is
        // cut off before the statement is executed.
        String createQuery = String.format(" create table %s ( ", tbName);
        for (String columnName : tbColumnList) {
            if (isCreate) {
                createQuery += String.format(" %s varchar(1), ", columnName);
            } else {
                if (!(rs = RecordSet.Import(db, String.format(
                        " select  type, name, sql" +
                        " from    sqlite_master" +
                        " where   type = 'table' " +
                        " and     name = '%s' " +
                        " and     sql like '%%%s%%' ", tbName, String.format("%s varchar(1)", columnName)))).next()) {
                    try {
                        // A failing ALTER is swallowed so that the remaining columns are still
                        // attempted.
                        db.execSQL(String.format(" alter table %s add column %s varchar(1) ", tbName, columnName));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        if (isCreate) { // Create Initial Table
            // Cutting the last two chars removes the final ", ", giving for example "create table
            // T ( a varchar(1), b varchar(1) )". With an empty column list the cut removes the
            // opening parenthesis, execSQL throws, and the close below is skipped.
            db.execSQL(createQuery.substring(0, createQuery.length()-2) + " ) ");
        }

        db.close();
    }

    /**
     * 특정 유효코드인지 확인
     * @param reqCode 코드
     * @return
     */
    public static boolean isValidateCode(String reqCode) {
        // 코드가 RFID 인경우 앞의 4자리를 제거해서 32자리 확인한다
        if (reqCode.length() > 32) {
            // Input longer than 32 chars loses its first 4 chars, then exactly 32 must remain. For
            // example, 36 chars pass and 34 chars fail. Only the length is checked, not the
            // content.
            reqCode = reqCode.substring(4);
        }
        if (reqCode.length() != 32) return false;

        return true;
    }

    public static String transValidateCode(String reqCode) {
        // 코드가 RFID 인경우 앞의 4자리를 제거해서 32자리 확인한다
        if (reqCode.length() > 32) {
            // Same length rule as isValidateCode, but it returns the trimmed 32-char code, or null
            // when the length does not fit.
            reqCode = reqCode.substring(4);
        }
        if (reqCode.length() != 32) return null;

        return reqCode;
    }

    public static void finishAndNextActivity(Context currentContext, Class nextActivityClass) {
        // No menu type is passed, so the switch happens only when the target class differs from
        // the current context's class.
        finishAndNextMainMenuActivity(currentContext, nextActivityClass, null);
    }
    public static void finishAndNextMainMenuActivity(Context currentContext, MenuType menuType) {
        // Always targets MenuActivity. This allows moving between menu screens of the same
        // activity class when the requested menu type differs.
        finishAndNextMainMenuActivity(currentContext, MenuActivity.class, menuType);
    }
    private static void finishAndNextMainMenuActivity(Context currentContext, Class nextActivityClass, MenuType menuType) {
        Intent nextActivity = new Intent(currentContext, nextActivityClass);

        // Starts the target only when its class differs from the current one, or when a menu type
        // was given that differs from MenuActivity.getCurrentMenuType(). Requesting the menu
        // already shown in MenuActivity does nothing.
        if (currentContext != null &&
                nextActivityClass != null && (!currentContext.getClass().getName().equals(nextActivityClass.getName()) // 다른 Activity일때 처리
                    || (menuType != null && !MenuActivity.getCurrentMenuType().equals(menuType)))) { // Main Menu화면간에 이동일때 처리

            // With SINGLE_TOP, if the target is already on top of the task, that instance receives
            // the intent instead of a new one being created. The menu type travels as an extra
            // keyed by MenuType's class name, and it is null when none was given.
            nextActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nextActivity.putExtra(MenuType.class.getName(), menuType);
            currentContext.startActivity(nextActivity);

            // The current activity finishes after the new one starts, so Back does not return to
            // it. A non-Activity context only starts the target.
            if (currentContext instanceof Activity) {
                ((Activity) currentContext).finish();
            }
        }
    }

    /**
     * Resumable download into "update.apk": bytes already on disk are kept, and the server is
     * asked only for the remainder. A byte count stored in DefPref.LAST_DOWNLOAD_PERCENTAGE drives
     * the progress bar across retries. On success the file is handed to the package installer.
     */
    private static class ApkFileDownloadTask extends AsyncTask<Void, String, Object> {
        private Context mContext;
        private ProgressDialog mDlg;
        private String mDownUrl;

        public ApkFileDownloadTask(Context context, String downUrl) {
            mContext = context;
            mDownUrl = downUrl;

            // The progress dialog is built and shown from the constructor, so the task has to be
            // created on a thread that can show dialogs, normally the main thread.
            mDlg = new ProgressDialog(mContext);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setMessage(mContext.getString(R.string.msg_downloading));
            // Retry dismisses this dialog and starts a fresh task. That task resumes from whatever
            // bytes the failed attempt left in the file.
            mDlg.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.btn_try_again),
                    (dialog, which) -> {
                        mDlg.dismiss();
                        new ApkFileDownloadTask(mContext, mDownUrl).execute();
                    });
            mDlg.show();
            // The retry button stays disabled while downloading. onPostExecute enables it only
            // after a failure.
            mDlg.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            RandomAccessFile downFile = null;
            InputStream is = null;
            try {
                File file = new File(DefCommon.getDefaultFilesDir(mContext), "update.apk");
                if (!file.exists()) {
                    file.createNewFile();
                }
                downFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                long downRead = downFile.length();
                // Seeking to the current length makes every write below append. downRead is the
                // resume offset.
                downFile.seek(downRead);

                URL url = new URL(mDownUrl);
                URLConnection con = url.openConnection();
                // Asks for the bytes from the resume offset to the end. With 1000 bytes on disk
                // the header is "bytes=1000-".
                con.setRequestProperty("Range", "bytes=" + String.valueOf(downRead) + "-");
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.connect();

                long contentLen = con.getContentLength();
                // For a partial (206) reply the content length covers only the remainder. Adding
                // the bytes already held gives the full file size used as the progress
                // denominator.
                long fileLen = contentLen + downRead;
                int responseCode = ((HttpURLConnection) con).getResponseCode();
                // The download counts as already complete in three cases: the server reports no
                // length (-1 or 0), the remaining length equals the bytes on disk, or the server
                // rejects the range with 416 while at least 7000000 bytes are held. In these cases
                // no body is read.
                if (contentLen <= 0 || (contentLen == downRead) || (responseCode == 416 && downRead >= 7000000)) {
                    return true;
                } else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // A 200 reply means the server ignored the range and is sending the whole
                    // file. The file is truncated and the stored count reset so that progress
                    // restarts from zero.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        downFile.setLength(0);
                        downRead = 0;
                        fileLen = contentLen;
                        DefPref.LAST_DOWNLOAD_PERCENTAGE.set(0);
                    }
                    is = con.getInputStream();
                    byte[] buf = new byte[4096];
                    // Despite its name, the stored value is a running byte count, not a percent.
                    // Multiplying in long avoids int overflow, so 3,000,000 of 6,000,000 bytes
                    // publishes 50.
                    int lenLast = DefPref.LAST_DOWNLOAD_PERCENTAGE.get();
                    int len;
                    if (downRead < fileLen) {
                        while ((len = is.read(buf)) != -1) {
                            lenLast += len;
                            publishProgress("progress", String.valueOf((int) ((lenLast * 100L) / fileLen)));
                            // The count is saved after every chunk so that a retried task
                            // continues the percentage where this one stopped.
                            DefPref.LAST_DOWNLOAD_PERCENTAGE.set(lenLast);
                            downFile.write(buf, 0, len);
                        }
                    }
                    downFile.close();
                    is.close();
                    // Any other status, such as 404, skips both branches and ends at the final
                    // return false, which shows the failure toast.
                    return true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Errors are sorted for the user: a JSON parse error shows a bad-response message,
                // and IO or response errors distinguish an unreachable server from no network.
                // Anything else shows the exception itself and is reported silently to ACRA when
                // it is initialised. Every error path returns false.
                if (e instanceof JsonSyntaxException) {
                    UsDlgSimple.build(mContext)
                            .setMsg(R.string.msg_server_response_is_wrong)
                            .show();
                    UsRetrofit.handleException(e);
                }
                else if (e instanceof IOException || e instanceof UsRetrofit.ResponseException) {
                    if (DefCommon.isNetworkConnected(mContext)) {
                        UsDlgSimple.build(mContext)
                                .setMsg(R.string.msg_server_isnt_response)
                                .show();
                        UsRetrofit.handleException(e);
                    } else {
                        UsDlgSimple.build(mContext)
                                .setMsg(R.string.msg_network_isnt_connected)
                                .show();
                    }
                }
                else {
                    UsDlgSimple.build(mContext)
                            .setException(e)
                            .show();
                    if (ACRA.isInitialised()) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                }
            }
            finally {
                // Streams are closed again quietly here. A second close after the success path has
                // no effect, and close errors are ignored.
                try {
                    if (is != null) is.close();
                } catch (IOException ignored) { }
                try {
                    if (downFile != null) downFile.close();
                } catch (IOException ignored) { }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background step returns a Boolean, so a true result means the file is complete.
            // The stored byte count is cleared so that the next download starts from zero.
            if (o != null && (boolean) o) {
                DefPref.LAST_DOWNLOAD_PERCENTAGE.set(0);
                mDlg.dismiss();

                File file = new File(DefCommon.getDefaultFilesDir(mContext), "update.apk");

                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android N 이상- 파일 경로 받아오는 부분 변경
                    apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
                } else {
                    apkUri = Uri.fromFile(file);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //임시적으로 모든 권한을 부여
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                mDlg.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only "progress" messages are published by this task. The dialog's maximum keeps its
            // default of 100, which matches the percent values sent.
            if (values[0].equals("progress")) {
                mDlg.setProgress(Integer.parseInt(values[1]));
            }
            else if (values[0].equals("max")) {
                mDlg.setMax(Integer.parseInt(values[1]));
            }
        }
    }

    /**
     * Uses the app-specific external files folder while external storage is mounted, otherwise
     * internal storage. Both update paths and onPostExecute call this, so they agree on where
     * "update.apk" lives.
     */
    public static File getDefaultFilesDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return context.getExternalFilesDir(null);
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Uses the resumable task when installing from outside the store is allowed. Otherwise it
     * posts a dialog to the main looper that links to the security settings, and that dialog
     * cannot be cancelled.
     */
    public static void testUpdateAPK(Activity activity, String downUrl) {
        if (checkInstallNonMarketApps(activity)) {
            new ApkFileDownloadTask(activity, downUrl).execute();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> new AlertDialog.Builder(activity)
                    .setTitle(R.string.msg_install_blocked)
                    .setMessage(Html.fromHtml(activity.getString(R.string.msg_install_non_market_apps)))
                    .setPositiveButton(R.string.common_setting, (dialog, which) -> {
                        Intent settingPage = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        activity.startActivity(settingPage);
                    })
                    .setCancelable(false)
                    .show());
        }
    }

    /**
     * Unlike testUpdateAPK, this always downloads the whole file again with no resume, and shows
     * no progress dialog. Any reply other than 200 yields false and the failure toast.
     */
    public static void updateAPK(final Activity activity, final String downUrl) {
        if (checkInstallNonMarketApps(activity)) {
            UsAsync.execute(activity, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    URL url = new URL(downUrl);

                    //다운로드 설정
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        File file = new File(DefCommon.getDefaultFilesDir(activity), "update.apk");
                        // The folder is created and any old file deleted first, so the new
                        // download never mixes with leftover bytes.
                        file.getParentFile().mkdirs();
                        file.delete();
                        // try-with-resources closes both streams even when a read or write throws.
                        // The explicit closes inside are then repeated harmlessly.
                        try (InputStream is = con.getInputStream();
                             FileOutputStream fos = new FileOutputStream(file)) {

                            /** 2.파일 읽기**/
                            byte[] buffer = new byte[4096];
                            /** 3.파일 기록**/
                            int size;
                            while ((size = is.read(buffer)) != -1) fos.write(buffer, 0, size);

                            /** 4.스트림 종료**/
                            fos.close();
                            is.close();
                            return true;
                        }
                    }
                    return false;
                }

                /**
                 * 스트림이 정상적으로 종료된 경우 다음 작업이 진행된다.
                 */
                @Override
                public void onPostExecute(Boolean result) {

                    if (result != null && result) {
                        File file = new File(DefCommon.getDefaultFilesDir(activity), "update.apk");

                        Uri apkUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //Android N 이상- 파일 경로 받아오는 부분 변경
                            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                        } else {
                            apkUri = Uri.fromFile(file);
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //임시적으로 모든 권한을 부여
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        activity.startActivity(intent);
                    } else {//파일 다운로드에 실패한 경우
                        Toast.makeText(activity, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> new AlertDialog.Builder(activity)
                    .setTitle(R.string.msg_install_blocked)
                    .setMessage(Html.fromHtml(activity.getString(R.string.msg_install_non_market_apps)))
                    .setPositiveButton(R.string.common_setting, (dialog, which) -> {
                        Intent settingPage = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        activity.startActivity(settingPage);
                    })
                    .setCancelable(false)
                    .show());
        }
    }
    private static boolean checkInstallNonMarketApps(Activity activity) {
        int nonMarketAppsEnabled;
        // Before API 17 the flag lives in Settings.Secure, and from API 17 in Settings.Global. A
        // missing value defaults to 0, which is treated as installation not allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            nonMarketAppsEnabled = Settings.Secure.getInt(activity.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        }
        else {
            nonMarketAppsEnabled = Settings.Global.getInt(activity.getContentResolver(),
                    Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        }
        return nonMarketAppsEnabled != 0;
    }

    public static void readerConnectionInfoSendToServer(Context context, int errorCode) {
        String errorMsg;
        // Turns a reader error code into readable text. Unlisted codes get a generic message
        // containing the number, and the overload below does the reporting.
        switch (errorCode) {
            case -8:
                errorMsg = "SD Connect Error(-8) DUP_CMD_ERROR";
                break;
            case -4:
                errorMsg = "Serial Error(-4) OTHER_CMD_RUNNING_ERROR || Command State Error(-4) OTHER_CMD_RUNNING_ERROR";
                break;
            case -32:
                errorMsg = "Timeout Error(-32) ACCESS_TIMEOUT";
                break;
            // -1 ~ -14
            case -1:
                errorMsg = "(-1) OTHER_ERROR";
                break;
            case -3:
                errorMsg = "(-3) ARGUMENT_ERROR";
                break;
            case -5:
                errorMsg = "(-5) SD_NOT_CONNECTED";
                break;
            case -6:
                errorMsg = "(-6) MODE_ERROR";
                break;
            case -7:
                errorMsg = "Condition Error(-7) READER_OR_SERIAL_STATUS_ERROR";
                break;
            case -9:
                errorMsg = "(-9) ALREADY_DISCONNECTED";
                break;
            case -14:
                errorMsg = "(-14) CHARGING_STATE_ERROR";
                break;
            case -13:
                errorMsg = "(-13) FILE_IS_NOT_EXIST";
                break;
            case -12:
                errorMsg = "(-12) LOW_BATTERY";
                break;
            case -36:
                errorMsg = "(-36) NOT_SUPPORTED_API";
                break;
            default:
                errorMsg = "알 수 없는 에러(" + errorCode + ")";
                break;
            }
        DefCommon.readerConnectionInfoSendToServer(context, errorMsg);
    }

    public static void readerConnectionInfoSendToServer(Context context, String errorMsg) {
        // The end time is stored first and the disconnect counter incremented before the snapshot
        // below. The counts sent therefore already include this disconnect.
        DefPref.END_READER_CONNECTION_TIME.set(new SimpleDateFormat("yyyy년 MM년 dd일 HH시mm분ss초").format(new Date()));
        DefPref.DISCONNECT_TIMES.set(DefPref.DISCONNECT_TIMES.get() + 1);

        // uptimeMillis counts time since boot excluding deep sleep. Converting to hours truncates,
        // so 5,400,000 ms becomes 1.
        final int OPERATION_HOUR = (int) TimeUnit.MILLISECONDS.toHours(SystemClock.uptimeMillis()); // 동작시간
        Activity lastResumeActivity = null;
        // Only the application object (AbstApp) can supply the last resumed activity. Any other
        // context leaves both activity and fragment reported as the text "null".
        if (context != null && context instanceof AbstApp) {
            lastResumeActivity = ((AbstApp) context).getLastResumeActivity();
        }

        Info_Reader info = new Info_Reader();
        info.START_READER_CONNECTION_TIME = DefPref.START_READER_CONNECTION_TIME.get();
        info.END_READER_CONNECTION_TIME = DefPref.END_READER_CONNECTION_TIME.get();
        info.TRY_CONNECTION_TIMES = DefPref.TRY_CONNECTION_TIMES.get();
        info.FAIL_CONNECTION_TIMES = DefPref.FAIL_CONNECTION_TIMES.get();
        info.DISCONNECT_TIMES = DefPref.DISCONNECT_TIMES.get();
        info.LAST_ACTIVITY = lastResumeActivity == null ? "null" : lastResumeActivity.getClass().getSimpleName();
        // The fragment name is read only when the last activity is a MenuActivity. That activity's
        // current fragment is then assumed to be present.
        info.LAST_FRAGMENT = lastResumeActivity == null || !(lastResumeActivity instanceof MenuActivity) ? "null" : ((MenuActivity) lastResumeActivity).getFragment().getClass().getSimpleName();
        info.OPERATION_HOUR = OPERATION_HOUR;
        info.TOTAL_READ_TIMES = DefSetting.TOTAL_READ_TIMES;
        info.REMARK = errorMsg;

        // client --> server 인식 실패 시간 넘김
        // 인터넷이 연결되어있는 상태일 경우에만 서버로 전송
        if (context != null && isNetworkConnected(context)) {
            UsAsync.execute(context, new UsAsync.OnExecuteCallback() {
                @Override
                public Object doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // execute() runs the call synchronously inside doInBackground and returns its
                    // response. Nothing uses the result.
                    return DefRest.DEF_USUNG_COMMON.postReaderConnectionFailInfo(info).execute();
                }
                // 예외 발생해도 조용하게 넘어감.
                @Override
                public boolean onException(Context context, Exception ex) {
                    return true;
                }
            });
        }
    }

    public static void printWithDirect(Context context, PrinterHelper.OnExecuteListener listener) {
        // The stored printer pair keeps the address in its code and the port in its display value.
        // Both prefill the input fields.
        final CDS ADDR = DefPref.LAST_CONNECTED_PRINTER.get();

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        UsEditText etTcpAddress = new UsEditText(context);
        etTcpAddress.setTitleWeight(0.3f);
        etTcpAddress.setTitle(R.string.common_tcp_address);
        etTcpAddress.setText(ADDR.getCode());

        UsEditText etTcpPort = new UsEditText(context);
        etTcpPort.setTitleWeight(0.3f);
        etTcpPort.setTitle(R.string.common_tcp_port);
        etTcpPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        etTcpPort.setText(ADDR.getDisplay());

        ll.addView(etTcpAddress);
        ll.addView(etTcpPort);

        // Unless the user chose to stop being asked, the address form is shown and printing runs
        // on confirm. Otherwise the stored values print immediately, and the form is built only to
        // read them back.
        if (!DefPref.DONT_ASK_SETTING_WHEN_PRINGTING.get()) {
            UsDlgSimple.build(context, () -> UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // parseInt throws on a non-numeric port. The address is saved below only when
                    // doInBackground actually returns true.
                    PrinterHelper.execute(etTcpAddress.getText(), Integer.parseInt(etTcpPort.getText()), listener);

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // 프린터 주소 갱신
                    if (result != null && result) {
                        DefPref.LAST_CONNECTED_PRINTER.set(new CDS(etTcpAddress.getText(), etTcpPort.getText()));
                    }
                }
            }))
                    .setView(ll)
                    .setNegativeButton()
                    .setTitle(R.string.dlg_title_select_printer)
                    .show();
        } else {
            // Same print and save steps as the confirm branch, but with no dialog.
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    PrinterHelper.execute(etTcpAddress.getText(), Integer.parseInt(etTcpPort.getText()), listener);

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // 프린터 주소 갱신
                    if (result != null && result) {
                        DefPref.LAST_CONNECTED_PRINTER.set(new CDS(etTcpAddress.getText(), etTcpPort.getText()));
                    }
                }
            });
        }
    }

    private static Dialog printerSettingDialog;
    /**
     * Shows a list of printers found on the network. Opening the dialog starts a search at once,
     * and the confirm button prints to the selected printer and records its address as the last
     * one used.
     */
    public static void printWithDiscover(Context context, PrinterHelper.OnExecuteListener listener) {
        UsDlgAdapter.build(context, new UsDlgAdapter.OnAdapterDialogListener<PrinterExecuter>(R.layout.list_item_select_printer) {

            private Button positiveButton;
            private String lastConnectedPrinter;
            {
                // The instance initializer reads the last printer once, when the listener is
                // created. The favorite marker therefore reflects the address stored before this
                // dialog's print.
                this.lastConnectedPrinter = DefPref.LAST_CONNECTED_PRINTER.get().getCode();
            }

            @Override
            public void onShowingDailog(AlertDialog dialog, Button positiveBtn, Button neutralBtn, Button cancelBtn, Adapter adapter) {
                this.positiveButton = positiveBtn;

                // 프린터 찾기 버튼 클릭시 이벤트
                neutralBtn.setOnClickListener(v -> {
                    PrinterDiscoverer.search(context, new PrinterDiscoverer.OnDiscoverListener() {
                        @Override
                        public void onPreDiscover() {
                            // 확인 버튼 비활성화
                            positiveBtn.setEnabled(false);
                            // Each search starts from an empty list with confirm disabled, so
                            // stale results from an earlier search never remain selectable.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void foundPrinter(PrinterExecuter newPrinter) {
                            adapter.add(newPrinter);
                        }

                        @Override
                        public void onPostDiscover() {

                            // Confirm is enabled only when at least one printer was found.
                            if (adapter.size() != 0) {
                                adapter.notifyDataSetChanged();

                                // 확인 버튼 활성화
                                positiveBtn.setEnabled(true);
                            } else {
                                // 확인 버튼 비활성화
                                positiveBtn.setEnabled(false);
                            }
                        }

                        @Override
                        public void discoveryError(String errorMessage) {
                            // An error reuses the end-of-search logic so that the button state
                            // matches whatever was found, then shows the message.
                            onPostDiscover();
                            UsToast.show(context, errorMessage);
                        }
                    });
                });

                // A programmatic click starts the first search as soon as the dialog is shown.
                neutralBtn.performClick();
            }

            @Override
            public void onPositiveBtnClick(Adapter adapter) {
                UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                    PrinterExecuter selectedPrinter;
                    @Override
                    protected void onPreExecute() {
                        // The selection is read once before doInBackground, and that printer is
                        // used both for printing and for the address saved afterwards.
                        selectedPrinter = adapter.getCurrentItem();
                    }

                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        PrinterHelper.execute(selectedPrinter, listener);
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // 프린터 주소 갱신
                        if (result != null && result) {
                            // A discovered printer is stored with port "0", so printWithDirect
                            // later prefills "0" as the port.
                            DefPref.LAST_CONNECTED_PRINTER.set(new CDS(selectedPrinter.getTcpAddress(), "0"));
                        }
                    }
                });
            }

            @Override
            public void onDrawView(Context context, View view, PrinterExecuter item) {
                switch (view.getId()) {
                    case R.id.list_item_select_printer_iv_favorite:
                    {
                        ImageView iv = (ImageView) view;
                        // The star shows the printer type's logo only for the entry whose address
                        // matches the last printer. Resource 0 clears the image for all other
                        // entries.
                        iv.setImageResource((this.lastConnectedPrinter != null && this.lastConnectedPrinter.equals(item.getTcpAddress())) ? item.getPrinterType().getLogoRes(): 0);
                    }
                        break;
                    case R.id.list_item_select_printer_iv_logo:
                        ((ImageView) view).setImageResource(item.getPrinterType().getLogoRes());
                        break;
                    case R.id.list_item_select_printer_tv_ip:
                        ((TextView) view).setText(item.getTcpAddress());
                        break;
                }
            }
        })
                .setTitle(R.string.dlg_title_select_printer)
                .setNeutralButton(R.string.btn_find)
                .show();
    }

    /**
     * Edits the stored printer address and port and the "don't ask again" flag. They are saved
     * only when the dialog is confirmed.
     */
    public static void printSetting(Context context) {
        final CDS ADDR = DefPref.LAST_CONNECTED_PRINTER.get();

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        UsEditText etTcpAddress = new UsEditText(context);
        etTcpAddress.setTitleWeight(0.3f);
        etTcpAddress.setTitle(R.string.common_tcp_address);
        etTcpAddress.setText(ADDR.getCode());

        UsEditText etTcpPort = new UsEditText(context);
        etTcpPort.setTitleWeight(0.3f);
        etTcpPort.setTitle(R.string.common_tcp_port);
        etTcpPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        etTcpPort.setText(ADDR.getDisplay());

        UsButton btnClearSetting = new UsButton(context);
        btnClearSetting.setText(R.string.common_print_clear);
        btnClearSetting.setOnClickListener(v -> UsDlgSimple.build(context, () -> UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // After a confirmation, clearing acts on the address and port currently typed in
                // the fields, even if they have not been saved yet.
                PrinterHelper.execute(etTcpAddress.getText(), Integer.parseInt(etTcpPort.getText()), executer -> executer.initializeResource(context));

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // 프린터 설정 초기화
                if (result != null && result) {
                    UsToast.show(context, R.string.msg_printer_setting_clear);
                }
            }
        }))
                .setMsg(R.string.msg_confirm_printer_clear)
                .setNegativeButton()
                .show());

        CheckBox cbDontAskSettingWhenPringting = new CheckBox(context);
        cbDontAskSettingWhenPringting.setText(R.string.common_save_printer);
        cbDontAskSettingWhenPringting.setChecked(DefPref.DONT_ASK_SETTING_WHEN_PRINGTING.get());

        ll.addView(etTcpAddress);
        ll.addView(etTcpPort);
        ll.addView(btnClearSetting);
        ll.addView(cbDontAskSettingWhenPringting);

        UsDlgSimple.build(context, () -> {
            // 프린터 주소 갱신
            DefPref.LAST_CONNECTED_PRINTER.set(new CDS(etTcpAddress.getText(), etTcpPort.getText()));
            DefPref.DONT_ASK_SETTING_WHEN_PRINGTING.set(cbDontAskSettingWhenPringting.isChecked());
        })
                .setView(ll)
                .setNegativeButton()
                .setTitle(R.string.dlg_title_printer_setting)
                .show();
    }

    /**
     * 문자를 일정한 길이로 자른다
     * @param cut 문자
     * @param count 길이
     * @return 문자 배열
     */
    public static String[] splitByNumber(String cut, int count) {
        if (count < 1 || cut == null) {
            return null;
        }
        // The \G lookbehind splits after every count chars. "abcdefg" with 3 gives "abc", "def",
        // "g". Since "." does not match line terminators, text with line breaks does not split
        // evenly.
        return cut.split("(?<=\\G.{" + count + "})");
    }

    /**
     * Returns 0 for null, non-numeric or out-of-range input, so a real "0" and invalid input look
     * the same to callers.
     */
    public static int tryParseInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Checked only while external storage is mounted, and false otherwise. The size is reduced to
     * whole megabytes by integer division, so 10.9 MB counts as 10 and is not heavy, while 11 MB
     * is.
     */
    public static boolean isLocalDbStorageHeavy() {
        boolean isLocalDBStorageHeavy = false;
        if( isExternalMemoryAvailable() ){
            UsSQLiteHelper db = ProjectManager.dbHelper().findDbByDbName("data.db");
            String localDBPath = db.getPath();
            long localDBSize = Long.parseLong(String.valueOf((new File(localDBPath).length() / 1024/*kb*/ / 1024/*mb*/)));
            isLocalDBStorageHeavy = localDBSize > 10;
        }
        return isLocalDBStorageHeavy;
    }

    public static boolean isExternalMemoryAvailable() {
        String externalMemoryState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount or any other state reports the storage as
        // unavailable.
        return externalMemoryState.equals(Environment.MEDIA_MOUNTED);
    }

}
