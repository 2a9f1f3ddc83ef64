/*
 * Shows the intro screen supplied by the project's intro layout service, or goes straight to login
 * when no service is configured. In both cases it records the screen diagonal, in whole inches, in
 * DefSetting.
 */
package com.ixmenex.common.app;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.service.IntroLayoutService;
import com.ixmenex.common.utils.DefSetting;

public class IntroActivity extends AbstActivity {
    private static final String TAG = IntroActivity.class.getSimpleName();
    IntroLayoutService layoutService;

    public IntroActivity() {
        // Fetched at construction, before onCreate, so the branch below uses whatever service
        // ProjectManager returned at that point.
        layoutService = ProjectManager.introLayoutService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (layoutService == null) {
            IntroLayoutService.startLoginActivity(IntroActivity.this);
        } else {
            setContentView(layoutService.getLayoutRes());
            layoutService.onCreated(IntroActivity.this);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Dividing pixels by dots per inch gives each side in inches. For example, 1080 by 1920
        // pixels at 420 dpi gives about 2.57 and 4.57, whose squares sum to about 27.5.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);//화면의 대각선 길이 구하기
        // The diagonal is rounded to tenths first and then to a whole number: 5.245 becomes 52,
        // then 5.2, then 5.
        screenInches = (Math.round(screenInches * 10));
        DefSetting.APP_INCHES = Math.round(screenInches / 10);
    }

    /**
     * Back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
