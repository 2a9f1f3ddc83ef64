/*
 * Connects to a Bluetooth RFID and barcode reader through the shared SwingAPI object and turns its
 * broadcast messages into OnScannerListener calls. The constructor registers
 * receiverScannerMessage for ACTION_MESSAGE, sets apiStatus to INIT and calls connectApi, which
 * stops any live link and connects to mBluetoothAddress one second later. The receiver dispatches
 * on EXTRA_WHAT: tag, barcode, search-hit and write-result reports are decoded from the byte array
 * and handed to the listener. Search, write, clear and reading-mode methods send commands straight
 * to SwingAPI. swingAPI, searchTagID, nowWriting and apiStatus are static, so every Swing instance
 * shares them.
 */
package com.ixmenex.common.scanner.connection;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixmenex.R;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.scanner.option.Volume;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Swing extends AbstScanner implements RfidInteractable {
  private static Dialog scannerListDialog;//스캐너 리스트 다이얼로그
  /**
   * Set from SwingAPI.getDefaultAPI() in connectApi; every command method checks it for null
   * first.
   */
  private static SwingAPI swingAPI;//스윙 API
  /**
   * Set by writeTag and cleared by the next write report, so only a report that arrives while it
   * is true reaches onScannerWrite.
   */
  private static boolean nowWriting;
  /**
   * Set by setSearchWildCardTag and cleared by clear; while it is null, search-hit reports are
   * ignored.
   */
  private static String searchTagID;//검색태그
  /**
   * INIT in the constructor and RELEASE in release; the delayed rediscovery after a lost
   * connection reads it.
   */
  private static APIStatus apiStatus;//API상태

  private enum APIStatus {INIT, RELEASE}

  private final BroadcastReceiver receiverScannerMessage = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int what = intent.getIntExtra(AbstBluetoothConection.EXTRA_WHAT, -1);
      intent.getStringExtra(AbstBluetoothConection.EXTRA_STRING_DATA);
      byte[] byteArray = intent.getByteArrayExtra(AbstBluetoothConection.EXTRA_BYTE_ARRAY_DATA);

      if (what == AbstBluetoothConection.WHAT_CONNECTION_LOST) {//연결 끊김
        if (mListener != null) mListener.onScannerLost();
        // Discovery starts only if apiStatus is RELEASE once INTERVAL_DISCOVERY_AFTER_LOST has
        // elapsed. A Swing constructed in the meantime sets it back to INIT and suppresses the
        // discovery, because the field is static.
        ScannerHelper.Release(true);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            if (apiStatus == APIStatus.RELEASE)
              ScannerHelper.startDiscovery();
          }
        }, INTERVAL_DISCOVERY_AFTER_LOST);
      } else if (what == AbstBluetoothConection.WHAT_SCAN_START) {//스캔 시작
        if (mListener != null) mListener.onScannerStart();
      } else if (what == AbstBluetoothConection.WHAT_SCAN_STOP) {//스캔 중지
        if (mListener != null) mListener.onScannerStop();
      } else if (what == 18) {//스캔 리스트 초기화
        if (mListener != null) mListener.onScannerClear();
      } else if (what == 17) {//태그 보고
        String tagCode = new String(byteArray).trim();
        boolean dolistner = false;

        // Drops tags rejected by mFilter and the "_NOTAG" marker, matched case-insensitively;
        // nothing is reported when no listener is attached.
        if (tagCode != null && (mFilter == null || mFilter.doFilter(tagCode)) && !"_NOTAG".equalsIgnoreCase(tagCode)
            && mListener != null) {
          if (!ScannerHelper.listenDlg(MODE.RFID, tagCode)) {
            mListener.onScannerRfidcode(tagCode);
          }
          // Set even when listenDlg consumes the tag, so single-read mode still stops after it.
          dolistner = true;
        }

        if (dolistner) {
          // With continuous reading off, the first accepted tag stops the read.
          if (!continousReading) {
            stop();
          }
        }
      } else if (what == 22) {//바코드 보고
        String barcode = new String(byteArray).trim();
        if (mListener != null) {
          if (!ScannerHelper.listenDlg(MODE.BARCODE, barcode)) {
            mListener.onScannerBarcode(barcode);
          }
        }
      } else if (what == 19) {//찾기 태그 보고 이벤트
        String tagCode = new String(byteArray).trim();
        if (searchTagID != null) {
          // Each 'x' becomes the regex '.', so a search of "30x4" matches "3014" or "30A4". find()
          // accepts the match anywhere in the report, and any other regex characters in
          // searchTagID keep their regex meaning.
          Pattern pattern = Pattern.compile(searchTagID.replaceAll("[x]", "."));
          Matcher m = pattern.matcher(tagCode);
          if (m.find()) {
            playSound(SoundHelper.Type.TAG_FOUND);
            // The listener receives the second comma-separated field of the report, not the whole
            // string.
            if (mListener != null) mListener.onScannerFind(tagCode.split(",")[1]);
          }
        }
      } else if (what == 21) {//태그쓰기 보고
        String result = new String(byteArray).trim();
        if (mListener != null && nowWriting) {
          // Success means the result is exactly "00000"; any other code is passed along as a
          // failure together with the raw result.
          mListener.onScannerWrite("00000".equals(result), result);
        }
        // Reset whether or not a listener exists, so each writeTag yields at most one write
        // callback.
        nowWriting = false;
      }
    }
  };

  /**
   * Swing 생성자.
   */
  public Swing(Context context, OnScannerListener listener, String bluetoothAddress) {
    super(context, listener, bluetoothAddress);

    IntentFilter messageFilter = new IntentFilter(AbstBluetoothConection.ACTION_MESSAGE);
    // On API 33 and later the receiver is registered as not exported, so only broadcasts from
    // inside the app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(receiverScannerMessage, messageFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(receiverScannerMessage, messageFilter);
    }
    apiStatus = APIStatus.INIT;

    connectApi();
  }

  public void connectApi() {
    // getRemoteDevice throws IllegalArgumentException for a malformed Bluetooth address.
    final BluetoothDevice remote_device = BluetoothAdapter
        .getDefaultAdapter().getRemoteDevice(mBluetoothAddress);

    if (remote_device != null) {
      swingAPI = SwingAPI.getDefaultAPI();
      swingAPI.setContext(mContext);

      if (swingAPI.isConnected())
        swingAPI.stop();

      // The connect is posted 1000 ms later on the main looper, so it runs after the stop above.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          swingAPI.connect(remote_device);
        }
      }, 1000);
    }
  }

  @Override
  public void release(boolean disConnect) {
    apiStatus = APIStatus.RELEASE;

    try {
      // Wrapped in a try because a second release would throw from unregisterReceiver; the
      // listener is cleared before disconnect so late messages reach no one.
      mContext.unregisterReceiver(receiverScannerMessage);
    } catch (Exception e) {
    }
    mListener = null;

    if (disConnect) disconnect();

    mContext = null;
  }

  /**
   * 현재 연결상태를 확인한다.
   *
   * @return true - 연결완료
   */
  @Override
  public boolean isConnected() {
    return swingAPI != null && swingAPI.isConnected();
  }

  /**
   * 태그 스캔을 시작한다.
   */
  @Override
  public void start() {
    // Stopping first means a read that is already running gets restarted, not doubled.
    stop();
    if (swingAPI != null) swingAPI.swing_readStart();
  }

  @Override
  public void stop() {
    if (swingAPI != null) swingAPI.swing_readStop();
  }

  @Override
  protected List<ScannerCustomPref> getCustomSettings() {
    List<ScannerCustomPref> cusVal = new ArrayList<>();

    // The menu-enable option is offered only when DefSetting.IS_ADMIN is set.
    if (DefSetting.IS_ADMIN) {
      cusVal.add(ScannerCustomPref.MENU_ENABLE);
    }

    return cusVal;
  }

  @Override
  protected void applyCustomSetting(ScannerCustomPref scannerCustomPref) {
    switch (scannerCustomPref.getNameRes()) {
      case R.string.scanner_custom_option_swing_menu_enable:
        if (swingAPI != null) {
          try {
            // The stored value is cast to Boolean; a ClassCastException or an API error is caught
            // and printed.
            swingAPI.swing_setMenuEnable((Boolean) scannerCustomPref.get());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
    }
  }

  @Override
  public boolean setSearch(String search, String groupName, String whereIdx) throws DefConst.MappingListNotFoundException {
    //검색값을 특수한(검색용) 포맷으로 변경시켜준다.
    String searchValue = (String) ProjectManager.onScannerSettingListener().onScanerSearch(this, search, groupName, whereIdx);
    return setSearchWildCardTag(searchValue);
  }

  @Override
  public boolean setSearch(String search) {
    //검색값을 특수한(검색용) 포맷으로 변경시켜준다.
    String searchValue = (String) ProjectManager.onScannerSettingListener().onScanerSearch(this, search);
    return setSearchWildCardTag(searchValue);
  }

  private boolean setSearchWildCardTag(String search) {
    if (swingAPI != null && search != null) {
      //찾을 와일드 카드 RFID 태그 (TAG ID) 설정
      swingAPI.swing_set_add_search_target(901/*와일드 카드 사용*/, search/*검색태그ID*/);
      //리더기의 RFID 동작 모드 설정
      swingAPI.swing_set_inventory_mode(BaseAPI.InventoryMode.SEARCH_WILDCARD);

      searchTagID = search;
      // Uses the same switch that onlyNewTag drives, so during a search every read is reported,
      // not only new tags.
      setAllTagReportSetting(true);

      return true;
    }
    return false;
  }

  @Override
  public void writeTag(final String tagID, String tagCode) {
    if (swingAPI != null) {
      nowWriting = true;
      // The length argument is tagCode.length() / 4 with integer division, so a 24-character code
      // gives 6 and a 25-character code also gives 6. tagID plays no part in the write.
      swingAPI.swing_writeMemory(1, 1, tagCode.length() / 4, tagCode);
    }
  }

  /**
   * 스캔 리스트 초기화
   */
  @Override
  public void clear() {
    super.clear();

    searchTagID = null;
    // Also clears the search pattern, so later search-hit reports are ignored.
    if (swingAPI != null) swingAPI.swing_clear_inventory();
  }

  @Override
  public void onlyNewTag(boolean onlyNew) {
    super.onlyNewTag(onlyNew);

    if (swingAPI != null && swingAPI.isConnected()) {
      try {
        // Inverted: asking for only new tags turns the all-tag report off.
        swingAPI.swing_setAllTagReport(!onlyNew);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 태그 스캔 중인지 확인한다.
   *
   * @return true - 태그 스캔중
   */
  public boolean nowReading() {
    return swingAPI != null && swingAPI.swing_on_inventory();
  }

  @Override
  public boolean setScannerSetting(AbstFormScannerOption setOption) {
    //사용자지정 옵션 변수
    if (swingAPI != null && swingAPI.isConnected()) {
      ScannerSetting scannerSetting = loadSetting();
      try {
        Power power;
        // Uses the saved power for this option if there is one, otherwise the default setting's
        // power.
        if (scannerSetting.containsPower(setOption)) power = scannerSetting.getPower(setOption);
        else power = getDefaultSetting().getPower(setOption);//기본세팅값은 항상존재함

        swingAPI.swing_setPower(power.value(this));
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        // Power and buzzer volume fail independently; a failure in one does not skip the other,
        // and setVolume below runs in either case.
        swingAPI.swing_setBuzzerVolume((int) scannerSetting.getVolume().value(this));
      } catch (Exception e) {
        e.printStackTrace();
      }
      setVolume(scannerSetting.getVolume());//tone 접근

      return true;
    }

    return false;
  }

  @Override
  public Volume getVolumeMin() {
    return Volume.VIBE;
  }

  @Override
  public Volume getVolumeMax() {
    return Volume.HIGH;
  }

  @Override
  public float getVolumeValue(Volume volume) {
    // The enum position is used directly as the volume value.
    return volume.ordinal();
  }

  @Override
  public Power getPowerMin() {
    return Power.VALUE_07;
  }

  @Override
  public Power getPowerMax() {
    return Power.VALUE_30;
  }

  @Override
  public int getPowerValue(Power power) {
    // Reverses the enum order: with 24 Power constants, ordinal 0 gives 23 and the last constant
    // gives 0.
    return Power.values().length - power.ordinal() - 1;
  }

  @Override
  public void removeSearch() {
    if (swingAPI != null) {
      // Returns to normal inventory mode but leaves searchTagID in place; only clear resets it.
      swingAPI.swing_set_inventory_mode(BaseAPI.InventoryMode.INVENTORY_NORMAL);
      setAllTagReportSetting(false);
    }
  }

  @Override
  public void disconnect() {
    if (swingAPI == null) return;

    stop();

    if (swingAPI != null) {
      // Power is set to 0 before the link is stopped; stop() above has already ended any read.
      swingAPI.swing_setPower(0);
      swingAPI.stop();
    }
  }

  @Override
  public void continousReading(boolean continous) {
    super.continousReading(continous);

    if (swingAPI != null && swingAPI.isConnected()) {
      try {
        swingAPI.swing_setContinuous(continous);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  //Swing 태그 리포트 설정
  public void setAllTagReportSetting(boolean allTagReport) {
    // Skipped silently when not connected, so the setting is not kept for a later connection.
    if (swingAPI != null && swingAPI.isConnected()) {
      try {
        swingAPI.swing_setAllTagReport(allTagReport);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}/* End of Class Swing */
