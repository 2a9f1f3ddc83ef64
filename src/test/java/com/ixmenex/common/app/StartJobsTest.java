package com.ixmenex.common.app;

import static com.ixmenex.AppDriver.awaitDialog;
import static com.ixmenex.AppDriver.dialog;
import static com.ixmenex.AppDriver.find;
import static com.ixmenex.AppDriver.loginScreen;
import static com.ixmenex.AppDriver.message;
import static com.ixmenex.AppDriver.press;
import static com.ixmenex.AppDriver.text;
import static com.ixmenex.AppDriver.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.menu.DefaultActionSub;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.ncat.app.menu.SubGroup;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app's start: crash report, update, login, test menu, menu shell, customer/department switch. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * SystemJobs replaces the job scheduler so that the report work stays queued while the server
     * is down.
     */
    @Test
    @Config(shadows = SystemJobs.class)
    public void aLoginWhileTheServerIsDownIsReportedToTheReportUrlOnceItIsBack() throws Exception {
        StandIns.server();
        bindAcraToThisProcess();
        Activity login = loginScreen();
        AppDriver.pickWarehouse(login, 0);
        // Stopped only after the warehouse list has loaded, so the login call is the one that
        // fails.
        StandIns.stopServer();
        try {
            typeLogin(login, "PDA01", "1234");
            // Both are awaited: the queued report job and the error dialog can appear in either
            // order.
            assertTrue(AppDriver.until(() -> !SystemJobs.sQueued.isEmpty() && message() != null, 10_000));
            assertEquals(login.getString(R.string.msg_server_isnt_response), message());
        } finally {
            // Runs even if the assertions fail, so later tests find the server listening again.
            StandIns.server();
        }
        SystemJobs.runQueued();
        List<?> reports = (List<?>) StandIns.serverState().getClass().getField("mReports").get(StandIns.serverState());
        assertEquals(1, reports.size());
        String report = reports.get(0).toString();
        assertTrue(report, report.contains("auth/login"));
        assertTrue(report, report.contains("\"LAST_ACTIVITY\":\"LoginActivity\""));
    }

    @Test
    public void anOlderVersionGetsTheUpdateAndTheInstaller() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // Allowing installs from outside the store sends the update straight to the installer; the
        // next test sets 0 to get the blocked path.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        // Raises the server's offered version; the previous value comes back and is restored in
        // finally.
        int offered = offer(50);
        try {
            updateOnTheLoginScreen();
            // Polled right after the press: AppDriver's step would take and drop an intent that
            // has no component.
            Intent installer = nextStarted(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals(app.getPackageName() + ".provider", installer.getData().getAuthority());
            // The content URI resolves through the app's provider, and its display name is the
            // downloaded file's name.
            try (Cursor c = app.getContentResolver().query(installer.getData(), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("update.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            }
            // Reads the version file packed inside the downloaded APK.
            assertEquals("50 3.87", apkVersion(new File(DefCommon.getDefaultFilesDir(app), "update.apk")));
        } finally {
            offer(offered);
        }
    }

    @Test
    public void blockedUnknownSourcesLeadToTheSecuritySettings() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        int offered = offer(50);
        try {
            updateOnTheLoginScreen();
            // With installs blocked, the dialog's settings button has to open the system security
            // settings.
            press(awaitDialog("설치 차단됨"), R.string.common_setting);
            nextStarted(Settings.ACTION_SECURITY_SETTINGS);
        } finally {
            offer(offered);
        }
    }

    @Test
    public void warehousesFromTheServerWrongPasswordThenLogin() {
        StandIns.server();
        Activity login = loginScreen();
        // No warehouse picked yet: the refusal shows at once, because typeLogin idles the main
        // looper.
        typeLogin(login, "PDA01", "1234");
        assertEquals(login.getString(R.string.msg_input_warehouse), message());

        // Row 1 of the two warehouses is picked; the spinner then shows its display name.
        UsSpinner warehouse = AppDriver.pickWarehouse(login, 1);
        assertEquals(2, warehouse.size());
        assertEquals("이천 물류센터", warehouse.getSelectedCDS().getDisplay());

        // The wrong password is refused by the server's answer, so the test polls for the message.
        typeLogin(login, "PDA01", "9999");
        assertTrue(AppDriver.until(() -> "비밀번호가 일치하지 않습니다.".equals(message()), 10_000));
        typeLogin(login, "PDA01", "1234");
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 20_000));
        assertEquals("20", DefSetting.CD_CUSTOMER);
    }

    @Test
    public void holdingTheLogoFiveSecondsOpensTheTestMenu() {
        StandIns.server();
        Activity login = loginScreen();
        View logo = login.findViewById(R.id.login_sub_logo);
        // The top dialog before the hold, possibly null, is what a short hold must leave
        // unchanged.
        AlertDialog before = dialog();
        hold(logo, 3);
        assertEquals(before, dialog());
        // A 5 s hold brings up a dialog with a text field. Typing WMS and pressing OK opens the
        // test menu with WMS as the department.
        hold(logo, 5);
        AlertDialog test = dialog();
        find(test.getWindow().getDecorView(), EditText.class).setText("WMS");
        press(test, R.string.common_ok);
        assertTrue(AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 10_000));
        Activity menu = AppDriver.current();
        assertEquals("테스트 메뉴", text(menu, R.id.top_title));
        assertEquals("스캐너 연결", text(menu, R.id.mainFrag_quick_tv_5));
        assertEquals("WMS", DefSetting.CD_DEPART);
    }

    @Test
    public void theMenuHasSixTilesTheDrawerAndTheBattery() {
        StandIns.server();
        Activity menu = AppDriver.login("PDA01", "1234");
        assertEquals(MenuActivity.class, menu.getClass());
        // Seven tile text views, of which the seventh shows no title.
        int[] tiles = {R.id.mainFrag_quick_tv_1, R.id.mainFrag_quick_tv_2, R.id.mainFrag_quick_tv_3, R.id.mainFrag_quick_tv_4,
                R.id.mainFrag_quick_tv_5, R.id.mainFrag_quick_tv_6, R.id.mainFrag_quick_tv_7};
        String[] titles = {"다운로드", "납품 피킹", "납품 피킹 현황", "납품 패킹", "재고 등록", "업로드", ""};
        for (int i = 0; i < tiles.length; i++) assertEquals(titles[i], text(menu, tiles[i]));
        menu.findViewById(R.id.mainFrag_quick_iv_5).performClick();
        AppDriver.settle(200);
        assertEquals("재고 등록", text(menu, R.id.top_title));
        menu.findViewById(R.id.ivTopHome).performClick();
        AppDriver.settle(200);

        menu.findViewById(R.id.ivTopLeftMenu).performClick();
        ExpandableListView drawer = find(menu.findViewById(R.id.navigation_drawer), ExpandableListView.class);
        assertEquals(7, drawer.getExpandableListAdapter().getGroupCount());
        // Clicking flat position 6 expands the System group, so its children take flat positions 7
        // and 8.
        drawer.performItemClick(null, 6, 6);
        assertEquals(SubGroup.CMN_SYSTEM, drawer.getItemAtPosition(6));
        assertEquals(DefaultActionSub.CMN_SCANNER_CONNECT, drawer.getItemAtPosition(7));
        assertEquals(DefaultActionSub.CMN_PRINTER_SETTING, drawer.getItemAtPosition(8));
        // Flat position 8 is the printer-setting child, which opens the printer dialog.
        drawer.performItemClick(null, 8, 1);
        assertTrue(AppDriver.until(() -> dialog("프린터 설정") != null, 5_000));

        // The broadcast's battery extra, 77, appears in the top bar as "77%".
        menu.sendBroadcast(new Intent("com.ixmenex.onScannerConnected").putExtra("extraBatteryCurrent", 77));
        AppDriver.settle(200);
        assertEquals("77%", text(menu, R.id.top_pb_battery));
    }

    @Test
    public void theFormTopBarSwitchesTheBrand() {
        StandIns.server();
        Activity menu = AppDriver.login("PDA03", "1234");
        menu.findViewById(R.id.mainFrag_quick_iv_5).performClick();
        AppDriver.settle(200);
        View form = menu.findViewById(R.id.content);
        TextView brand = form.findViewById(R.id.top_brand_title);
        assertEquals("엔캣", brand.getText().toString());
        assertEquals("본사 물류센터", text(form, R.id.top_store_title));
        brand.performClick();
        AppDriver.settle(200);
        // The brand list has two rows; row 1 is chosen and then confirmed twice, once for the pick
        // and once for the change prompt.
        ListView rows = find(dialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, rows.getCount());
        rows.performItemClick(null, 1, 1);
        press(dialog(), R.string.common_ok);
        AppDriver.settle(200);
        assertEquals("엔캣 키즈 - 본사 물류센터 (으)로 변경하시겠습니까?", message());
        press(dialog(), R.string.common_ok);
        AppDriver.settle(200);
        assertEquals("엔캣 키즈", brand.getText().toString());
        // The switch changes the running settings and also the stored pair read at the next login.
        assertEquals("NK", DefSetting.CD_DEPART);
        assertEquals("10", DefSetting.CD_CUSTOMER);
        assertEquals("NK", DefPref.LAST_LOGIN_CUSTOMER_DEPART.get().CD_DEPART);
    }

    // ---- the user's and the system's part, shared by the start's rule tests

    /**
     * The user touches the warehouse list, the login screen's first server call, and presses 업데이트 on the update
     * prompt that the login screen shows (the intro's goes with the intro).
     */
    private static void updateOnTheLoginScreen() {
        // Starts the app afresh through loginScreen before touching the spinner.
        Activity login = loginScreen();
        ((UsSpinner) login.findViewById(R.id.login_sp_brand)).performTouchEvent();
        String update = login.getString(R.string.msg_update);
        // Only an update dialog whose context unwraps to this LoginActivity counts.
        assertTrue(AppDriver.until(() -> dialog(update) != null && activity(dialog(update).getContext()) == login, 10_000));
        press(dialog(update), R.string.common_update);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. A chain that ends in a context
     * that is neither throws ClassCastException at the cast.
     */
    private static Activity activity(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /** Holds a finger on the view for the given seconds, lifts it and waits 5 seconds more. */
    static void hold(View v, int seconds) {
        // One down time serves both events. idleFor moves the looper's clock forward, so the UP
        // event's time is `seconds` later than DOWN.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // The extra 5 s lets delayed callbacks that were posted on the release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The next activity the app starts, which must have this action (the system's installer, settings...). */
    static Intent nextStarted(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Polls for up to 10 s, idling the main looper before each look. The first intent found
        // must carry the action, or the assertion fails.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                assertEquals(action, next.getAction());
                return next;
            }
        }
        throw new AssertionError("nothing started");
    }

    /** ACRA keeps the first Application it was set up with for the JVM's life; a new process sets it up for its own. */
    private static void bindAcraToThisProcess() throws ReflectiveOperationException {
        Field app = ACRA.class.getDeclaredField("mApplication");
        app.setAccessible(true);
        // Already bound to this test's Application, so it is left as it is.
        if (app.get(null) == RuntimeEnvironment.getApplication()) return;
        // The current config is read before the field is cleared and passed back to init, so the
        // new Application keeps the same ACRA settings.
        ACRAConfiguration config = ACRA.getConfig();
        app.set(null, null);
        ACRA.init(RuntimeEnvironment.getApplication(), config);
    }

    /** The server's offered version (its data, in memory); returns the one it offered before. */
    static int offer(int version) throws ReflectiveOperationException {
        Object state = StandIns.serverState();
        Object data = state.getClass().getField("data").get(state);
        Object offer = data.getClass().getField("VERSION").get(data);
        int before = offer.getClass().getField("CD_VERSION").getInt(offer);
        offer.getClass().getField("CD_VERSION").setInt(offer, version);
        return before;
    }

    /**
     * Scans the APK's zip entries for assets/version.txt and returns its trimmed text, or null if
     * there is no such entry.
     */
    private static String apkVersion(File apk) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("assets/version.txt")) return IOUtils.toString(zip, StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    /** The system's job scheduler: keeps the work queued to it and runs it as Android does for a JobIntentService. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class SystemJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared across tests; an entry leaves the list only when runQueued has handled it.
         */
        static final List<Pair<JobInfo, JobWorkItem>> sQueued = new ArrayList<>();

        /**
         * Records the job and the work, then lets the Robolectric scheduler enqueue them as
         * before.
         */
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            sQueued.add(Pair.create(job, work));
            return super.enqueue(job, work);
        }

        /**
         * onHandleWork is protected, so it is opened by reflection and called on a freshly created
         * service for each item. The loop goes over a copy so that removing from sQueued does not
         * disturb it. An item is removed only after its work returns, so a throw leaves it queued.
         */
        @SuppressWarnings("unchecked")
        static void runQueued() throws Exception {
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            for (Pair<JobInfo, JobWorkItem> p : new ArrayList<>(sQueued)) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(p.first.getService().getClassName());
                handle.invoke(Robolectric.buildService(cls).create().get(), p.second.getIntent());
                sQueued.remove(p);
            }
        }
    }
}
