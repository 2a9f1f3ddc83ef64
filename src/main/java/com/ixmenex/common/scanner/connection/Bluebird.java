/*
 * Adapts a sled reader from the co.kr.veldazo.sled library to the app's AbstScanner contract. An
 * abstract base holds the shared tag commands, settings and message logic, and two nested
 * subclasses do barcode and RFID reading. Each subclass's init builds a main-looper Handler, gets
 * the Reader bound to it, and then either adopts a still-connected reader from a previous instance
 * or opens and wakes the sled. Reader events arrive as Messages on that handler:
 * commonHandleMessage deals with connection, trigger, battery, mode-key and tag-command results
 * first, and only messages it leaves go on to barcode or inventory processing. start and stop flip
 * a nullable Boolean so repeated calls are ignored, and unless waitUntilReading is set a delayed
 * message ends a read that handled nothing within the wait time.
 */
package com.ixmenex.common.scanner.connection;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import co.kr.veldazo.sled.Reader;
import co.kr.veldazo.sled.SDConsts;
import co.kr.veldazo.sled.SelectionCriterias;

import com.ixmenex.R;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsToast;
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
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.preference.DefPref;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class Bluebird extends AbstScanner implements RfidInteractable {
	private static final String TAG = Bluebird.class.getSimpleName();
	public static final String SLED_ATTACHED = "kr.co.bluebird.android.sled.action.SLED_ATTACHED";
	public static final String SLED_DETACHED = "kr.co.bluebird.android.sled.action.SLED_DETACHED";

	/**
	 * Static, so one receiver is shared by every instance. An attach event stops discovery and
	 * asks ScannerHelper to reconnect the last scanner, which pairs with the startDiscovery call
	 * made when the sled is lost.
	 */
	protected static final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When a sled is attached
			if (SLED_ATTACHED.equals(action)) {
				ScannerHelper.stopDiscovery();
				ScannerHelper.requestConnectLastScanner();
			} else if (SLED_DETACHED.equals(action)) {
				// Nothing to do when a sled is detached
			}
		}
	};
	/**
	 * Null means no open reader, and most methods then do nothing or return false. It is set in
	 * init and cleared by disconnect or by a failed SD_Open.
	 */
	protected Reader mReader;
	/**
	 * Created by each subclass's initHandler on the main looper and handed to Reader.getReader, so
	 * reader events land here. It also carries this class's own delayed wait and
	 * continuous-reading messages.
	 */
	protected Handler connectivityHandler;
	/**
	 * True only after RF_SetSelection returned 0. The RFID subclass passes it to the inventory
	 * call and uses it to send tags to onScannerFind instead of onScannerRfidcode, and init copies
	 * it from the previous instance.
	 */
	boolean isSelected;

	public static BroadcastReceiver getDiscoveryReceiver() {
		return mDiscoveryReceiver;
	}

	protected Integer mFirmwareVersion;
	public KeyguardManager keyguardManager;

	/**
	 * Continuous reading time gap millisecond
	 */
	protected static final long CONTINOUS_READING_TIME_MILLIS = 500;
	/**
	 * These what codes sit beside the reader's own what values 0, 1 and 2 on the same handler, so
	 * they must not collide with them.
	 */
	protected static final int MESSAGE_CONTINOUS_READING = 1411776514;
	/**
	 * Delay after start before MESSAGE_WAIT_UNTIL_READING stops a read that has not handled any
	 * data.
	 */
	protected static final long WAIT_UNTIL_READING_TIME_MILLIS = 5000;
	protected static final int MESSAGE_WAIT_UNTIL_READING = 1411776513;

	/**
	 * Turns barcode sound off through Sdk_BluebirdBarcode and caches the KeyguardManager that
	 * commonHandleMessage checks before connecting on wakeup.
	 */
	public Bluebird(Context context, OnScannerListener listener) {
		super(context, listener, "");

		Sdk_BluebirdBarcode.useBarcodeSound(context, false);

		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}

	/**
	 * Fresh initialisation with no previous instance whose reader could be adopted.
	 */
	public boolean init() {
		return init(null);
	}

	public abstract boolean init(Bluebird oldBird);

	/**
	 * 지정된 필터값으로 RFID tag를 필터링한다.
	 * @param filter 필터링 데이터
	 * @param mode 마스킹 모드
	 * @param isBitLevel 비트레벨 마스킹 여부
	 * @return 필터 설정 성공 여부
	 */
	@Override
	public boolean setSearch(String filter, String mode, String isBitLevel) throws DefConst.MappingListNotFoundException {
		// The settings listener builds the criteria and returns an Object, which is cast here. A
		// null result returns false without touching the reader.
		SelectionCriterias criterias = (SelectionCriterias) ProjectManager.onScannerSettingListener().onScanerSearch(this, filter, mode, isBitLevel);
		if(criterias != null) {
			printCriteria(criterias);
			return setSelectionCriterias(criterias);
		} else {
			return false;
		}
	}

	/**
	 * Debug output only: each criterion goes on its own line, prefixed with its index and "]",
	 * e.g. "\n0]SelectAction : ...".
	 */
	private static void printCriteria(SelectionCriterias criterias) {
		StringBuilder sBuilder = new StringBuilder();
		for(int i = 0; i < criterias.getCriteria().size(); i++) {
			SelectionCriterias.Criteria criteria = criterias.getCriteria().get(i);
			sBuilder.append("\n");
			sBuilder.append(i);
			sBuilder.append("]");
			sBuilder.append("SelectAction : ");
			sBuilder.append(criteria.getSelectAction());
			sBuilder.append(", ");
			sBuilder.append("SelectMask : ");
			sBuilder.append(criteria.getSelectMask());
			sBuilder.append(", ");
			sBuilder.append("SelectMaskLengthBit : ");
			sBuilder.append(criteria.getSelectMaskLengthBit());
			sBuilder.append(", ");
			sBuilder.append("SelectMemType : ");
			sBuilder.append(criteria.getSelectMemType());
			sBuilder.append(", ");
			sBuilder.append("SelectStartPosByte : ");
			sBuilder.append(criteria.getSelectStartPosByte());
		}
		Log.d(TAG, "setSearch: " + sBuilder.toString());
	}

	/**
	 * SelectionCriterias
	 * @param criterias 설정되는 파라미터 객체
	 * @param epcHex 검색 할 RFID 값 (16진수)
	 * @param maskBit 마스킹 시작 비트 위치
	 * @param isBitLevel 비트단위 검색 여부
	 * @return makeCriteria 결과
	 */
	public static int makeCriteria(SelectionCriterias criterias, String epcHex, Integer maskBit, boolean isBitLevel) {
		// Odd-length hex is padded with one "0" but the bit count still uses the unpadded length.
		// For example, "ABC" is sent as "ABC0" with a count of 12 bits. isBitLevel true maps to
		// action 0 and false maps to 1.
		return criterias.makeCriteria(
			1,                                                              // unMemBank : EPC Memory Bank
			epcHex.length() % 2 == 0 ? epcHex : epcHex + "0",              // epcHex, 짝수 길이로 맞춤
			maskBit,                                                        // unBitAddress
			epcHex.length() * 4,                                            // unBitCount : epcHex 의 Bit Length
			isBitLevel ? 0 : 1                                              // unSelectAction
		);
	}

	@Override
	public boolean setSearch(String filter) {
		SelectionCriterias criterias = (SelectionCriterias) ProjectManager.onScannerSettingListener().onScanerSearch(this, filter);
		if(criterias != null) {
			printCriteria(criterias);
			return setSelectionCriterias(criterias);
		} else {
			return false;
		}
	}

	/**
	 * Uses the public stop(), so the listener gets onScannerStop. When the connection is not
	 * usable, isSelected keeps its previous value and false is returned.
	 */
	private boolean setSelectionCriterias(SelectionCriterias criterias) {
		if (mReader != null) {
			stop(); // 리딩 중지
			int err = mReader.SD_Connect();
			// SD_Connect results 0 and ALREADY_CONNECTED are both treated as a usable connection.
			// sendCmd, writeTag, showScannerOption, setScannerSetting and the connect message use
			// the same rule.
			if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
				isSelected = 0 == mReader.RF_SetSelection(criterias);
				return isSelected;
			}
		}

		return false;
	}

	/**
	 * 기존 설정된 필터를 제거한다.
	 */
	@Override
	public void removeSearch() {
		// isSelected is cleared only when a reader exists, and it is cleared before the selection
		// is removed on the device.
		if (mReader != null) {
			isSelected = false;
			mReader.RF_RemoveSelection();
		}
	}

	/**
	 * 리딩을 중지하고 리더기 연결을 확인한 후 명령을 실행한다.
	 * @param cmd 연결 후 실행할 명령
	 * @return 명령 실행 결과, 연결 실패 시 false
	 */
	private boolean sendCmd(Function.P0 <Boolean> cmd) {
		// stop(false) halts reading without firing the listener's onScannerStop. The command runs
		// only on a usable connection, and its own result becomes the return value.
		if (mReader != null) {
			stop(false); // 리딩 중지
			int err = mReader.SD_Connect();
			if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
				return cmd.apply();
			}
		}

		return false;
	}

	@Override
	public boolean readAccessPassword(String password) {
		// A result code of 0 counts as success. readKillPassword differs from this call only in
		// the second RF_READ argument.
		return sendCmd(() -> 0 == mReader.RF_READ(0, 2, 2, password, false));
	}

	@Override
	public boolean readKillPassword(String password) {
		return sendCmd(() -> 0 == mReader.RF_READ(0, 0, 2, password, false));
	}

	@Override
	public boolean writeAccessPassword(String original, String changed) {
		// The library takes the new password before the old one, so the argument order is reversed
		// from this method's parameters.
		return sendCmd(() -> 0 == mReader.RF_WriteAccessPassword(changed, original, false));
	}

	@Override
	public boolean writeKillPassword(String original, String changed) {
		return sendCmd(() -> 0 == mReader.RF_WriteKillPassword(changed, original, false));
	}

	@Override
	public boolean tagLock(String readerPw, String mask, String action) {
		return sendCmd(() -> 0 == mReader.RF_LOCK(readerPw, mask, action, false));
	}

	/**
	 * 리딩을 중지하고 리더기 연결을 확인한 후 태그 ID를 기록한다.
	 *
	 * @param password 태그 비밀번호
	 * @param newTagId 기록할 태그 ID
	 */
	@Override
	public void writeTag(String password, String newTagId) {
		if (mReader != null) {
			stop(false); // 리딩 중지
			// 연결에 실패하면 바로 중단되기 때문에
			// 여기서는 command 실패에 대한 처리는 하지 않는다.
			int err = mReader.SD_Connect();
			if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
				// Power is set to VALUE_08 for one specific company code and to VALUE_05
				// otherwise. Neither call's result is read here; a WRITE_TAG_ID message, when one
				// arrives, is handled in commonHandleMessage.
				mReader.RF_SetRadioPowerState(
					DefSetting.CD_COMPANY.equals("ELAND") ?
						Power.VALUE_08.value(this) :
						Power.VALUE_05.value(this)
				);
				mReader.RF_WriteTagID(1, newTagId, password, false);
			}
		}
	}

	@Override
	public void killTag(String killPw, String epc) {
		// The lambda returns true whatever RF_KILL gives back, and killTag discards sendCmd's
		// result.
		sendCmd(() -> {
			mReader.RF_KILL(epc, killPw, false);
			return true;
		});
	}

	@Override
	public void showScannerOption(AbstMain main, MenuType type) {
		// When the reader is missing or cannot connect, the options screen is simply not shown.
		if (mReader != null) {
			stop(false); // 리딩 중지
			int err = mReader.SD_Connect();
			if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
				super.showScannerOption(main, type);
			}
		}
	}

	/**
	 * 저장된 출력 및 볼륨 설정을 리더기에 적용한다.
	 * @param form 설정 대상 화면
	 */
	@Override
	public boolean setScannerSetting(AbstFormScannerOption form) {
		if (mReader != null) {
			// Settings are loaded before reading stops. Power falls back to getDefaultSetting when
			// the saved settings hold none for this form, while volume always comes from the saved
			// settings.
			ScannerSetting pref = loadSetting();
			stop(false); // 리딩 중지
			int err = mReader.SD_Connect();
			if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
				int powerState;
				if (pref.containsPower(form)) {
					powerState = pref.getPower(form).value(this);
				} else {
					powerState = getDefaultSetting().getPower(form).value(this);
				}

				mReader.RF_SetRadioPowerState(powerState);
				setVolume(pref.getVolume());
				return true;
			}
		}

		return false;
	}

	@Override
	public Volume getVolumeMin() {
		return Volume.MUTE;
	}

	@Override
	public Volume getVolumeMax() {
		return Volume.HIGH;
	}

	@Override
	public Power getPowerMin() {
		return Power.VALUE_05;
	}

	@Override
	public Power getPowerMax() {
		return Power.VALUE_30;
	}

	@Override
	public int getPowerValue(Power power) {
		// Maps enum position to the reader's power level: the first Power constant gives 1, and
		// each later constant gives one more.
		return power.ordinal() + 1;
	}

	@Override
	protected List<ScannerCustomPref> getCustomSettings() {
		// RF mode and region are always offered. Toggle, session target and session are added only
		// when the company code is not the one excluded.
		ArrayList<ScannerCustomPref> list = new ArrayList<ScannerCustomPref>();
		list.add(ScannerCustomPref.BLUEBIRD_RFMODE);
		list.add(ScannerCustomPref.BLUEBIRD_REGION);
		if (!DefSetting.CD_COMPANY.equals("ELAND")) {
			list.add(ScannerCustomPref.BLUEBIRD_RFTOGGLE);
			list.add(ScannerCustomPref.BLUEBIRD_RFINVSESSIONTARGET);
			list.add(ScannerCustomPref.BLUEBIRD_RFSESSION);
		}
		return list;
	}

	/**
	 * 해당 스케너에서만 사용 가능한 커스텀 설정값을 적용한다
	 * @param setting 적용할 설정
	 */
	@Override
	protected void applyCustomSetting(ScannerCustomPref setting) {
		if (mReader != null) {
			// The switch is on the setting's string resource id. Each case reads the reader's
			// current value and writes only when it differs. setting.get() must hold an Integer,
			// or the cast throws ClassCastException.
			switch (setting.getNameRes()) {
				case R.string.scanner_custom_option_bluebird_rfmode:
					int rfmode = (Integer) setting.get();
					if (mReader.RF_GetRFMode() != rfmode) {
						mReader.RF_SetRFMode(rfmode);
					}
					break;
				case R.string.scanner_custom_option_bluebird_region:
					int region = (Integer) setting.get();
					if (mReader.RF_GetRegion() != region) {
						mReader.RF_SetRegion(region);
					}
					// Outside a Korean locale any region other than FCC is overwritten with FCC and
					// saved, so the stored choice is replaced. The region may be written twice in
					// one call.
					if (!Locale.getDefault().getLanguage().equals("ko") && region != SDConsts.RFRegion.FCC) {
						// 한글 지원하지 않을 때 region 자동설정
						mReader.RF_SetRegion(SDConsts.RFRegion.FCC);
						DefPref.BLUEBIRD_REGION.set(SDConsts.RFRegion.FCC);
					}

					break;
				case R.string.scanner_custom_option_bluebird_rftoggle:
					int idxToggle = (Integer) setting.get();
					if (mReader.RF_GetToggle() != idxToggle) {
						mReader.RF_SetToggle(idxToggle);
					}
					break;
				case R.string.scanner_custom_option_bluebird_rfinvsessiontarget:
					int target = (Integer) setting.get();
					if (mReader.RF_GetInventorySessionTarget() != target) {
						mReader.RF_SetInventorySessionTarget(target);
					}
					break;
				case R.string.scanner_custom_option_bluebird_rfsession:
					int idxSession = (Integer) setting.get();
					if (mReader.RF_GetSession() != idxSession) {
						mReader.RF_SetSession(idxSession);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void requestBatteryState() {
		if (mReader == null) {
			return;
		}
		// Reads the level synchronously from the sled and forwards it to ScannerHelper.
		int battary = mReader.SD_GetBatteryStatus();
		ScannerHelper.onScannerBatteryChanged(battary);
	}

	/**
	 * 공통 message 처리를 한다. true가 반환되면 추가의 message 처리는 하지 않고 리턴한다.
	 *
	 */
	protected boolean commonHandleMessage(Message msg) {
		// what 1 carries sled events, what 0 carries RF command results, and
		// MESSAGE_WAIT_UNTIL_READING is the timeout. A true result tells the subclass handler to
		// stop processing the message.
		boolean ret = false;
		if (msg.what == 1) {
			// Order on loss: notify ScannerHelper and the listener, report to the server unless
			// the company code is the excluded one, play a sound on EF4/EF5 models, then release
			// and restart discovery so the attach receiver can reconnect.
			if (msg.arg1 == SDConsts.SDCmdMsg.SLED_UNKNOWN_DISCONNECTED) {
				// 디스커넥션
				ScannerHelper.onScannerDisConnected();
				if (mListener != null) {
					mListener.onScannerLost();
				}

				if (!DefSetting.CD_COMPANY.equals("ELAND")) {
					DefCommon.readerConnectionInfoSendToServer(mContext, "SLED_UNKNOWN_DISCONNECTED");
				}

				// EF4/EF5 모델 disconnect 사운드 재생
				if (Build.MODEL.startsWith("EF5") ||
					StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5")) {
					ScannerHelper.playSound(SoundHelper.Type.SUCCESS);
				}
				ScannerHelper.Release(true);
				ScannerHelper.startDiscovery();
				ret = true;
			} else if (msg.arg1 == SDConsts.SDCmdMsg.SLED_WAKEUP) {
				// 연결
				if (!keyguardManager.inKeyguardRestrictedInputMode()) {
					if (0 == msg.arg2) {
						int err = mReader.SD_Connect();
						if (err == 0 || err == SDConsts.SDResult.ALREADY_CONNECTED) {
							setMode();
							ScannerHelper.onScannerConnected(100, 0, mReader.SD_GetBatteryStatus());
							if (mListener != null) {
								mListener.onScannerConnect(mContext, true);
								mListener.onScannerMode(getMode());
							}
							return true;
						} else {
							if (!DefSetting.CD_COMPANY.equals("ELAND")) {
								DefCommon.readerConnectionInfoSendToServer(mContext, err);
							}

							// EF4/EF5 모델 connection 실패 시 사운드 재생
							if (Build.MODEL.startsWith("EF5") ||
								StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5")) {
								ScannerHelper.playSound(SoundHelper.Type.SUCCESS);
							}
						}
					}

					if (mListener != null) {
						mListener.onScannerConnect(mContext, false);
					}
				}

				ret = true;
			} else if (msg.arg1 == SDConsts.SDCmdMsg.TRIGGER_PRESSED) {
				// Trigger events drive the subclass start/stop. The release branch casts mContext
				// to MenuActivity, so the context must be one or a ClassCastException follows.
				ret = true;
				start();
			} else if (msg.arg1 == SDConsts.SDCmdMsg.TRIGGER_RELEASED) {
				ret = true;
				stop();
				((MenuActivity) mContext).wakeLock();
			} else if (msg.arg1 == SDConsts.SDCmdMsg.BATTERY_STATE_CHANGED) {
				ret = true;
				int level = msg.arg2;
				ScannerHelper.onScannerBatteryChanged(level);
			} else if (msg.arg1 == SDConsts.SDCmdMsg.MODE_KEY_PRESSED) {
				// 모드 변경
				if (getMode() == MODE.RFID) {
					ScannerHelper.SetMode(msg.arg2 == 1 ? MODE.BARCODE : MODE.RFID);
				} else {
					ScannerHelper.SetMode(MODE.RFID);
				}
				try {
					DefPref.LAST_READER_MODE.set(ScannerHelper.getMode().name());
				} catch (NullPointerException e) {
					DefPref.LAST_READER_MODE.set(MODE.RFID.name());
				}

				ret = true;
			}
		} else if (msg.what == 0) {
			if (msg.arg1 == SDConsts.RFCmdMsg.LOCK) {
				// arg2 == 0 means success, and parseResultCode turns arg2 into an RFResult
				// constant name. ScannerHelper's dialog gets the result first, and the listener is
				// told only when the dialog did not take it. The write branches below follow the
				// same pattern.
				boolean bSuccess = 0 == msg.arg2;
				if (!ScannerHelper.isDlgListenTagLock(bSuccess, parseResultCode(msg.arg2))) {
					if (mListener != null) {
						mListener.onScannerTagLock(bSuccess, parseResultCode(msg.arg2));
					}
				}
				ret = true;
			} else if (msg.arg1 == SDConsts.RFCmdMsg.WRITE_TAG_ID) {
				boolean bSuccess = 0 == msg.arg2;
				if (!ScannerHelper.isDlgListenTagWrite(bSuccess,
					parseResultCode(msg.arg2))) {
					if (mListener != null) {
						mListener.onScannerWrite(bSuccess, parseResultCode(msg.arg2));
					}
				}

				ret = true;
			} else if (msg.arg1 == SDConsts.RFCmdMsg.WRITE_ACCESS_PASSWORD) {
				boolean bSuccess = 0 == msg.arg2;
				if (!ScannerHelper.isDlgListenTagWriteAccessPw(bSuccess,
					parseResultCode(msg.arg2))) {
					if (mListener != null) {
						mListener.onScannerWriteAccessPw(bSuccess, parseResultCode(msg.arg2));
					}
				}
				ret = true;
			} else if (msg.arg1 == SDConsts.RFCmdMsg.WRITE_KILL_PASSWORD) {
				boolean bSuccess = 0 == msg.arg2;
				if (!ScannerHelper.isDlgListenTagWriteKillPw(bSuccess,
					parseResultCode(msg.arg2))) {
					if (mListener != null) {
						mListener.onScannerWriteKillPw(bSuccess, parseResultCode(msg.arg2));
					}
				}
				ret = true;
			} else if (msg.arg1 == SDConsts.RFCmdMsg.READ) {
				// Only the dialog is told here, and its return value is ignored.
				ScannerHelper.isDlgListenTagRead(0 == msg.arg2, parseResultCode(msg.arg2));
				ret = true;
			} else if (msg.arg1 == SDConsts.RFCmdMsg.NOTIFY) {
				// NOTIFY shows the decoded result name as a toast.
				UsToast.show(mContext, parseResultCode(msg.arg2));
				ret = true;
			}
		} else if (msg.what == MESSAGE_WAIT_UNTIL_READING) {
			// TAG 리드 5초 대기 --> 리딩 종료
			stop();
			ret = true;
		}
		return ret;
	}

	/**
	 * 리스너가 필터 제거를 사용하는지 반환한다.
	 * @return 필터 제거 사용 여부
	 */
	@Override
	public boolean useRemoveSearch() {
		return mListener != null && mListener.useRemoveSearch();
	}

	/**
	 * Scans RFResult's public int fields by reflection and returns the name of the first one equal
	 * to the code. With no match, or if reflection fails, the result is "UNKNOWN (n)". The null
	 * Locale means the number is not localised.
	 */
	private static String parseResultCode(int resultCode) {
		try {
			for (Field f : SDConsts.RFResult.class.getFields()) {
				if (int.class.equals(f.getType())
					&& f.getInt(null) == resultCode) {
					return f.getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format((Locale) null, "UNKNOWN (%d)", resultCode);
	}

	/**
	 * Works like parseResultCode but on any class, and adds the class and code, giving a string of
	 * the form "RFResult.<field>(<code>)".
	 */
	private static String parseCode(int resultCode, Class clazz) {
		try {
			for (Field f : clazz.getFields()) {
				if (int.class.equals(f.getType())
					&& f.getInt(null) == resultCode) {
					return f.getDeclaringClass().getSimpleName() + "."
						+ f.getName() + "(" + resultCode + ")";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format((Locale) null, "UNKNOWN (%d)", resultCode);
	}

	/**
	 * Chooses the constant classes by group: what 0 is RF, 1 is SD and 2 is BC. Any other what
	 * gives "UNKNOWN what (n)".
	 */
	private static String parseMessage(Message msg) {
		switch (msg.what) {
			case 0:
				return String.format((Locale) null, "%s : %s",
					parseCode(msg.arg1, SDConsts.RFCmdMsg.class),
					parseCode(msg.arg1, SDConsts.RFResult.class));
			case 1:
				return String.format((Locale) null, "%s : %s",
					parseCode(msg.arg1, SDConsts.SDCmdMsg.class),
					parseCode(msg.arg1, SDConsts.SDResult.class));
			case 2:
				return String.format((Locale) null, "%s : %s",
					parseCode(msg.arg1, SDConsts.BCCmdMsg.class),
					parseCode(msg.arg1, SDConsts.BCResult.class));
			default:
				return String.format((Locale) null, "UNKNOWN what (%d)",
					msg.what);
		}
	}

	/**
	 * Returns the first run of eight digits as an Integer, or null when there is none. For
	 * example, "ab12345678cd" gives 12345678. Eight digits always fit in an int.
	 */
	public static Integer parseFirmwareVersion(String firmware) {
		Pattern pattern = Pattern.compile("[0-9]{8}");
		Matcher matcher = pattern.matcher(firmware);
		return (matcher.find()) ? Integer.parseInt(matcher.group()) : null;
	}

	public abstract MODE getMode();

	/**
	 * The flag decides whether the listener's onScannerStop is called. Internal callers pass false
	 * so that commands and re-initialisation do not look like a user stop.
	 */
	protected abstract void stop(boolean isTriggerListener);

	/**
	 * Puts the sled into this subclass's trigger mode: barcode uses 1 and RFID uses 0.
	 */
	protected abstract void setMode();

	/**
	 * Barcode-mode reader. Unlike RFID, isConnected only checks that a reader object exists.
	 */
	public static class BARCODE extends Bluebird {
		/**
		 * Null until the first start or stop, so the first call to either always proceeds.
		 */
		private Boolean start;

		public BARCODE(Context context, OnScannerListener listener) {
			super(context, listener);

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean init(Bluebird oldBird) {
			// The handler must exist before the reader is obtained, because the reader is bound to
			// it. A reader the old instance still has connected (state 1) is adopted with its
			// volume and selection, without onScannerConnect. Otherwise the sled is opened and
			// woken, and a later SLED_WAKEUP message completes the connection. mListener must be
			// non-null here.
			initHandler();

			if (oldBird != null) {
				oldBird.stop(false);
			}

			if (oldBird != null && oldBird.mReader != null && oldBird.mReader.SD_GetConnectState() == 1) {
				mReader = Reader.getReader(mContext, connectivityHandler);
				setVolume(oldBird.getVolume());
				isSelected = oldBird.isSelected;

				setMode();

				mListener.onScannerMode(getMode());
				mListener.onInitialize();

				return isConnected();
			} else {
				mReader = Reader.getReader(mContext, connectivityHandler);

				if (mReader.SD_Open()) {
					if (mReader.SD_GetConnectState() == 1) {
						setMode();

						mListener.onScannerConnect(mContext, true);
						mListener.onScannerMode(getMode());

						mListener.onInitialize();

					}
					mReader.SD_Wakeup();
				} else {
					mReader = null;
				}

				return isConnected();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void release(boolean disconnect) {
			// Stops without telling the listener and then drops the listener, so later handler
			// messages reach no one. The start flag is left as it is.
			clear();
			stop(false);

			mListener = null;

			if (disconnect) {
				disconnect();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isConnected() {
			return mReader != null;
		}

		@Override
		public void start() {
			// Ignores a repeat start. Pending reader messages (what 0, 1 and 2) are cleared before
			// the trigger goes down, so stale events are not processed.
			if (Boolean.TRUE.equals(start)) {
				return;
			}
			start = Boolean.TRUE;

			if (mReader != null) {
				connectivityHandler.removeMessages(0);
				connectivityHandler.removeMessages(1);
				connectivityHandler.removeMessages(2);
				mReader.BC_SetTriggerState(true); // Trigger Down

				if (mListener != null) {
					mListener.onScannerStart();
				}

				// TAG 값 리드 시간 종료 유예시간
				if (!waitUntilReading) {
					connectivityHandler.sendMessageDelayed(connectivityHandler.obtainMessage(MESSAGE_WAIT_UNTIL_READING), WAIT_UNTIL_READING_TIME_MILLIS);
				}
			}
		}

		@Override
		public void stop() {
			// Ignores a repeat stop and sets the flag before stop(true), so reentrant calls from
			// the handler return at once.
			if (Boolean.FALSE.equals(start)) {
				return;
			}
			start = Boolean.FALSE;
			stop(true);
		}

		@Override
		public void disconnect() {
			if (mReader != null) {
				mReader.SD_Close();
				mReader = null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public MODE getMode() {
			return MODE.BARCODE;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void stop(boolean isTriggerListener) {
			// TAG 값 리드 시간 종료 유예시간 중지
			if (connectivityHandler != null) {
				// Both internal timers are cancelled even when the reader is gone. Reader messages
				// are cleared only while the reader exists.
				connectivityHandler.removeMessages(MESSAGE_WAIT_UNTIL_READING);
				connectivityHandler.removeMessages(MESSAGE_CONTINOUS_READING);
			}

			if (mReader != null) {
				connectivityHandler.removeMessages(0);
				connectivityHandler.removeMessages(1);
				connectivityHandler.removeMessages(2);
				mReader.BC_SetTriggerState(false); // Trigger Up
				if (mListener != null && isTriggerListener) {
					mListener.onScannerStop();
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void setMode() {
			// Writes trigger mode 1 only when the sled reports a different mode.
			if (mReader != null && mReader.SD_GetTriggerMode() != 1) {
				mReader.SD_SetTriggerMode(1);
			}
		}

		/**
		 * Initialize the connectivity message handler
		 */
		private void initHandler() {
			connectivityHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// After disconnect, queued messages are dropped.
					if (mReader == null) {
						return;
					}

					if (commonHandleMessage(msg)) {
						return;
					}

					if (msg.what == 2) {
						if (msg.arg1 == SDConsts.BCCmdMsg.BARCODE_TRIGGER_PRESSED) {
							start();
							if (DefSetting.CD_COMPANY.equals("K2KOREA")) {
								// 별도 처리 없음
							}
						} else if (msg.arg1 == SDConsts.BCCmdMsg.BARCODE_TRIGGER_RELEASED) {
							stop();

						} else if (msg.arg1 == SDConsts.BCCmdMsg.BARCODE_READ) {
							// The payload is split on ';' and only the first field is used. Data
							// is handled only while started: the dialog gets it first, otherwise
							// the listener does, and then reading stops.
							String bcData = (String) msg.obj;
							boolean isListenerPostDone = false;
							if (bcData != null) {
								String[] array = bcData.split("[;]");
								String fData = array.length > 0 ? array[0] : null;
								if (!DefCommon.isNullOrBlank(fData)) {
									if (mListener != null && start) {
										if (!ScannerHelper.listenDlg(MODE.BARCODE, fData)) {
											mListener.onScannerBarcode(fData);
										}
										stop();

										isListenerPostDone = true;
									}
									// Post 작업이 완료되면 읽기 대기 메시지를 초기화 한다.
									if (isListenerPostDone) {
										connectivityHandler.removeMessages(MESSAGE_WAIT_UNTIL_READING);
									}
								}
							}

							// A handled read has already called stop(), which set start to FALSE,
							// so this branch stops again, which is a no-op. The trigger is pressed
							// again only when nothing was handled while still started, for example
							// when the first field is blank.
							if (((isListenerPostDone && !waitUntilReading) || !Boolean.TRUE.equals(start))) {
								stop();
							} else {
								mReader.BC_SetTriggerState(true); // Trigger Down
							}
						}
					} else if (msg.what == MESSAGE_CONTINOUS_READING) {
						// Re-presses the trigger for continuous reading.
						mReader.BC_SetTriggerState(true); // Trigger Down
					}
				}
			};
		}
	}

	/**
	 * Bluebird 리더의 RFID 모드를 관리한다.
	 */
	public static class RFID extends Bluebird {
		/**
		 * Same tri-state start flag as the barcode subclass.
		 */
		private Boolean start;

		public RFID(Context context, OnScannerListener listener) {
			super(context, listener);

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean init(Bluebird oldBird) {
			// Same flow as BARCODE.init, but it also carries the firmware version over from the
			// old instance.
			initHandler();

			if (oldBird != null) {
				oldBird.stop(false);
			}

			if (oldBird != null && oldBird.mReader != null
				&& oldBird.mReader.SD_GetConnectState() == 1) {
				mReader = Reader.getReader(mContext, connectivityHandler);
				setVolume(oldBird.getVolume());
				isSelected = oldBird.isSelected;
				mFirmwareVersion = oldBird.mFirmwareVersion;

				setMode();

				mListener.onScannerMode(getMode());
				mListener.onInitialize();

				return isConnected();
			} else {
				mReader = Reader.getReader(mContext, connectivityHandler);

				if (mReader.SD_Open()) {
					if (mReader.SD_GetConnectState() == 1) {
						setMode();

						mListener.onScannerConnect(mContext, true);
						mListener.onScannerMode(getMode());

						mListener.onInitialize();
					}
					mReader.SD_Wakeup();
				} else {
					mReader = null;
				}

				return isConnected();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void release(boolean disconnect) {
			clear();
			stop(false);

			mListener = null;
			if (disconnect) {
				disconnect();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isConnected() {
			// Requires connect state 1, whereas BARCODE only needs a reader object.
			return mReader != null && mReader.SD_GetConnectState() == 1;
		}

		@Override
		public void start() {
			if (Boolean.TRUE.equals(start)) {
				return;
			}
			start = Boolean.TRUE;
			if (mReader != null) {
				int result;
				// The listener is called without a null check, so start must not run after release
				// has cleared mListener.
				if (mListener.onScannerUseLocatingInventory()) {
					result = mReader.RF_PerformInventoryWithLocating(false, isSelected, true);
				} else {
					result = mReader.RF_PerformInventory(false, isSelected, true);
				}

				// start stays TRUE even when the inventory fails, so later start() calls are
				// skipped until stop() runs. Only LOW_BATTERY and NOT_CONNECTED results show a
				// toast.
				if (result == 0) {
					if (mListener != null) {
						mListener.onScannerStart();
					}

					// TAG 값 리드 시간 종료 유예시간
					if (!waitUntilReading) {
						connectivityHandler.sendMessageDelayed(connectivityHandler.obtainMessage(MESSAGE_WAIT_UNTIL_READING), WAIT_UNTIL_READING_TIME_MILLIS);
					}
				} else {
					if (result == SDConsts.RFResult.LOW_BATTERY
						|| result == SDConsts.RFResult.NOT_CONNECTED) {
						UsToast.show(mContext, Bluebird.parseResultCode(result));
					}
				}
			}

		}

		@Override
		public void stop() {
			if (Boolean.FALSE.equals(start)) {
				return;
			}
			start = Boolean.FALSE;
			stop(true);
		}

		@Override
		public void disconnect() {
			if (mReader != null) {
				mReader.SD_Close();
				mReader = null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public MODE getMode() {
			return MODE.RFID;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void stop(boolean isTriggerListener) {
			// TAG 값 리드 시간 종료 유예시간 중지
			if (connectivityHandler != null) {
				// Only the wait timeout is cancelled here. onScannerStop fires only when
				// RF_StopInventory returns 0.
				connectivityHandler.removeMessages(MESSAGE_WAIT_UNTIL_READING);
			}

			if (mReader != null) {
				int result = mReader.RF_StopInventory();

				if (result == 0) {
					if (mListener != null && isTriggerListener) {
						mListener.onScannerStop();
					}
				}

			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void setMode() {
			// Writes trigger mode 0 only when it differs.
			if (mReader != null && mReader.SD_GetTriggerMode() != 0) {
				mReader.SD_SetTriggerMode(0);
			}
		}

		/**
		 * Initialize the connectivity message handler
		 */
		private void initHandler() {
			connectivityHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (mReader == null) {
						return;
					}

					if (commonHandleMessage(msg)) {
						return;
					}

					if (msg.what == 0) {
						// The payload is split on ';'. The first part is accepted as a tag when it
						// has 32 or 36 characters, or when isAllPassTag is set.
						if (msg.arg1 == SDConsts.RFCmdMsg.INVENTORY || msg.arg1 == SDConsts.RFCmdMsg.READ) {
							if (msg.obj != null) {
								String[] array = ((String) msg.obj).split("[;]");

								String str = array[0];
								boolean isListenerPostDone = false;
								if (str != null && (str.length() == 32 ||
									str.length() == 36 ||
									isAllPassTag)) {

									if (mListener != null && start &&
										(!onlyNewTag || !readTagSet.contains(str))) {
										if (onlyNewTag) {
											readTagSet.add(str);
										}
										// A null mFilter passes every tag. Without a selection,
										// the beep plays when the dialog or the listener takes the
										// tag, and the listener is not called when the dialog has
										// taken it.
										if (mFilter == null || mFilter.doFilter(str)) {
											if (!isSelected) {
												if (ScannerHelper.listenDlg(MODE.RFID, str)
													|| mListener.onScannerRfidcode(str)) {
													playSound(SoundHelper.Type.BEEP_RFID);
												}
											} else {
												if (mListener.onScannerFind(str)) {
													// In selection mode the second part is parsed after
													// its first ':', so "k:-55.5" gives -55.5. A payload
													// without a second part would throw
													// ArrayIndexOutOfBoundsException.
													mListener.onRssiOrLocCalculate(Double.parseDouble(array[1].substring(array[1].indexOf(":") + 1)));
													AbstScanner.playSound(SoundHelper.Type.TAG_FOUND, 1.0F);
												}
											}
											// Counts each tag that passed the filter, across the
											// whole app.
											DefSetting.TOTAL_READ_TIMES++;
											isListenerPostDone = true;
										}
									}

									if (isListenerPostDone) {
										// 태그 처리 후 읽기 대기 메시지 초기화
										connectivityHandler.removeMessages(MESSAGE_WAIT_UNTIL_READING);
										// Without continuousReading, the first handled tag ends
										// the inventory.
										if (!continousReading) {
											stop();
										}
									}
								}
							}
						}
					}
				}
			};
		}
	}
}
