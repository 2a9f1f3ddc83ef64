/*
 * Base Activity that stamps the shared DefSetting.APP_LAST_ACTION field with the current time when
 * it is created and again whenever its window regains focus, and keeps the screen on while it is
 * shown.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixmenex.common.utils.DefSetting;

public class AbstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so a subclass that calls super first sees the stamp already
        // updated.
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

        // 스크린 켜진 상태 유지
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus counts; losing focus leaves the earlier stamp in place.
        if (hasFocus) {
            DefSetting.APP_LAST_ACTION = System.currentTimeMillis();
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Combined flags hide the status and navigation bars in immersive mode while the
            // layout stays laid out under them.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

}
