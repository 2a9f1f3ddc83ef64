package com.ixmenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.UsListView;

import co.kr.veldazo.sled.SerProtocol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: runs the main looper while the app's background work goes on,
 * and starts (and ends) the activities the app asks for, as the system would; and the person's common steps on its
 * screens (login, drawer, dialogs, finding views).
 */
public final class AppDriver {
    private static final List<ActivityController<? extends Activity>> sControllers = new ArrayList<>();
    private static Application sProcess;

    private AppDriver() {
    }

    /**
     * A new process for the app: the statics that outlive a Robolectric test (the cached preference files, the
     * first-menu checks, JobIntentService's cached job queues, the scanner and the dialogs listening to it) start
     * empty, the old process's scanner link is closed and no sled is plugged in. launch() calls it once per test; call it first where a test stores settings
     * or plugs in a sled before the launch, and again where the app starts anew within a test.
     */
    public static void newProcess() {
        sProcess = RuntimeEnvironment.getApplication();
        sControllers.clear();
        ScannerHelper.Release(true);
        ReflectionHelpers.<List<?>>getStaticField(ScannerHelper.class, "mListenDialogs").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(DefPref.class, "preferencesMap").clear();
        DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        SerProtocol.portOpener = null;
    }

    /** A new process on a handheld whose user chose its barcode scanner before (as the app stores it): reads reach forms. */
    public static void newProcessWithScannerChosen() {
        newProcess();
        DefPref.LAST_CONNECTED_SCANNER.set(new CDS("", "BLUEBIRD_BARCODE"));
    }

    /** As newProcessWithScannerChosen, and the printer stand-in chosen before as its printer: labels print without asking. */
    public static void newProcessWithScannerAndPrinterChosen() {
        newProcessWithScannerChosen();
        StandIns.printer();
        DefPref.LAST_CONNECTED_PRINTER.set(new CDS("127.0.0.1", String.valueOf(StandIns.PRINTER_PORT)));
    }

    /** Starts the app's launcher activity as the launcher would and returns it; the user allows what the app asks. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != sProcess) newProcess();
        sControllers.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app as the launcher does and waits for the login screen. */
    public static Activity loginScreen() {
        launch();
        if (!until(() -> current() instanceof LoginActivity, 10_000)) throw new AssertionError("no login screen");
        return current();
    }

    /**
     * From the app's start: waits for the login screen, picks the first warehouse of the server's list, types the
     * id and password and presses login. Returns the activity the app settles on (MenuActivity when it succeeds).
     */
    public static Activity login(String id, String password) {
        Activity login = loginScreen();
        pickWarehouse(login, 0);
        typeLogin(login, id, password);
        until(() -> !(current() instanceof LoginActivity), 20_000);
        return current();
    }

    /** Touches the warehouse spinner, waits for the server's list, taps a row of its popup and presses OK. */
    public static UsSpinner pickWarehouse(Activity login, int row) {
        UsSpinner warehouse = login.findViewById(R.id.login_sp_brand);
        warehouse.performTouchEvent();
        if (!until(() -> warehouse.size() > row && dialog() != null && dialog().isShowing()
                && find(dialog().getWindow().getDecorView(), ListView.class) != null, 10_000))
            throw new AssertionError("no warehouses");
        find(dialog().getWindow().getDecorView(), ListView.class).performItemClick(null, row, row);
        press(dialog(), R.string.common_ok);
        return warehouse;
    }

    /** Types the id and password on the login screen and presses login. */
    public static void typeLogin(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.login_et_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The handheld's barcode scanner reads a code: its decode broadcast, as the device sends it. */
    public static void scan(String barcode) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")
                .putExtra("EXTRA_BARCODE_DECODING_DATA", barcode.getBytes(StandardCharsets.UTF_8)));
        step();
    }

    /** Opens the menu's drawer and taps the entry (opening the System group first when the entry is in it). */
    public static void openDrawer(Activity menu, String entry) {
        menu.findViewById(R.id.ivTopLeftMenu).performClick();
        ListView drawer = (ListView) menu.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        settle(50);
        ArrayList<View> shown = new ArrayList<>();
        drawer.findViewsWithText(shown, entry, View.FIND_VIEWS_WITH_TEXT);
        if (shown.isEmpty()) clickRow(drawer, "시스템");
        clickRow(drawer, entry);
        settle(500);
    }

    /** Taps the list's row that shows the text. */
    public static void clickRow(ListView list, String text) {
        settle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                if (!row.performClick()) list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                settle(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a row of one of the app's lists. */
    public static void tap(UsListView list, int row) {
        find(list, ListView.class).performItemClick(null, row, row);
    }

    /** The alert dialog on top: the last one shown that still shows; null if none. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        return null;
    }

    /** The last dialog on screen with a view that shows this text (its title, message...); null if none. */
    public static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isShowing()) continue;
            for (TextView v : views(shown.get(i).getWindow().getDecorView(), TextView.class))
                if (text.contentEquals(v.getText())) return shown.get(i);
        }
        return null;
    }

    /** Runs the app until a dialog shows the text (at most 5 s) and returns that dialog. */
    public static Dialog awaitDialog(String text) {
        if (!until(() -> dialog(text) != null, 5_000)) throw new AssertionError("no dialog " + text);
        return dialog(text);
    }

    /** The message of the alert dialog on top; null if none. */
    public static String message() {
        AlertDialog d = dialog();
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Presses the dialog's button that shows the text (the app's dialogs put 확인 in the negative slot). */
    public static void press(Dialog d, int textRes) {
        String text = d.getContext().getString(textRes);
        for (TextView b : views(d.getWindow().getDecorView(), TextView.class))
            if (b.isShown() && b.isClickable() && text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** The first view of the type in and under v (depth first); null if none. */
    public static <T extends View> T find(View v, Class<T> cls) {
        List<T> found = views(v, cls);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of the type in and under v, depth first. */
    public static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(v)) found.add(cls.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        return found;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** What the server stand-in answers to a GET of the path, as any client asks it. */
    public static String http(String path) {
        try (InputStream in = new URL("http://127.0.0.1/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity on top: the last one started that isn't finishing. */
    public static Activity current() {
        for (int i = sControllers.size() - 1; i >= 0; i--) {
            Activity a = sControllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the app for the given time. */
    public static Activity settle(long ms) {
        until(() -> false, ms);
        return current();
    }

    /** Runs the app until the condition holds; false if the time ran out first. */
    public static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(sControllers)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                sControllers.remove(c);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            sControllers.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
