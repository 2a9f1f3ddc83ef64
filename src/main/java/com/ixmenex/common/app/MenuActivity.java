/*
 * Hosts the menu screens: it takes the starting MenuType from the launching intent and swaps one
 * content fragment at a time into R.id.content as items are chosen from the navigation drawer, the
 * home button or the back key. It keeps the current and last main menu in static fields for other
 * classes to read, and forwards the top bar's fold toggles to the active fragment. A broadcast
 * receiver, registered from onStart to onStop, tracks scanner connection, battery level and screen
 * unlock. A repeating timer compares DefSetting.APP_LAST_ACTION, refreshed by touches and menu
 * changes, with a ten-minute idle limit and locks the device through device-admin rights.
 */
package com.ixmenex.common.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.ActionableSub;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.UpdateAlertable;
import com.ixmenex.common.model.Info_RfidStatus;
import com.ixmenex.common.model.PageInfo;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Implements UpdateAlertable so UpdateAlertTask can list this activity, with its form version 3
 * and upgrade messages, alongside the menu fragments.
 */
public class MenuActivity extends AbstActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        View.OnClickListener, UpdateAlertable {

    public static final int REQUEST_CODE_FILE_SELECT = 1;

    /**
     * The fragment most recently created by replaceFragment, null until the first replace. Scanner
     * input, close confirmation and activity results reach the screen by instanceof checks on it.
     */
    private Fragment mFragment;
    /**
     * The menu passed in the launch intent. It is package-visible because UpdateAlertTask reads
     * it. Home and back compare it to the current menu by reference (==), not by equals.
     */
    MenuType mInitMenuType;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private TextView topTitle;
    private TextView topMode;
    private TextView topVersion;
    private TextView tvBrand;
    private TextView tvCustomer;
    private ImageView topLeftMenu;
    private ImageView topHome;

    /**
     * Non-null only while the current fragment implements OnFoldingListener. replaceFragment
     * clears or replaces it on each swap, so the toggles never forward to a fragment that has been
     * removed.
     */
    private OnFoldingListener mOnFoldingListener;
    ToggleButton mTbFoldMst;
    ToggleButton mTbFoldDet;

    /**
     * Shows the scanner battery as a percentage; the broadcast receiver shows, hides and updates
     * it.
     */
    TextView mPbBettery;

    private static final String TAG = MenuActivity.class.getSimpleName();

    /**
     * Static, so every caller of twoCountExit shares one toast and one timestamp. A pending toast
     * is cancelled before a new one is shown.
     */
    private static Toast mBackPressedToast;

    private static long backPressedTime = 0;

    private static final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Static, so getCurrentMenuType and getLastMainMenu answer without an activity reference;
     * onMenuTypeChanged writes both fields.
     */
    private static MenuType mCurrentMenuType;// 현재 뜬 메뉴
    private static AbstMain mLastMainMenu;// 마지막 본 메뉴
    /**
     * Kept as a field so the timer task and the dialog listeners can reach the activity without
     * qualifying this.
     */
    Context context = this;
    private PowerManager mPowerManager;//슬립 제어
    private PowerManager.WakeLock mWakeLock;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private KeyguardManager keyguardManager;//잠금 화면 상태를 확인하는 객체
    private DevicePolicyManager mDPM;//자동 로그아웃시 디바이스 설정 객체
    /**
     * Stops the timer task from starting the device-admin prompt again while one is already open;
     * onActivityResult resets it with request code 101.
     */
    private boolean isShowing = false;//설정창 띄워져 있는지 여부 확인 변수
    /**
     * Set just before the device is locked. whenScreenLockScannerDisconn then skips a second
     * disconnect, and whenScreenUnLockScannerConn clears it.
     */
    private boolean isScreenLockState = false;//자동 로그아웃 상태 인지를 확인 하는 변수
    /**
     * The previous fragment, if it implements OnReplaceFragmentListener. It is told about the next
     * replace and then overwritten with the new fragment.
     */
    private OnReplaceFragmentListener mReplaceFragmentListener;

    @Override
    public int[] getUpgradeFormMsgs(int ver) {
        switch (ver) {
            case 3:
                return new int[]{
                        R.string.updateMsg_menuactivity_v2_3
                };
            case 2:
            case 1:
            case 0:
                return new int[]{R.string.updateMsg_menuactivity_v2_1, R.string.updateMsg_menuactivity_v2_2};
            default:
                return null;
        }
    }

    /**
     * A fragment implements this to hear about the replace that moves away from it; both callbacks
     * do nothing by default.
     */
    public interface OnReplaceFragmentListener {
        default void onReplace(MenuType item) {
        }

        default void onReplaceInitMenuType() {
        }
    }

    //슬립 제어
    public void wakeLock() {
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            //잠금 화면 상태일 때만 화면을 깨운다
            if (mPowerManager == null) {
                mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }
            if (mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "WAKELOCK");
                // The lock is released at once and nulled. It is only needed to trigger the
                // wakeup, and clearing it lets the next call build a new one.
                mWakeLock.acquire(1000);
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and dismisses a non-secure keyguard while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // The extra key is the MenuType class name, the same key replaceFragment uses for fragment
        // arguments. The static menu state is set before any view exists.
        mInitMenuType = (MenuType) getIntent().getSerializableExtra(MenuType.class.getName());
        onMenuTypeChanged(mInitMenuType);
        setContentView(R.layout.activity_menu_base);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // The drawer gets a main menu only when the start menu is an AbstMain; any other start
        // menu sets it up with null.
        mNavigationDrawerFragment.setUp(mInitMenuType instanceof AbstMain ? (AbstMain) mInitMenuType : null, R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        topTitle = (TextView) findViewById(R.id.top_title);
        topMode = (TextView) findViewById(R.id.top_mode);
        topVersion = (TextView) findViewById(R.id.top_version);
        topLeftMenu = (ImageView) findViewById(R.id.ivTopLeftMenu);
        topHome = (ImageView) findViewById(R.id.ivTopHome);
        mTbFoldMst = (ToggleButton) findViewById(R.id.top_btn_fold_mst);
        // A toggle's change reaches the fragment only while a folding listener is set.
        // replaceFragment unchecks both toggles before it swaps the listener, so that reset is
        // forwarded to the outgoing fragment.
        mTbFoldMst.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnFoldingListener != null) {
                mOnFoldingListener.onFoldingMst(isChecked);
            }
        });
        mTbFoldDet = (ToggleButton) findViewById(R.id.top_btn_fold_det);
        mTbFoldDet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mOnFoldingListener != null) {
                mOnFoldingListener.onFoldingDet(isChecked);
            }
        });
        mPbBettery = (TextView) findViewById(R.id.top_pb_battery);
        // A tap asks the scanner helper for the battery state.
        mPbBettery.setOnClickListener(v -> ScannerHelper.requestBatteryState());

        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_kor_size_l));
        tvBrand = (TextView) findViewById(R.id.top_brand_title);
        tvCustomer = (TextView) findViewById(R.id.top_store_title);
        updateTopbar();
        topLeftMenu.setOnClickListener(this);
        topHome.setOnClickListener(this);

        // The stored reader mode is reset to RFID before the helper is initialised and reconnects
        // the last scanner.
        DefPref.LAST_READER_MODE.set(MODE.RFID.name());
        ScannerHelper.initHelper(this);
        ScannerHelper.requestConnectLastScanner();

        //자동 로그아웃을 위한 아이템들
        startTimer();
        replaceInitFragment();
    }

    private void showScannerInputDialog(View tag) {
        // Manual entry only makes sense when the fragment consumes scanner codes; otherwise no
        // dialog opens.
        if (!(mFragment instanceof OnScannerListener)) {
            return;
        }
        LinearLayout lly = new LinearLayout(this);
        lly.setOrientation(LinearLayout.VERTICAL);
        UsRadioGroup urgScanMode = new UsRadioGroup(this);
        urgScanMode.setOrientation(UsRadioGroup.HORIZONTAL);
        urgScanMode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        urgScanMode.setPreDefine(UsRadioGroup.PreDefine.WORK);
        urgScanMode.check(R.id.rb_work_barcode);
        lly.addView(urgScanMode);
        UsEditText etCode = new UsEditText(this);
        etCode.setAllCaps(true);
        lly.addView(etCode);

        // On confirm, empty text is ignored. Otherwise the checked radio button decides whether
        // the text is sent as a barcode or as an RFID code; the barcode option is checked by
        // default.
        UsDlgSimple.build(this, (AbstListenDialog.OnListenDialogListener) () -> {
            if (etCode.isEmpty()) {
                return;
            }
            if (urgScanMode.getCheckedId() == R.id.rb_work_barcode) {
                ((OnScannerListener) mFragment).onScannerBarcode(etCode.getText());
            } else {
                ((OnScannerListener) mFragment).onScannerRfidcode(etCode.getText());
            }
        }).setView(lly).setNegativeButton().show();
    }

    /**
     * Opens a paged, filterable list of RFID UID history fetched from the REST service. Confirming
     * sends each checked UID to the fragment as an RFID scan. It returns true on both paths,
     * including when the fragment is not a scanner listener.
     */
    private boolean showUidHistoryDialog(View tag) {
        if (!(mFragment instanceof OnScannerListener)) {
            return true;
        }
        UsDlgListView.build(this, new UsDlgListView.OnLayoutInflateListener() {
            UsEditText etSupplier;
            UsEditText etUid;
            UsEditText etStyle;
            UsEditText etColor;
            UsEditText etSize;
            UsEditText etHistory;
            UsEditText etStatus;

            // Starts at 0 and is overwritten by the page number the server reports, so the prev
            // and next buttons step from the server's page.
            int currentPage;
            UsButton btnPrev;
            TextView tvPage;
            UsButton btnNext;
            UsListView listView;

            {
                currentPage = 0;
            }

            @Override
            public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {
                this.listView = listView;
                etSupplier = dialog.addView(UsEditText.class);
                etSupplier.setTitle(R.string.header_cd_supplier);
                etUid = dialog.addView(UsEditText.class);
                etUid.setTitle(R.string.header_cd_rfiduid);
                etUid.setAllCaps(true);
                etStyle = dialog.addView(UsEditText.class);
                etStyle.setTitle(R.string.common_cd_style);
                etStyle.setAllCaps(true);
                etColor = dialog.addView(UsEditText.class);
                etColor.setTitle(R.string.header_cd_color);
                etColor.setAllCaps(true);
                etSize = dialog.addView(UsEditText.class);
                etSize.setTitle(R.string.common_size);
                etSize.setAllCaps(true);
                etHistory = dialog.addView(UsEditText.class);
                etHistory.setTitle("HISTORY");
                etHistory.setInputType(InputType.TYPE_CLASS_NUMBER);
                etStatus = dialog.addView(UsEditText.class);
                etStatus.setTitle("STATUS");
                etStatus.setInputType(InputType.TYPE_CLASS_NUMBER);

                LinearLayout lly = dialog.addView(LinearLayout.class);
                tvPage = new TextView(MenuActivity.this);
                tvPage.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                tvPage.setText("" + currentPage);
                tvPage.setGravity(Gravity.CENTER);
                // Tapping the page number reloads the same page, using whatever the filter fields
                // hold now.
                tvPage.setOnClickListener((v) -> {
                    getUidsHistory(currentPage);
                });
                btnPrev = new UsButton(MenuActivity.this);
                btnPrev.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                btnPrev.setOnClickListener((v) -> {
                    getUidsHistory(currentPage - 1);
                });
                btnPrev.setText("<<");
                btnNext = new UsButton(MenuActivity.this);
                btnNext.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                btnNext.setOnClickListener((v) -> {
                    getUidsHistory(currentPage + 1);
                });
                btnNext.setText(">>");
                lly.addView(btnPrev);
                lly.addView(tvPage);
                lly.addView(btnNext);

                // TEMP0 to TEMP2 are reused as 50-wide columns for the history description,
                // history type and status; the UID column goes through the RFID UID replace
                // listener.
                listView.setAdapter((adapter) -> adapter
                        .addHeader(DefHeader.Check)
                        .addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                        .addHeader(DefHeader.TEMP0, R.string.common_ds_history, 50)
                        .addHeader(DefHeader.TEMP1, R.string.common_tp_history, 50)
                        .addHeader(DefHeader.TEMP2, R.string.common_tp_status, 50)
                );
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                // Each checked row's UID cell is sent one by one, as if scanned as an RFID code.
                for (Row row : listView.getCheckedRow()) {
                    ((OnScannerListener) mFragment).onScannerRfidcode(
                            row.cell(DefHeader.CD_RFIDUID).getText());
                }
            }

            @Override
            public void onShowingDailog(AlertDialog dialog,
                                        Button positiveButton,
                                        Button negativeButton) {
                // The first load runs when the dialog is shown, with page 0.
                getUidsHistory(currentPage);
            }

            // Reads all seven filter fields when the call starts and fetches one page in the
            // background. A failed response shows its error body and returns null, which leaves
            // the page label, buttons and list unchanged.
            private void getUidsHistory(int pageNumber) {
                UsAsync.execute(MenuActivity.this, new UsAsync.OnExecuteCallback<PageInfo<List<Uid<Info_RfidStatus>>>>() {
                    @Override
                    public PageInfo<List<Uid<Info_RfidStatus>>> doInBackground() throws IOException, UsRetrofit.ResponseException {
                        Response<PageInfo<List<Uid<Info_RfidStatus>>>> response = DefRest.DEF_USUNG_COMMON
                                .getUidsHistory(pageNumber,
                                        etSupplier.getText(),
                                        etUid.getText(),
                                        etStyle.getText(),
                                        etColor.getText(),
                                        etSize.getText(),
                                        etHistory.getText(),
                                        etStatus.getText()
                                ).execute();
                        if (response.isSuccessful()) {
                            return response.body();
                        } else {
                            UsToast.showErrorBody(MenuActivity.this, response);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(PageInfo<List<Uid<Info_RfidStatus>>> response) {
                        if (response != null) {
                            // The server's page number and existPrev/existNext flags drive the
                            // navigation, so the buttons at either end are disabled.
                            currentPage = response.currentPage;
                            tvPage.setText("" + currentPage);
                            btnPrev.setEnabled(response.existPrev);
                            btnNext.setEnabled(response.existNext);

                            listView.clear();
                            for (Uid<Info_RfidStatus> info : response.INFO) {
                                Row row = listView.newRow();
                                // The product column comes from the UID itself: the UID is
                                // converted as an RFID product and shown in the degree-code field
                                // format that the project's scanner settings choose.
                                row.cell(DefHeader.CD_PROD).setText(
                                        ProjectManager.onScannerSettingListener().
                                                displayProduct(Product.Field.PRODUCT_DEGREE_CODE,
                                                        Product.convert(Product.Type.RFID, info.CD_UID)));
                                row.cell(DefHeader.CD_RFIDUID).setText(info.CD_UID);
                                row.cell(DefHeader.TEMP0).setText(info.INFO.DS_HISTORY);
                                row.cell(DefHeader.TEMP1).setText(info.INFO.TP_HISTORY);
                                row.cell(DefHeader.TEMP2).setText(info.INFO.TP_STATUS);
                            }
                            listView.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).show();
        return true;
    }

    /**
     * Runs only when the start menu is a main menu and the project has a helper whose "data.db" is
     * a LocalWorkSQLiteHelper. showAllLog lists every form's full history instead of only the
     * changes since the stored versions.
     */
    public void showUpdateAlert(boolean showAllLog) {
        if (mInitMenuType instanceof AbstMain && ProjectManager.dbHelper() != null) {
            UsSQLiteHelper dbHelper = ProjectManager.dbHelper().findDbByDbName("data.db");
            if (dbHelper != null && dbHelper instanceof LocalWorkSQLiteHelper) {
                UsAsync.execute(this, new UpdateAlertTask(this, showAllLog, dbHelper));
            }
        }
    }

    private void updateTopbar() {
        // With no assigned customer departs, or exactly one, the brand and customer labels are
        // hidden. Otherwise the brand label falls back to DS_DEPART when DS_BRAND is empty.
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS == null ||
                DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() == 1) {
            tvBrand.setVisibility(View.GONE);
            tvCustomer.setVisibility(View.GONE);
        } else {
            tvBrand.setText(StringUtils.isEmpty(DefSetting.DS_BRAND) ?
                    DefSetting.DS_DEPART : DefSetting.DS_BRAND);
            tvCustomer.setText(DefSetting.DS_USER);
        }
        topMode.setText("");
        topVersion.setText("v" + DefSetting.DS_VERSION);
    }

    /**
     * The current menu always follows the argument, null included. The last main menu changes only
     * for an AbstMain, so opening sub menus keeps the main menu they came from.
     */
    public static void onMenuTypeChanged(MenuType menuType) {
        mCurrentMenuType = menuType;
        if (menuType instanceof AbstMain) {
            mLastMainMenu = (AbstMain) menuType;
        }
    }

    public MenuType getInitMenuType() {
        return mInitMenuType;
    }

    public Fragment getFragment() {
        return mFragment;
    }


    @Override
    public void onNavigationDrawerItemSelected(BaseSub baseSub) {
        if (ProjectManager.onProjectListener() != null)
            ProjectManager.onProjectListener().initReadingResource(this);
        confirmReplace(baseSub);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //강제 종료후 다시 들어오게 된 경우에 해당 데이터가 날라가는 데이터가 있어서 예외 처리 함
        if (!StringUtils.equals(DefSetting.CD_COMPANY, "ELAND")) {
            DefStaticDlg.logout(this, true);
        }
    }

    @Override
    public void onClick(View v) {
        // From the start menu, home goes to the admin menu for admins and does nothing for others.
        // Elsewhere a fragment holding edits is asked to confirm closing; all other fragments
        // return straight to the start menu.
        switch (v.getId()) {
            case R.id.ivTopLeftMenu:
                mNavigationDrawerFragment.openDrawer();
                break;
            case R.id.ivTopHome:
                //처음 진입 메뉴에서 홈을 누르면 관리자메뉴로
                if (mInitMenuType == mCurrentMenuType) {
                    if (DefSetting.IS_ADMIN) {
                        DefCommon.finishAndNextActivity(MenuActivity.this.context, AdminMenuActivity.class);
                        DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
                    }
                    return;
                }
                //수정된 데이터가 있는 경우, 나가기로 확인..
                if (mFragment instanceof ConfirmCloseable) {
                    DefStaticDlg.showConfirmClose(this,
                            ((ConfirmCloseable) mFragment).getCollection(),
                            mFragment instanceof DefStaticDlg.OnSave ?
                                    (DefStaticDlg.OnSave) mFragment : null);
                } else if (mFragment instanceof AbstPagingableSubMenuFragment) {
                    // For paging fragments the current page decides. A page that is not
                    // ConfirmCloseable passes a null collection, and one that is not OnSave passes
                    // no save handler.
                    AbstPageFragment pageFragment =
                            ((AbstPagingableSubMenuFragment) mFragment).getCurrentPage();
                    DefStaticDlg.showConfirmClose(this, pageFragment instanceof ConfirmCloseable
                                    ? ((ConfirmCloseable) pageFragment).getCollection() : null,
                            pageFragment instanceof DefStaticDlg.OnSave
                                    ? (DefStaticDlg.OnSave) pageFragment : null);
                } else {
                    this.replaceInitFragment();
                }

                break;
        }
    }

    /**
     * Calls replaceFragment directly, so the project's confirmReplaceMenu veto is not asked.
     */
    public void replaceInitFragment() {
        replaceFragment(mInitMenuType);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The three scanner actions and ACTION_USER_PRESENT feed mBatteryBroadcastReceiver. onStop
        // unregisters it, so a start always comes before a stop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixmenex.onScannerConnected");
        filter.addAction("com.ixmenex.onScannerDisConnected");
        filter.addAction("com.ixmenex.onScannerBatteryChanged");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mBatteryBroadcastReceiver, filter);

        //TC20 계열 기기에서는 메뉴 화면에 있는 동안 알람 스트림 볼륨을 낮춘다
        if (Build.MODEL.contains("TC20")) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, -100, 0);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBatteryBroadcastReceiver);

        // onStop sets the alarm stream back to 100 on the same models, so the lowered volume lasts
        // only while this activity is started.
        if (Build.MODEL.contains("TC20")) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 100, 0);

        }
    }

    BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
        // Maps each action to a code and then acts on it; an action matching none keeps -1 and is
        // ignored. The percentage comes from extraBatteryCurrent with 0 as default, so 75 shows
        // "75%". Connect shows the label, a battery change only updates its text, and disconnect
        // hides it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                int res = -1;
                switch (action) {
                    case "com.ixmenex.onScannerConnected":
                        res = 0;
                        break;
                    case "com.ixmenex.onScannerDisConnected":
                        res = 1;
                        break;
                    case "com.ixmenex.onScannerBatteryChanged":
                        res = 2;
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        res = 3;
                        break;
                }
                switch (res) {
                    case 0:
                        mPbBettery.setVisibility(View.VISIBLE);
                        mPbBettery.setText(intent.getIntExtra("extraBatteryCurrent", 0) + "%");
                        break;
                    case 1:
                        mPbBettery.setVisibility(View.GONE);
                        break;
                    case 2:
                        mPbBettery.setText(intent.getIntExtra("extraBatteryCurrent", 0) + "%");
                        break;
                    case 3:
                        //자동 로그아웃 관련 내용 처리를 위해서
                        cancleTimer();
                        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();
                        whenScreenUnLockScannerConn();
                        startTimer();
                        break;
                }
            }
        }
    };

    public void confirmReplace(MenuType item) {
        // Without a project listener every replace goes ahead; otherwise confirmReplaceMenu
        // decides.
        if (ProjectManager.onProjectListener() == null
                || ProjectManager.onProjectListener().confirmReplaceMenu(this, item)) {
            replaceFragment(item);
        }
    }

    public void replaceFragment(MenuType item) {
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();
        // An ActionableSub runs its action and returns, so the fragment, title and current menu
        // type stay as they were.
        if (item instanceof ActionableSub) {
            ScannerHelper.removeSearch();
            ((ActionableSub) item).getAction().onAction(context, this, mInitMenuType, mCurrentMenuType);
            return;
        }

        try {
            ScannerHelper.removeSearch();
            ScannerHelper.SetAllPassTag(false);
            // Hiding the keyboard and clearing focus keeps the soft input of the outgoing screen
            // from staying over the new one.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // keyboard 제거
            View view = this.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                view.clearFocus();
            }

            // A FormSub supplies its own fragment class; any other menu shows MainMenuFragment.
            // The class is built through its no-argument constructor.
            Class fragmentClass = MainMenuFragment.class;
            if (item instanceof FormSub)
                fragmentClass = ((FormSub) item).getFragmentClass();

            mFragment = (Fragment) fragmentClass.newInstance();

            // The toggles are unchecked while the old listener is still set, and their visibility
            // follows the new fragment's useFoldingMst and useFoldingDet.
            if (mFragment instanceof OnFoldingListener) {
                mTbFoldMst.setChecked(false);
                mTbFoldDet.setChecked(false);
                mOnFoldingListener = (OnFoldingListener) mFragment;
                mTbFoldMst.setVisibility(mOnFoldingListener.useFoldingMst() ? View.VISIBLE : View.GONE);
                mTbFoldDet.setVisibility(mOnFoldingListener.useFoldingDet() ? View.VISIBLE : View.GONE);
            } else {
                mTbFoldMst.setVisibility(View.GONE);
                mTbFoldDet.setVisibility(View.GONE);
                mOnFoldingListener = null;
            }

            // The fragment receives its menu under the MenuType class name key, the same key
            // onCreate reads from the intent.
            Bundle bundle = new Bundle();
            bundle.putSerializable(MenuType.class.getName(), item);
            mFragment.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.content, mFragment);
            fragmentTransaction.commit();

            setTopTitle(getString(item.getTitleRes()));
            onMenuTypeChanged(item);

            if (mReplaceFragmentListener != null) {
                // The previous fragment hears onReplaceInitMenuType when the new item is the start
                // menu (by reference), and onReplace otherwise.
                if (item == mInitMenuType) {
                    mReplaceFragmentListener.onReplaceInitMenuType();
                } else {
                    mReplaceFragmentListener.onReplace(item);
                }
            }
            // The new fragment is stored only after the previous listener is notified, so a
            // fragment hears about the replace that removes it, not the one that creates it.
            mReplaceFragmentListener = mFragment instanceof OnReplaceFragmentListener
                    ? (OnReplaceFragmentListener) mFragment : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopTitle(String title) {
        // Formatting with "%s" turns a null title into the text "null" instead of throwing.
        topTitle.setText(String.format("%s", title));
    }

    public static MenuType getCurrentMenuType() {
        return mCurrentMenuType;
    }

    public static AbstMain getLastMainMenu() {
        return mLastMainMenu;
    }

    @Override
    public void onBackPressed() {

        // Away from the start menu, a second back within two seconds acts like the home button,
        // including its close confirmation. On the start menu, admins double-press to reach the
        // admin menu, and others get an exit dialog.
        if (mInitMenuType != mCurrentMenuType) {
            if (twoCountExit(context)) {
                onClick(topHome);
            }
        } else {
            if (DefSetting.IS_ADMIN) {
                if (twoCountExit(context)) {
                    DefCommon.finishAndNextActivity(MenuActivity.this.context, AdminMenuActivity.class);
                    DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setCancelable(false);
                builder.setMessage(this.context.getString(R.string.msg_exit_msg2));
                // The negative button carries the OK label and finishes the activity; the positive
                // button carries Cancel and does nothing.
                builder.setNegativeButton(this.context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MenuActivity.this.finish();
                    }
                });
                builder.setPositiveButton(this.context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    public static boolean twoCountExit(Context context) {
        // The first press, or any press more than 2000 ms after the last recorded one, records the
        // time, shows the hint toast and returns false. A press inside the window resets the time
        // to 0 and returns true. Example: a press at 10000 gives false, and one at 11500 gives
        // true.
        if (mBackPressedToast != null) {
            mBackPressedToast.cancel();
        }

        long curTime = System.currentTimeMillis();
        if (curTime > backPressedTime + FINISH_INTERVAL_TIME) {
            backPressedTime = curTime;
            mBackPressedToast = Toast.makeText(context, context.getString(R.string.msg_exit_msg1), Toast.LENGTH_SHORT);
            mBackPressedToast.show();
            return false;
        } else {
            backPressedTime = 0;
            return true;
        }
    }

    @Override
    public void finish() {
        ScannerHelper.Stop();
        ScannerHelper.Clear();
        ScannerHelper.Dispose();
        ScannerHelper.Release(true);
        super.finish();
    }

    /**
     * Starts a camera scan for all code types; onActivityResult hands the text to a fragment that
     * implements OnCameraBarcodeScanListener.
     */
    public void requestBarcodeCameraScan() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Called from the timer thread, so hiding the battery label is posted to the UI thread. The
     * release and disconnect run only on models whose Build.MODEL starts with one of the prefixes
     * checked, and only once per lock.
     */
    public void whenScreenLockScannerDisconn() {
        if (isScreenLockState) return;
        if (Build.MODEL.startsWith("EF5") || StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5")) {
            runOnUiThread(() -> {
                mPbBettery.setVisibility(View.GONE);
            });
            ScannerHelper.Release(true);
            ScannerHelper.Disconnect();
        }
    }

    public void whenScreenUnLockScannerConn() {
        // Reconnects only when no scanner is connected and the model matches the same prefixes;
        // the stored mode falls back to RFID when the helper has none. The lock state is cleared
        // in every case.
        if (!ScannerHelper.IsConnected()
                && (Build.MODEL.startsWith("EF5") || StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5"))) {
            ScannerHelper.connect(EQUIPMENT.BLUEBIRD, "");
            DefPref.LAST_READER_MODE.set((ScannerHelper.getMode() != null ? ScannerHelper.getMode() : MODE.RFID).name());
        }
        isScreenLockState = false;
    }

    @Override
    public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
        DefSetting.APP_LAST_ACTION = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Does nothing while a timer exists. The task runs at once and then every 60000 ms on the
     * timer thread, and it skips its check while the keyguard is up. Idle time is checked in whole
     * seconds: last action at 0 and a check at 601000 ms gives 601 > 600, so the device locks; a
     * check at 600000 waits for the next tick.
     */
    public synchronized void startTimer() {
        if (mTimer != null) return;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                    long currentTime = System.currentTimeMillis();
                    long lastActionTime = DefSetting.APP_LAST_ACTION;
                    long resultSecond = (currentTime - lastActionTime) / 1000;
                    if (resultSecond > 10 * 60) {
                        ComponentName comp = new ComponentName(context, ScreenLockDeviceAdminReceiver.class);
                        if (mDPM == null) {
                            mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        }
                        // Without device-admin rights the user is asked once (request code 101)
                        // and the timer keeps running. With the rights, the timer stops, the
                        // scanner is released and the device locks; the unlock broadcast starts
                        // the timer again.
                        if (!mDPM.isAdminActive(comp) && !isShowing) {
                            isShowing = true;
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "잠금 설정 권한");
                            startActivityForResult(intent, 101);
                        } else if (mDPM.isAdminActive(comp)) {
                            cancleTimer();
                            whenScreenLockScannerDisconn();
                            isScreenLockState = true;
                            mDPM.lockNow();
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 60000);
    }

    /**
     * Nulls the fields so startTimer can build a new timer; with no timer it does nothing.
     */
    public synchronized void cancleTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so the timer task cannot lock the device after the activity is gone.
        cancleTimer();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the device-admin prompt. A refusal clears isShowing and stops the timer,
        // so no idle lock runs until the next unlock restarts it.
        synchronized (this) {
            if (requestCode == 101) {
                isShowing = resultCode == RESULT_OK;
                if (!isShowing) {
                    cancleTimer();
                }
            }
        }
        // The integrator returns a result only for its own scan request. A cancelled scan has null
        // contents and is dropped; other results go to an OnActivityResultListener fragment, and
        // reach super only if that fragment does not consume them.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (mFragment instanceof OnCameraBarcodeScanListener && result.getContents() != null) {
                ((OnCameraBarcodeScanListener) mFragment).onCameraBarcodeScan(result.getContents());
            }
        } else if (!(mFragment instanceof OnActivityResultListener)
                || !((OnActivityResultListener) mFragment).onFragmentResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getFormVersion() {
        // UpdateAlertTask compares this with the stored version. Raising it needs a matching case
        // in getUpgradeFormMsgs for each new version.
        return 3;
    }

    public interface OnCameraBarcodeScanListener {
        void onCameraBarcodeScan(String parsedBarcode);
    }

    public interface OnActivityResultListener {
        boolean onFragmentResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Both toggles are shown by default; a fragment hides one by overriding its use method, and
     * receives the toggle's checked state through the on methods.
     */
    public interface OnFoldingListener {
        default boolean useFoldingMst() {
            return true;
        }

        default void onFoldingMst(boolean isVisibility) {
        }

        default boolean useFoldingDet() {
            return true;
        }

        default void onFoldingDet(boolean isVisibility) {
        }
    }

    /**
     * The device-admin component the idle timer asks the user to enable and then checks; both
     * callbacks only call super.
     */
    public static class ScreenLockDeviceAdminReceiver extends DeviceAdminReceiver {
        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
        }
    }
}
