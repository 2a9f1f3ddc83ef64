/*
 * Runs the login screen. On creation it resets DefSetting, picks a device identifier, tries to
 * turn Bluetooth on, and shows the project's login layout or the built-in one. The permission
 * helpers request only missing permissions. Each grant, whether already held or granted in the
 * result callback, goes through onPermissionGranted, which stores the phone number once
 * READ_PHONE_STATE is held. Back asks for confirmation before finishing.
 */
package com.ixmenex.common.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;

import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.service.LayoutService;
import com.ixmenex.common.utils.DefSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AbstActivity {

    LayoutService layoutService;

    /**
     * The permissions that requestDefaultPermission and checkSelfDefaultPermissions work on.
     */
    String[] DEFAULT_REQUEST_PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first drops values left from an earlier session before new ones are stored
        // below.
        DefSetting.clear();
        layoutService = ProjectManager.loginLayoutService();
        // 단말기 고유번호(일련번호) 또는 MAC 주소를 가져오기
        DefSetting.MACHINE_SERIAL = Build.SERIAL;
        // The identifier falls back in order: the hardware serial first. If the serial is empty or
        // reads unknown, the Wi-Fi MAC address is used, and if that is empty too, the secure
        // Android ID.
        if (StringUtils.isEmpty(DefSetting.MACHINE_SERIAL) || DefSetting.MACHINE_SERIAL.equals("unknown")) {
            DefSetting.MACHINE_SERIAL = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        }
        if (StringUtils.isEmpty(DefSetting.MACHINE_SERIAL)) {
            DefSetting.MACHINE_SERIAL = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // 블루투스 연결
        try {
            // Any exception from getting or enabling the adapter is caught and ignored, so the
            // screen still loads without Bluetooth.
            BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
            if (!mBT.isEnabled()) {
                mBT.enable();
            }
        } catch (Exception e) {

        }

        // Without a project login layout service, the built-in activity_login layout is shown and
        // no onCreated callback runs.
        if (layoutService == null) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(layoutService.getLayoutRes());
            layoutService.onCreated(LoginActivity.this);
        }
    }

    public void requestDefaultPermission() {
        requestPermission(DEFAULT_REQUEST_PERMISSION);
    }

    /**
     * Permissions already granted are handled at once, and only the rest are gathered. A system
     * request is made only if at least one remains, so a call where everything is granted shows no
     * dialog.
     */
    public void requestPermission(String... requestPermission) {
        List<String> requestPermissionList = new ArrayList<>();
        for (String permission : requestPermission) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                // granted
                onPermissionGranted(permission);
            } else {
                requestPermissionList.add(permission);
            }
        }
        if (requestPermissionList.size() != 0) {
            ActivityCompat.requestPermissions(this, requestPermissionList.toArray(new String[]{}), REQUEST_PERMISSION_CODE);
        }
    }

    public boolean checkSelfDefaultPermissions() {
        return checkSelfPermissions(DEFAULT_REQUEST_PERMISSION);
    }

    /**
     * Returns true only when every listed permission is granted; an empty list gives true.
     */
    public boolean checkSelfPermissions(String... checkPermissions) {
        for (String permission : checkPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Request code shared by requestPermission and onRequestPermissionsResult, so the callback
     * recognises its own results.
     */
    final static int REQUEST_PERMISSION_CODE = 0x0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Each granted entry is passed on; denied ones are dropped without further action.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 사용자가 해당 권한을 허용 하였을때
                        onPermissionGranted(permissions[i]);
                    }
                }
                break;
        }
    }

    private void onPermissionGranted(String permission) {

        // Only READ_PHONE_STATE has an action; other granted permissions are ignored.
        switch (permission) {
            case (Manifest.permission.READ_PHONE_STATE):
                // 전화번호 가져오기
                DefSetting.DS_PHONENUM = getTelephony();
                break;
        }
    }

    /**
     * Returns an empty string when the permission is not held; otherwise it returns what
     * getLine1Number gave, which may be null. If an exception occurs, the value reached so far is
     * returned.
     */
    private String getTelephony() {
        String phoneNum = "";
        try {
            TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                phoneNum = telManager.getLine1Number();
            }
            if (phoneNum != null) {
                // A number such as +821012345678 becomes 01012345678.
                if (phoneNum.startsWith("+8210")) {
                    phoneNum = phoneNum.replace("+8210", "010");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return phoneNum;
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog; only the positive button finishes the activity.
        UsDlgSimple.build(this, new AbstListenDialog.OnListenDialogListener() {
            @Override
            public void onPositiveBtnClick() {
                finish();

            }
        })
                .setMsg(R.string.msg_exit_msg2)
                .setNegativeButton()
                .show();
    }

}
