package com.ixmenex.common.form;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmenex.AppDriver;
import com.ixmenex.R;
import com.ixmenex.StandIns;
import com.ixmenex.common.app.MenuActivity;

import co.kr.veldazo.sled.SledStandIn;

import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A person's steps into the hidden test menu and on its forms. */
public final class TestMenu {
    private TestMenu() {
    }

    /** From the app's start: holds the login logo 5 s and confirms the dialog. */
    public static MenuActivity open() {
        StandIns.server();
        long t = SystemClock.uptimeMillis();
        AppDriver.loginScreen().findViewById(R.id.login_sub_logo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDriver.press(AppDriver.dialog(), R.string.common_ok);
        if (!AppDriver.until(() -> AppDriver.current() instanceof MenuActivity, 10_000)) throw new AssertionError("no test menu");
        return (MenuActivity) AppDriver.current();
    }

    /**
     * On an EF500 with the sled stand-in plugged in: opens the test menu, the screen locks and unlocks, and the sled
     * connects (its battery, 80%, shows in the top bar). Returns the sled.
     */
    static SledStandIn openWithSled() {
        AppDriver.newProcess();
        ShadowBuild.setModel("EF500");
        SledStandIn sled = SledStandIn.plugIn(SledStandIn.TAGS);
        MenuActivity menu = open();
        menu.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        menu.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        if (!until(() -> menu.findViewById(R.id.top_pb_battery).getVisibility() == View.VISIBLE
                && "80%".equals(AppDriver.text(menu, R.id.top_pb_battery)))) throw new AssertionError("no sled");
        return sled;
    }

    /** Runs the app, its clock included, until the condition holds (at most 15 s). */
    static boolean until(BooleanSupplier condition) {
        return AppDriver.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 15_000);
    }

    /** 스캐너 연결 in the test menu, then "BlueBird Barcode" (the device's own scanner). */
    public static void connectBarcodeScanner(MenuActivity menu) {
        menu.findViewById(R.id.mainFrag_quick_tv_5).performClick();
        if (!until(() -> AppDriver.dialog() != null && AppDriver.dialog().getListView().getChildCount() > 0)) throw new AssertionError("no scanner list");
        AppDriver.dialog().getListView().getChildAt(0).performClick();
    }

    /** The texts shown in and under the view, each followed by '|'. */
    static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : AppDriver.views(v, TextView.class)) if (t.getVisibility() == View.VISIBLE) sb.append(t.getText()).append('|');
        return sb.toString();
    }

    /** Taps a tab of the open paging form. */
    static void tab(MenuActivity menu, int index) {
        ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(index).performClick();
    }
}
