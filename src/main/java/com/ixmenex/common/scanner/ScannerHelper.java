/*
 * Holds one active scanner SDK in static state and routes the app's scan, mode and RFID tag calls
 * to it. A connection starts in one of two ways: directly through createScannerSdk for equipment
 * that needs no Bluetooth discovery, or through a chain of dialogs (SelectEquipMent,
 * ShowScannerList/showScannerList, findScanner) that ends in connectBluetoothScanner, which
 * creates the SDK once its wait dialog is visible. initHelper must run first, because every
 * dialog, receiver registration and status broadcast uses the stored context. The last connected
 * device is saved in preferences and drives reconnection through requestConnectLastScanner and the
 * startDiscovery loop. Registered dialog listeners get first claim on scan and tag results.
 */
package com.ixmenex.common.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.connection.AbstBluetoothConection;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.connection.Bluebird;
import com.ixmenex.common.scanner.connection.RfidInteractable;
import com.ixmenex.common.scanner.connection.Sdk_BluebirdBarcode;
import com.ixmenex.common.scanner.connection.Sdk_Kdc270;
import com.ixmenex.common.scanner.connection.Sdk_Kdc_1D;
import com.ixmenex.common.scanner.connection.Sdk_Pm3;
import com.ixmenex.common.scanner.connection.Sdk_Shr200;
import com.ixmenex.common.scanner.connection.Sdk_Sms1339;
import com.ixmenex.common.scanner.connection.Swing;
import com.ixmenex.common.scanner.connection.Zebra;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.preference.DefPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, so one scanner and one listener are shared by the whole process.
 */
public class ScannerHelper {

    private static final String TAG = ScannerHelper.class.getSimpleName();

    /**
     * Set only by initHelper; requestConnectLastScanner and the onScanner* broadcasts return
     * quietly while it is still null.
     */
    private static Context mContext;

    /**
     * The single active SDK. It is null until one is created and null again after Release; while
     * it is null each wrapper below does nothing or returns false or null.
     */
    private static AbstScanner mScanner;
    /**
     * Reassigned each time a list dialog is built, so the most recent list is the one closed when
     * a row is picked or a connection succeeds.
     */
    private static Dialog scannerListDialog;   // 디바이스 선택시 블루투스 장비들 얻는dialog
    /**
     * Used by ShowScannerList as the delay in milliseconds before reading paired devices when
     * Bluetooth is already on.
     */
    private static final int INTERVAL_WAIT_INIT = 500;   // 블루투스 장비 disable->enable 후 잠시 기다림

    /**
     * Dialogs that want scan and tag events before the normal flow. The newest registration sits
     * at index 0 and is asked first.
     */
    private static List<AbstListenDialog> mListenDialogs = new ArrayList<>();

    /**
     * A listener that is already registered is ignored, so it is never asked twice for one event;
     * a new one goes to the front.
     */
    public static void registDlgScannerListener(AbstListenDialog listener) {
        if (!mListenDialogs.contains(listener)) {
            mListenDialogs.add(0, listener);
        }
    }

    public static void unRegistDlgScannerListener(AbstListenDialog listener) {
        mListenDialogs.remove(listener);
    }

    /**
     * Offers the value to the registered dialogs in list order and stops at the first that returns
     * true, meaning that dialog consumed it. With no listeners, or with any mode other than
     * BARCODE or RFID (such as BOTH), nothing is asked and the result is false.
     */
    public static boolean listenDlg(MODE mode, String value) {
        if (mode == MODE.BARCODE) {
            for (AbstListenDialog listener : mListenDialogs) {
                if (listener.onScanBarcode(value)) {
                    return true;
                }
            }
        } else if (mode == MODE.RFID) {
            for (AbstListenDialog listener : mListenDialogs) {
                if (listener.onScanRfid(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same first-claim dispatch as listenDlg, here for tag-write results: true as soon as
     * one dialog handles the result, false when none does or the list is empty.
     */
    public static boolean isDlgListenTagWrite(boolean success, String epc) {

        for (AbstListenDialog listener : mListenDialogs) {
            if (listener.onTagWrite(success, epc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same first-claim dispatch for the result of writing an access password.
     */
    public static boolean isDlgListenTagWriteAccessPw(boolean success, String epc) {
        for (AbstListenDialog listener : mListenDialogs) {
            if (listener.onTagWriteAccessPw(success, epc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same first-claim dispatch for the result of writing a kill password.
     */
    public static boolean isDlgListenTagWriteKillPw(boolean success, String epc) {
        for (AbstListenDialog listener : mListenDialogs) {
            if (listener.onTagWriteKillPw(success, epc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same first-claim dispatch for tag-read data.
     */
    public static boolean isDlgListenTagRead(boolean success, String data) {
        for (AbstListenDialog listener : mListenDialogs) {
            if (listener.onTagRead(success, data)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same first-claim dispatch for tag-lock results.
     */
    public static boolean isDlgListenTagLock(boolean success, String epc) {
        for (AbstListenDialog listener : mListenDialogs) {
            if (listener.onTagLock(success, epc)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets the active scanner for a screen, using the default listener that shows a toast when
     * the connection is lost.
     */
    public static void Initialize() {
        Initialize(mConnectListener);
    }

    public static void Initialize(OnScannerListener listener) {
        Initialize(listener, null, null);
    }

    public static void Initialize(OnScannerListener listener, AbstFormScannerOption option) {
        Initialize(listener, option, null);
    }

    /**
     * The steps act only on the active scanner: custom settings are applied, then the listener,
     * option and filter are installed, then any running read is stopped and buffered results are
     * cleared. With no scanner, the only lasting effect is that the listener is stored in
     * mLastListener for the next connection.
     */
    public static void Initialize(OnScannerListener listener, AbstFormScannerOption option, AbstScanner.Filter filter) {
        applyCustomSettings();
        SetOnScannerListener(listener);
        if (option != null) {
            SetScannerSetting(option);
        }
        // A null filter is forwarded as well, so the shorter overloads also pass null to an
        // existing scanner.
        SetFilter(filter);
        Stop();
        Clear();
    }

    /**
     * ScannerHelper를 초기화 한다.
     *
     * @param context
     */

    public static void initHelper(Context context) {
        // Must be called before any method here that shows a dialog, registers a receiver or sends
        // a broadcast.
        mContext = context;
    }

    /**
     * Default listener and the initial value of mLastListener. It overrides only onScannerLost,
     * where it shows a disconnection toast.
     */
    public static final OnScannerListener mConnectListener = new OnScannerListener() {
        @Override
        public void onScannerLost() {
            UsToast.show(mContext, R.string.msg_scan_disconnected);
        }
    };

    /**
     * Listener handed to SDKs created by connect(equipment, mac), the device-list rows, the
     * auto-discovery receiver and Bluebird mode switches. SetOnScannerListener and
     * createScannerSdk update it.
     */
    private static OnScannerListener mLastListener = mConnectListener;

    /**
     * EQUIPMENT에 맞는 ScannerSdk 생성
     */

    protected static boolean createScannerSdk(EQUIPMENT equipment, String MacAddr, OnScannerListener listener) {
        // The listener is stored even when equipment is null. For non-null equipment the previous
        // SDK is released with disconnect, the matching SDK is built, and the MAC address and enum
        // name are saved as the last connected scanner, even for a value that falls to the default
        // case. True only means creation was attempted, not that the device connected. KDC200,
        // KDC250 and KDC350 share one SDK class, and BLUEBIRD and ZEBRA ignore MacAddr.
        mLastListener = listener;

        if (equipment != null) {
            if (mScanner != null) {
                mScanner.release(true);
            }
            switch (equipment) {
                case PM3:
                    mScanner = new Sdk_Pm3(mContext, mLastListener, MacAddr);
                    break;

                case KDC200:
                case KDC250:
                case KDC350:
                    mScanner = new Sdk_Kdc_1D(mContext, mLastListener, MacAddr);
                    break;

                case KDC270:
                    mScanner = new Sdk_Kdc270(mContext, mLastListener, MacAddr);
                    break;

                case SWING:
                    mScanner = new Swing(mContext, mLastListener, MacAddr);
                    break;

                case SMS1339:
                    mScanner = new Sdk_Sms1339(mContext, mLastListener, MacAddr);
                    break;

                case BLUEBIRD_BARCODE:
                    mScanner = new Sdk_BluebirdBarcode(mContext, mLastListener, MacAddr);
                    break;

                case BLUEBIRD:
                    // Picks the variant from the saved reader mode: the stored value "RFID" gives
                    // the RFID variant and any other value gives the barcode variant. init() runs
                    // right after construction.
                    String mode = DefPref.LAST_READER_MODE.get();
                    mScanner = mode.equals("RFID") ? new Bluebird.RFID(mContext, mLastListener) : new Bluebird.BARCODE(mContext, mLastListener);
                    ((Bluebird) mScanner).init();
                    break;

                case SHR200:
                    mScanner = new Sdk_Shr200(mContext, mLastListener, MacAddr);
                    break;

                case ZEBRA:
                    mScanner = new Zebra(mContext, mLastListener);
                    break;

                default:
                    break;
            }
            //Last Save
            DefPref.LAST_CONNECTED_SCANNER.set(new CDS(MacAddr, equipment.name()));
            return true;
        }

        return false;
    }

    //마지막으로 사용한 스캐너 정보 로드
    //"EF5*" 와 "EF400", "EF500"에 따라 BLUEBIRD 와 BLUEBIRD_BARCODE 중 선택
    private static CDS getLastSavedConnectInfo() {

        // A saved record always wins. Without one, the project's scanner list supplies a default.
        // A list holding a single discovery-type device gives a record with an empty address. On
        // hardware whose model starts with EF5 or equals EF400 or EF500, BLUEBIRD (preferred) or
        // BLUEBIRD_BARCODE replaces that default when the list contains it. Example: the list
        // {KDC270, BLUEBIRD} yields BLUEBIRD on an EF500 but null on any other model, because its
        // length is 2.
        CDS lastScanner = DefPref.LAST_CONNECTED_SCANNER.get();
        if (lastScanner != null) {
            return lastScanner;
        }

        //마지막으로 사용한 EQUIPMENT 없는 경우, 최초 실행
        EQUIPMENT[] equipment_set = ProjectManager.onScannerSettingListener() != null ? ProjectManager.onScannerSettingListener().useScanner() : null;
        // The result stays null when there is no project listener or it lists no scanners.
        if (equipment_set != null && equipment_set.length > 0) {
            //프로그램에서 세팅한 스캐너가 Discovery 가 필요한 장비 하나뿐인 경우
            if (equipment_set.length == 1 && equipment_set[0].isNeedDiscovery()) {
                lastScanner = new CDS("", ProjectManager.onScannerSettingListener().useScanner()[0].name());
            }

            if (Build.MODEL.startsWith("EF5") || StringUtils.equalsAny(Build.MODEL, "EF400", "EF500")) {
                if (ArrayUtils.contains(equipment_set, EQUIPMENT.BLUEBIRD))
                    lastScanner = new CDS("", EQUIPMENT.BLUEBIRD.name());
                else if (ArrayUtils.contains(equipment_set, EQUIPMENT.BLUEBIRD_BARCODE))
                    lastScanner = new CDS("", EQUIPMENT.BLUEBIRD_BARCODE.name());
            }
        }
        return lastScanner;
    }

    /**
     * 모든 리더기를 보여준다.
     */

    public static void SelectEquipMent() {
        // Shows the project's supported equipment, or every EQUIPMENT constant when no project
        // listener is set, one row per value in a single-line list.
        List<Map<String, EQUIPMENT>> listScanners = new ArrayList<>();

        //ProjectManager에서 지원하는 리더들을 equipent_set에 주입

        EQUIPMENT[] equipment_set;
        if (ProjectManager.onScannerSettingListener() != null)
            equipment_set = ProjectManager.onScannerSettingListener().useScanner();
        else
            equipment_set = EQUIPMENT.values();


        for (EQUIPMENT equipment : equipment_set) {
            Map<String, EQUIPMENT> item = new HashMap<>();
            item.put(EQUIPMENT.class.getSimpleName(), equipment);
            listScanners.add(item);
        }

        String[] tags = {EQUIPMENT.class.getSimpleName()};
        int[] ids = {android.R.id.text1};

        SimpleAdapter adapter = new SimpleAdapter(mContext, listScanners, android.R.layout.simple_list_item_1, tags,
                ids);
        // Returning true tells SimpleAdapter that the binder filled the view itself. The row
        // therefore shows getDisplayName() instead of the enum's string, and each row gets its own
        // click handler for its equipment.
        adapter.setViewBinder((view, data, textRepresentation) -> {
            final EQUIPMENT equipment = (EQUIPMENT) data;

            ((TextView) view.findViewById(android.R.id.text1)).setText(equipment.getDisplayName());

            view.setOnClickListener(v -> {
                // The current SDK is released and disconnected before anything new is created, so
                // only one SDK is active at a time.
                Release(true);
                scannerListDialog.dismiss();
                // Discovery-type equipment moves on to the Bluetooth device list. Other equipment
                // is created at once, with no wait dialog, and the connection-attempt counter goes
                // up by one.
                if (equipment.needDiscovery) {
                    ShowScannerList(equipment);
                } else {
                    //버튼 클릭 시, 바로 연결 가능한 기기
                    createScannerSdk(equipment, "", mLastListener);

                    DefPref.TRY_CONNECTION_TIMES.set(DefPref.TRY_CONNECTION_TIMES.get() + 1);
                }
            });

            return true;
        });

        // The dialog cannot be closed with the back key or an outside touch. OK is hidden as soon
        // as the dialog shows, so Cancel and picking a row are the only ways out.
        scannerListDialog = new AlertDialog.Builder(mContext).setTitle(R.string.common_scanner_list).setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false).create();

        scannerListDialog.setOnShowListener(dialog -> ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE));

        scannerListDialog.show();
    }

    /**
     * 블루투스 연결가능 장비 목록을 보여준다.
     */
    public static void ShowScannerList(final EQUIPMENT equipment) {
        // Paired devices can be read only with Bluetooth on. When it is off, a transparent spinner
        // registers a state-change receiver and asks the system to enable Bluetooth; the first
        // broadcast seen with the adapter enabled closes the spinner and lists paired devices.
        // When it is already on, the list is posted to the main thread after INTERVAL_WAIT_INIT
        // (500 ms).
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            final Dialog waitDialog = new Dialog(mContext);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            waitDialog.setContentView(new ProgressBar(mContext));
            waitDialog.setCancelable(true);
            waitDialog.setCanceledOnTouchOutside(false);

            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // State broadcasts also arrive for intermediate states, so anything short of
                    // fully enabled is ignored and the spinner stays up.
                    if (bluetoothAdapter.isEnabled()) {
                        waitDialog.dismiss();
                        showScannerList(equipment, new ArrayList<>(bluetoothAdapter.getBondedDevices()));
                    }
                }
            };

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            // Any dismissal, including a user cancel with back, unregisters the receiver. The
            // empty catch absorbs the exception Android throws when the receiver is already
            // unregistered.
            waitDialog.setOnDismissListener(dialog -> {
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }
            });

            // The enable request goes out only after the spinner is showing, so the receiver is
            // already registered when the state change arrives.
            waitDialog.setOnShowListener(dialog -> mContext.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));

            waitDialog.show();
            return;
        } else {
            //약간의 딜레이 후 페어링된 장비 목록 표시
            (new Handler(Looper.getMainLooper())).postDelayed(() -> showScannerList(equipment, new ArrayList<>(bluetoothAdapter.getBondedDevices())), INTERVAL_WAIT_INIT);
        }
    }


    /**
     * Keeps only devices that have a name and whose upper-cased name passes the equipment's
     * Bluetooth name filter. With none left, a message dialog offers a discovery scan. Otherwise
     * each row shows an icon picked by name prefix (SWINGU, SWINGH, else the KDC270 image), the
     * name and the address, plus a saved mark when the address equals the stored last-connected
     * code. Tapping a row connects with mLastListener, and the positive button runs findScanner.
     */
    private static void showScannerList(final EQUIPMENT equipment, List<BluetoothDevice> bondedDevices) {
        List<Map<String, BluetoothDevice>> listScanners = new ArrayList<>();

        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                if (device != null && device.getName() != null) {
                    if (equipment.getBluetoothNameFilter().apply(device.getName().toUpperCase())) {
                        Map<String, BluetoothDevice> item = new HashMap<>();
                        item.put(BluetoothDevice.class.getSimpleName(), device);
                        listScanners.add(item);
                    }
                }
            }
        }

        if (listScanners.size() == 0) {
            scannerListDialog = new AlertDialog.Builder(mContext).setTitle(R.string.common_scanner_list)
                    .setMessage(R.string.msg_scanner_none_scanner)
                    .setPositiveButton(R.string.msg_scanner_find_scanner, (dialog, which) -> findScanner(equipment)).setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(false).show();
        } else {
            String[] tags = {BluetoothDevice.class.getSimpleName()};
            int[] ids = {R.id.layoutScanner};

            SimpleAdapter adapter = new SimpleAdapter(mContext, listScanners, R.layout.layout_scanner_device, tags, ids);
            adapter.setViewBinder((view, data, textRepresentation) -> {

                final BluetoothDevice device = (BluetoothDevice) data;
                view.setTag(device);
                // The device is kept as the row's tag and read back on click, so a recycled row
                // view connects to the device it currently shows.
                view.setOnClickListener(view1 -> connectBluetoothScanner(equipment, ((BluetoothDevice) view1.getTag()).getAddress(), mLastListener));
                ((ImageView) view.findViewById(R.id.imgScanner)).setImageResource(device.getName().toUpperCase().startsWith("SWINGU") ? R.drawable.swing_u
                        : device.getName().toUpperCase().startsWith("SWINGH") ? R.drawable.swing_h : R.drawable.kdc270);

                CDS last_equpment = DefPref.LAST_CONNECTED_SCANNER.get();

                ((TextView) view.findViewById(R.id.txtName)).setText(device.getName());
                ((TextView) view.findViewById(R.id.txtAddress)).setText(device.getAddress());

                if (last_equpment != null && device.getAddress().equals(last_equpment.getCode())) {
                    ((ImageView) view.findViewById(R.id.imgConnected)).setImageResource(R.drawable.swing_save);
                } else {
                    ((ImageView) view.findViewById(R.id.imgConnected)).setImageDrawable(null);
                }

                return true;
            });

            scannerListDialog = new AlertDialog.Builder(mContext).setTitle(R.string.common_scanner_list).setAdapter(adapter, null)
                    .setPositiveButton(R.string.msg_scanner_find_scanner, (dialog, which) -> findScanner(equipment))
                    .setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
        }
    }

    /**
     * First stops the automatic reconnect scan, so that receiver neither reacts to this scan nor
     * competes with it. Devices found are collected, and when discovery finishes the list goes to
     * showScannerList, which applies the name filter.
     */
    private static void findScanner(final EQUIPMENT equipment) {
        stopDiscovery();

        final Dialog waitDialog = new Dialog(mContext);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setContentView(new ProgressBar(mContext));
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);

        final List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();

        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Every reported device is added as it arrives; filtering waits until the scan
                    // ends.
                    bluetoothDeviceList.add(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    waitDialog.dismiss();
                    showScannerList(equipment, bluetoothDeviceList);
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mReceiver, filter);

        waitDialog.setOnDismissListener(dialog -> {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        });

        // Cancelling stops the scan, and the dismiss that follows a cancel unregisters the
        // receiver, so no device list appears.
        waitDialog.setOnCancelListener(dialog -> {
            if (DefConst.BLUETOOTH_ADAPTER.isDiscovering()) {
                DefConst.BLUETOOTH_ADAPTER.cancelDiscovery();
            }
        });

        // Discovery starts only once the spinner is showing, after the receiver is registered, so
        // early ACTION_FOUND broadcasts are not lost.
        waitDialog.setOnShowListener(dialog -> {
            if (!DefConst.BLUETOOTH_ADAPTER.isDiscovering()) {
                DefConst.BLUETOOTH_ADAPTER.startDiscovery();
            }
        });

        waitDialog.show();
    }

    /**
     * 지정된 스캐너와 연결한다.
     */
    public static void connectScanner(EQUIPMENT equipment, String MacAddr) {
        // Disconnects any live scanner, then connects through the wait dialog with the default
        // listener, which createScannerSdk also stores as mLastListener.
        if (IsConnected()) {
            Disconnect();
        }
        connectBluetoothScanner(equipment, MacAddr, mConnectListener);
    }

    /**
     * 지정된 스캐너와 연결.
     */
    protected static void connectBluetoothScanner(final EQUIPMENT equipment, final String MacAddr, final OnScannerListener listener) {


        // Discovery is ended so that no scan runs during the connection. A spinner and a receiver
        // for ACTION_MESSAGE are set up, and the SDK is created only when the spinner shows, so a
        // result broadcast finds the receiver registered. Success closes the device list and the
        // spinner and reports true to the scanner's listener. Failure closes only the spinner and
        // reports false, leaving the device list open for another try.
        stopDiscovery(); //블루투스 장비 탐색 중지
        final Dialog waitDialog = new Dialog(mContext);
        //"연결중" 대기 화면 띄움
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setContentView(new ProgressBar(mContext));
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);

        // 메시지 가져와서 WHAT에 따라 대기 화면 종료킴
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Results arrive as the int extra EXTRA_WHAT, either WHAT_CONNECTED or
                // WHAT_CONNECT_FAILED. Any other value, including the -1 used when the extra is
                // missing, leaves the wait dialog open.
                int what = intent.getIntExtra(AbstBluetoothConection.EXTRA_WHAT, -1);
                switch (what) {
                    case AbstBluetoothConection.WHAT_CONNECTED: // 연결 성공

                        // scannerListDialog is null until a list has been built, and it may be an
                        // already closed dialog when the connection came from connect() or the
                        // discovery receiver. The empty catch covers both cases.
                        try {   //연결 성공시 블루투스 장비 리스트 화면 종료
                            scannerListDialog.dismiss();
                        } catch (Exception e) {
                        }

                        waitDialog.dismiss(); //대기화면 종료

                        // The listener is taken from the scanner rather than from the argument, so
                        // a listener set with SetOnScannerListener during the connection gets the
                        // result.
                        if (mScanner != null) {
                            if (mScanner.scannerListener() != null) {
                                mScanner.scannerListener().onScannerConnect(mContext, true);
                            }
                        }
                        break;

                    case AbstBluetoothConection.WHAT_CONNECT_FAILED: // 연결 실패
                        waitDialog.dismiss(); //대기화면 종료

                        if (mScanner != null) {
                            if (mScanner.scannerListener() != null) {
                                mScanner.scannerListener().onScannerConnect(mContext, false);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(AbstBluetoothConection.ACTION_MESSAGE);
        mContext.registerReceiver(mReceiver, filter);

        waitDialog.setOnDismissListener(dialog -> mContext.unregisterReceiver(mReceiver));
        waitDialog.setOnShowListener(dialog -> createScannerSdk(equipment, MacAddr, listener));

        waitDialog.show();
    }

    /**
     * 마지막 장비 연결 시도
     */
    public static void requestConnectLastScanner() {

        // Does nothing when a scanner is already connected or initHelper has not run. The saved or
        // default record's name is turned into an enum with EQUIPMENT.valueOf, which throws
        // IllegalArgumentException for a name that is not a constant. The project's hook decides
        // how to connect when it exists; otherwise connect() runs with mLastListener.
        if (IsConnected()) {
            return;
        }

        if (mContext == null) {
            System.out.println("warning: apiContext is null");
            return;
        }

        CDS last_equpment = getLastSavedConnectInfo();
        if (last_equpment != null) {
            EQUIPMENT equipment = EQUIPMENT.valueOf(last_equpment.getDisplay());
            String MacAddr = last_equpment.getCode();
            if (ProjectManager.onScannerSettingListener() != null) {
                ProjectManager.onScannerSettingListener().onRequestConnectLastScanner(mContext, equipment, MacAddr);
            } else {
                connect(equipment, MacAddr);
            }
        }


    }

    /**
     * 지정된 스캐너와 연결.
     * <p/>
     * 리스너는 이전에 지정된 리스너를 사용.
     */
    public static void connect(EQUIPMENT equipment, String MacAddr) {
        // Reuses whichever listener was stored last.
        connect(equipment, MacAddr, mLastListener);
    }

    /**
     * 지정된 스캐너와 연결.
     *
     * @param equipment
     * @param MacAddr
     */
    public static void connect(EQUIPMENT equipment, String MacAddr, OnScannerListener listener) {
        // Discovery-type equipment connects through the wait dialog only when a MAC is given and
        // the adapter resolves it to a remote device; a null MAC does nothing. Other equipment is
        // created at once, with no wait dialog.
        if (equipment.needDiscovery) {
            if (MacAddr != null && DefConst.BLUETOOTH_ADAPTER.getRemoteDevice(MacAddr) != null) {
                connectBluetoothScanner(equipment, MacAddr, listener);
            }
        } else {
            createScannerSdk(equipment, MacAddr, listener);
        }
    }

    /**
     * Auto-reconnect receiver. When discovery reports a device whose address equals the saved MAC,
     * discovery is stopped and a connection starts with mLastListener. When a scan finishes
     * without a match, startDiscovery runs again and restarts the scan, so the search repeats
     * until the device is found or stopDiscovery is called.
     */
    private static final BroadcastReceiver mBaseDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                CDS last_equipment = getLastSavedConnectInfo();
                if (last_equipment != null) {
                    EQUIPMENT equipment = EQUIPMENT.valueOf(last_equipment.getDisplay());
                    String macAddr = last_equipment.getCode();

                    if (macAddr != null && macAddr.equals(device.getAddress())) {
                        stopDiscovery();
                        connectBluetoothScanner(equipment, macAddr, mLastListener);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                startDiscovery();
            }
        }
    };
    /**
     * Tracks whichever receiver startDiscovery last registered, so stopDiscovery unregisters that
     * same object.
     */
    private static BroadcastReceiver mCurrentDiscoveryReceiver = mBaseDiscoveryReceiver;

    private static final int INTERVAL_DISCOVERY_AFTER_LOST = 3000;

    /**
     * 자동 연결을 위해 find설정
     */
    public static void startDiscovery() {

        // stopDiscovery runs first, so a receiver is never registered twice and any running scan
        // is cancelled. With no saved scanner, or one that needs discovery, the base receiver is
        // registered and a Bluetooth scan starts. A saved BLUEBIRD instead listens for sled attach
        // and detach broadcasts with the Bluebird receiver. Any other saved equipment registers
        // nothing.
        stopDiscovery();

        EQUIPMENT equipment = null;

        CDS last_equipment = getLastSavedConnectInfo();
        if (last_equipment != null) {
            equipment = EQUIPMENT.valueOf(last_equipment.getDisplay());
        }

        if (last_equipment == null || equipment == null || equipment.needDiscovery) {
            mCurrentDiscoveryReceiver = mBaseDiscoveryReceiver;

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(mCurrentDiscoveryReceiver, filter);
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
        } else if (equipment.equals(EQUIPMENT.BLUEBIRD)) {
            mCurrentDiscoveryReceiver = Bluebird.getDiscoveryReceiver();
            IntentFilter sledFilter = new IntentFilter(Bluebird.SLED_ATTACHED);
            sledFilter.addAction(Bluebird.SLED_DETACHED);
            mContext.registerReceiver(mCurrentDiscoveryReceiver, sledFilter);
        }
    }

    /**
     * The empty catch absorbs the exception Android throws for a receiver that is not registered,
     * so this works whether or not startDiscovery ran. Any ongoing scan is then cancelled,
     * including one started by findScanner.
     */
    public static void stopDiscovery() {
        try {
            mContext.unregisterReceiver(mCurrentDiscoveryReceiver);
        } catch (Exception e) {
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Unlike Dispose, this clears the reference, so IsConnected returns false and every wrapper
     * does nothing until a new SDK is created.
     */
    public static void Release(boolean disconnect) {
        if (mScanner != null) {
            mScanner.release(disconnect);
            mScanner = null;
        }
    }

    /**
     * mScanner stays set after the SDK is disposed, so IsConnected and the wrappers still reach
     * that instance.
     */
    public static void Dispose() {
        if (mScanner != null) {
            mScanner.Dispose();
        }
    }

    /**
     * False when no SDK exists; otherwise the SDK reports its own state.
     */
    public static boolean IsConnected() {
        if (mScanner != null) {
            return mScanner.isConnected();
        }
        return false;
    }

    public static void ChangeMode() {
        if (mScanner != null) {
            mScanner.onModeChange();
        }
    }

    /**
     * Only Bluebird scanners switch. When the requested mode differs from the current one and is
     * RFID or BARCODE, the other variant is built with mLastListener and initialised from the old
     * instance. Example: from RFID with mode BARCODE, the result is a Bluebird.BARCODE. The same
     * mode leaves the scanner untouched. The return value is false on every path.
     */
    public static boolean SetMode(MODE mode) {
        if (mScanner != null) {
            if (mScanner instanceof Bluebird) {
                Bluebird bluebirdScanner = (Bluebird) mScanner;
                if (!mode.equals(bluebirdScanner.getMode())) {
                    if (MODE.RFID.equals(mode)) {
                        mScanner = new Bluebird.RFID(mContext, mLastListener);
                    } else if (MODE.BARCODE.equals(mode)) {
                        mScanner = new Bluebird.BARCODE(mContext, mLastListener);
                    }
                    ((Bluebird) mScanner).init(bluebirdScanner);
                }
            }
        }
        return false;
    }

    public static void playSound(SoundHelper.Type type) {
        if (mScanner != null) {
            mScanner.playSound(type);
        }
    }

    /**
     * Null with no SDK, the variant's own mode for Bluebird, and BOTH for every other SDK.
     */
    public static MODE getMode() {
        if (mScanner != null) {
            if (mScanner instanceof Bluebird) {
                return ((Bluebird) mScanner).getMode();
            }

            return MODE.BOTH;
        }
        return null;
    }

    /**
     * Start, Stop and Disconnect forward to the SDK and are skipped while none exists.
     */
    public static void Start() {
        if (mScanner != null) {
            mScanner.start();
        }
    }

    public static void Stop() {
        if (mScanner != null) {
            mScanner.stop();
        }
    }

    public static void Disconnect() {
        if (mScanner != null) {
            mScanner.disconnect();
        }
    }

    /**
     * The RFID wrappers from here on forward only when the active SDK implements RfidInteractable.
     * Otherwise void calls do nothing, boolean calls return false and killTagZebra returns null.
     * This overload lets the SDK's MappingListNotFoundException reach the caller.
     */
    public static boolean setSearch(final String searchMode, final String epc, final String reserved) throws DefConst.MappingListNotFoundException {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            Log.d(TAG, "setSearch: " + searchMode + "-" + epc + "-" + reserved);
            return ((RfidInteractable) mScanner).setSearch(searchMode, epc, reserved);
        }
        return false;
    }

    public static boolean setSearch(String searchMode) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            Log.d(TAG, "setSearch: " + searchMode);
            return ((RfidInteractable) mScanner).setSearch(searchMode);
        }
        return false;
    }

    public static void WriteTag(final String oldEpc, final String newEpc) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            ((RfidInteractable) mScanner).writeTag(oldEpc, newEpc);
        }
    }

    public static void WriteTag(final String deccurentData, final String newEpc, final String reserved) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            ((RfidInteractable) mScanner).writeTag(deccurentData, newEpc, reserved);
        }
    }

    public static void WriteTag(final String newEpc) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            ((RfidInteractable) mScanner).writeTag(newEpc);
        }
    }

    public static void killTag(final String password, final String epc) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            ((RfidInteractable) mScanner).killTag(password, epc);
        }
    }

    /**
     * Takes the EPC first and the password second, the reverse of killTag's parameter order.
     */
    public static String killTagZebra(final String epc, final String password) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).killTagZebra(epc, password);
        }
        return null;
    }

    public static boolean readAccessPassword(final String epc) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).readAccessPassword(epc);
        }

        return false;
    }

    public static boolean readKillPassword(final String epc) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).readKillPassword(epc);
        }

        return false;
    }

    public static boolean writeAccessPassword(final String password, final String afterPassword) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).writeAccessPassword(password, afterPassword);
        }

        return false;
    }

    public static boolean writeAccessPassword(final String epc, final String password, final String afterPassword) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).writeAccessPassword(epc, password, afterPassword);
        }

        return false;
    }

    public static boolean writeKillPassword(final String password, final String afterPassword) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).writeKillPassword(password, afterPassword);
        }

        return false;
    }

    public static boolean writeKillPassword(final String epc, final String password, final String afterPassword) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).writeKillPassword(epc, password, afterPassword);
        }

        return false;
    }

    public static boolean tagLock(final String epc, final String password, final String parameter) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).tagLock(epc, password, parameter);
        }

        return false;
    }

    public static boolean tagLock(final String password, final String parameter) {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            return ((RfidInteractable) mScanner).tagLock(password, parameter);
        }

        return false;
    }

    /**
     * Requires both the RFID interface and the SDK's own useRemoveSearch flag before removing the
     * search.
     */
    public static void removeSearch() {
        if (mScanner != null && mScanner instanceof RfidInteractable) {
            if (((AbstScanner) mScanner).useRemoveSearch()) {
                ((RfidInteractable) mScanner).removeSearch();
            }
        }
    }

    /**
     * Clears the SDK's buffered results; Initialize calls it right after Stop.
     */
    public static void Clear() {
        if (mScanner != null) {
            mScanner.clear();
        }
    }

    public static void ShowScannerOption(AbstMain aActivity, MenuType aMenuType) {
        if (mScanner != null) {
            mScanner.showScannerOption(aActivity, aMenuType);
        }
    }

    public static void applyCustomSettings() {
        if (mScanner != null) {
            mScanner.applyCustomSettings();
        }
    }

    /**
     * False when there is no SDK or no option; otherwise the SDK's own result.
     */
    public static boolean SetScannerSetting(AbstFormScannerOption aScannerOption) {
        if (mScanner != null && aScannerOption != null) {
            return mScanner.setScannerSetting(aScannerOption);
        }
        return false;
    }

    /**
     * Stored even when no SDK exists, so connect(equipment, mac) and the device dialogs hand it to
     * the next SDK created.
     */
    public static void SetOnScannerListener(OnScannerListener aOnScannerListener) {
        mLastListener = aOnScannerListener;
        if (mScanner != null) {
            mScanner.setScannerListener(aOnScannerListener);
        }
    }

    /**
     * Forwards to the current SDK only; a scanner created later does not receive this filter from
     * here.
     */
    public static void SetFilter(AbstScanner.Filter aFilter) {
        if (mScanner != null) {
            mScanner.setFilter(aFilter);
        }
    }

    public static void SetContinousReading(boolean aContinousReading) {
        if (mScanner != null) {
            mScanner.continousReading(aContinousReading);
        }
    }

    public static void SetOnlyNewTag(boolean aOnlyNewTag) {
        if (mScanner != null) {
            mScanner.onlyNewTag(aOnlyNewTag);
        }
    }

    public static void SetAllPassTag(boolean aAllPassTag) {
        if (mScanner != null) {
            mScanner.allPassTag(aAllPassTag);
        }
    }

    /**
     * 모든 태그 리포트 여부 설정.<br>
     * 아무 동작 하지 않음.<br>
     */
    public static void SetAllTagReportSetting(boolean aAllTagReport) {
    }

    /**
     * Only asks the SDK; any answer is expected to come back through onScannerConnected or
     * onScannerBatteryChanged.
     */
    public static void requestBatteryState() {
        if (mScanner != null) {
            mScanner.requestBatteryState();
        }
    }

    /**
     * Sends an ordered broadcast so app receivers can react to the connection in priority order,
     * with the battery maximum, minimum and current level as int extras. Nothing is sent before
     * initHelper.
     */
    public static void onScannerConnected(int aMax, int aMin, int aCurrent) {
        if (mContext != null) {
            Intent intent = new Intent("com.ixmenex.onScannerConnected");
            intent.putExtra("extraBatteryMax", aMax);
            intent.putExtra("extraBatteryMin", aMin);
            intent.putExtra("extraBatteryCurrent", aCurrent);
            mContext.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Ordered broadcast with no extras, skipped while the context is null.
     */
    public static void onScannerDisConnected() {
        if (mContext != null) {
            Intent intent = new Intent("com.ixmenex.onScannerDisConnected");
            mContext.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Carries only the current battery level, under the same extra name used by
     * onScannerConnected.
     */
    public static void onScannerBatteryChanged(int aCurrent) {
        if (mContext != null) {
            Intent intent = new Intent("com.ixmenex.onScannerBatteryChanged");
            intent.putExtra("extraBatteryCurrent", aCurrent);
            mContext.sendOrderedBroadcast(intent, null);
        }
    }

}
