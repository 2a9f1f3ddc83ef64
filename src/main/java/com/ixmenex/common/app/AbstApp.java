/*
 * Application base that, on attach, initialises DefPref, runs the subclass init hook and
 * configures ACRA crash reporting when a report URL exists. On create it stores the vibrator,
 * initialises SoundHelper and tracks whether the app is in the foreground: a resumed activity
 * means foreground, while a screen-off broadcast or a UI-hidden trim means background. Every
 * change passes through setIsBackground, which tells the last resumed MenuActivity to stop or
 * start its timer and to disconnect or reconnect the scanner. The static vibrate methods depend on
 * onCreate having run.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.ixmenex.common.database.UsSqliteDatabaseDriver;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsACRAReportPrimer;
import com.ixmenex.common.utils.preference.DefPref;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public abstract class AbstApp extends MultiDexApplication {
    private static final String TAG = AbstApp.class.getSimpleName();
    /**
     * 720 seconds, that is 12 minutes, held in milliseconds.
     */
    private long AUTO_LOGOUT_TIME = 720 * 1000L;
    /**
     * Null until the first activity resumes; the notify methods read it to reach a MenuActivity.
     */
    private Activity mLastResumeActivity;
    private boolean mIsBackground;
    private long mLastBackgroundTime;

    /**
     * Assigned in onCreate; vibrate reads it without a null check, so it must run after that.
     */
    private static Vibrator mVibrator;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before init() and the report setup, so both see preferences already initialised.
        DefPref.init(this);

        init();

        // With no report URL, ACRA is never initialised; otherwise reports are posted as JSON,
        // skipped in dev mode and limited to the listed fields plus primer data.
        if (ProjectManager.exceptionReportUrl() != null) {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder(this)
                    .setFormUri(ProjectManager.exceptionReportUrl())
                    .setSendReportsInDevMode(false)
                    .setHttpMethod(HttpSender.Method.POST)  //Method
                    .setReportType(HttpSender.Type.JSON)    //Type
                    .setReportPrimerClass(UsACRAReportPrimer.class)
                    .setCustomReportContent(         //ReportField
                            ReportField.ANDROID_VERSION,
                            ReportField.APP_VERSION_CODE,
                            ReportField.APP_VERSION_NAME,
                            ReportField.PACKAGE_NAME,
                            ReportField.TOTAL_MEM_SIZE,
                            ReportField.AVAILABLE_MEM_SIZE,
                            ReportField.DEVICE_ID,
                            ReportField.USER_APP_START_DATE,
                            ReportField.USER_CRASH_DATE,
                            ReportField.STACK_TRACE,
                            ReportField.CUSTOM_DATA);

            ACRA.init(this, configurationBuilder);
        }
    }

    /**
     * Called from attachBaseContext, so it runs before onCreate and before mVibrator is set.
     */
    protected abstract void init();

    public Activity getLastResumeActivity() {
        return mLastResumeActivity;
    }

    public void onCreate() {
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        SoundHelper.Init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming any activity marks the app as foreground; the other callbacks do
                // nothing.
                mLastResumeActivity = activity;

                setIsBackground(false);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setIsBackground makes the same check, so repeated screen-off broadcasts are
                // already no-ops.
                if (!mIsBackground) {
                    setIsBackground(true);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    private Iterable dumperPlugins() {
        return new Stetho.DefaultDumperPluginsBuilder(this).finish();
    }

    private Iterable inspectorModules() {
        // Replaces Stetho's default SQLite driver with UsSqliteDatabaseDriver.
        return new Stetho.DefaultInspectorModulesBuilder(this)
                .provideDatabaseDriver(new UsSqliteDatabaseDriver(this))
                .excludeSqliteDatabaseDriver(true)
                .finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level counts as going to background; other trim levels change
        // nothing.
        if (level == TRIM_MEMORY_UI_HIDDEN) setIsBackground(true);
    }

    private void setIsBackground(boolean isAppInBackground) {
        // Acts only on a real change. Screen off followed by a UI-hidden trim records the time and
        // notifies once.
        if (mIsBackground != isAppInBackground) {
            if (isAppInBackground) {
                mLastBackgroundTime = System.currentTimeMillis();
                notifyBackground();
            } else {
                notifyForeground();
            }
            // The flag is updated after notifying.
            mIsBackground = isAppInBackground;
        }
    }

    private void notifyBackground() {
        // Any activity other than MenuActivity, or null, gets no notice.
        if (mLastResumeActivity instanceof MenuActivity) {
            ((MenuActivity) mLastResumeActivity).cancleTimer();
            ((MenuActivity) mLastResumeActivity).whenScreenLockScannerDisconn();
        }
    }

    public static void vibrate() {
        vibrate(300);
    }

    public static void vibrate(final int millisec) {
        mVibrator.vibrate(millisec);
    }

    private void notifyForeground() {
        // Refreshes the shared last-action stamp on return to the foreground, as AbstActivity does
        // on create and focus.
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();

        if (mLastResumeActivity instanceof MenuActivity) {
            ((MenuActivity) mLastResumeActivity).startTimer();
            ((MenuActivity) mLastResumeActivity).whenScreenUnLockScannerConn();
        }
    }
}
