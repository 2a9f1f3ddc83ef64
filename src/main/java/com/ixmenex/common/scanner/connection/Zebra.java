/*
 * Drives a handheld RFID reader through the com.zebra.rfid.api3 library and takes barcode scans
 * from DataWedge broadcasts. The constructor calls initReader, which finds and connects a reader
 * in the background and then updateReaderConnection, which caches the antenna, singulation and
 * region configs and starts a battery poll. Trigger presses arrive through EventsHandler and run
 * one-shot async tasks that start or stop a read. Those tasks, stop, setPreFilters and
 * removeSearch share the flags start, isSelected and selectedTagPattern. Tag results go to the
 * listener on the UI thread. release, disconnect and Dispose undo this setup in layers: the
 * listener and timer, then the reader, then the shared Readers object.
 */
package com.ixmenex.common.scanner.connection;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgSimple;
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
import com.ixmenex.common.scanner.option.ZebraSettings;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.webservice.UsRetrofit;
import com.zebra.rfid.api3.ACCESS_OPERATION_CODE;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.Events;
import com.zebra.rfid.api3.FILTER_ACTION;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.LOCK_PRIVILEGE;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.PreFilters;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.RFIDResults;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RegulatoryConfig;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.STATE_AWARE_ACTION;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds at most one connected reader in mReader; because the Readers object and the configs are
 * static, every instance works on the same shared reader state.
 */
public class Zebra extends AbstScanner implements RfidInteractable, Readers.RFIDReaderEventHandler {

	private static final String TAG = Zebra.class.getSimpleName();

	/**
	 * Created once in initReader when null and cleared only by Dispose, so later instances reuse
	 * the same Readers object and its reader list.
	 */
	protected static Readers mReaders;
	protected RFIDReader mReader;
	protected ReaderDevice mReaderDevice;

	/**
	 * This and the two config fields below are read from antenna 1 by updateReaderConnection and
	 * set back to null by disconnect.
	 */
	protected static Antennas.AntennaRfConfig mAntennaRfConfig; // 안테나 출력(전력) 설정을 위해 사용
	protected static RegulatoryConfig mRegulatoryConfig; // 리더기 지역(Region) 설정을 위해 사용
	
	/**
	 * applyCustomSetting, setPreFilters and removeSearch edit this object, and it is written back
	 * to antenna 1 whenever any of them changes it.
	 */
	protected static Antennas.SingulationControl mSingulationControl;  // PreFilter 지정시 Inventory 동작 전환에 사용되는 변수

	/**
	 * Filled by setPreFilters from the filter pattern and used as the target of
	 * TagLocationing.Perform when the listener asks for locating.
	 */
	private String selectedTagPattern = ""; // 선택된 태그의 epc get/set
	/**
	 * true while prefilters are set; start and stop use it to choose between a TID memory read and
	 * an inventory or locating run, so both must see the same value.
	 */
	private boolean isSelected; // 태그 찾기 flag set/get
	private MODE mCurrentMode; // 현재 트리거 모드 (RFID/BARCODE)

	/**
	 * Set by start or a trigger press and cleared by stop or a trigger release; it keeps start and
	 * stop from running twice and gates tag delivery in EventsHandler.
	 */
	private boolean start; // 인식 동작 중 여부

	/**
	 * Set when applyCustomSetting changes the singulation config. It is cleared only after the
	 * background push in saveSetting() succeeds.
	 */
	private boolean hasChanged = false;
	private EventsHandler mRfidEventsHandler;

	// 배터리 진행상태
	private Events.BatteryData mBatteryData;

	// 장치 상태(배터리) 주기 조회 타이머
	private ScheduledExecutorService mScheduler;
	/**
	 * Handle of the 60-second battery poll; stopTimer treats a null handle as "no timer running".
	 */
	private ScheduledFuture<?> mTaskHandle;

	/**
	 * Each task runs once and is set to null after execute, so the next start or trigger press
	 * builds a fresh one.
	 */
	private UsAsync ASYNC_INVT_START_TASK;
	private UsAsync ASYNC_INVT_STOP_TASK;

	/**
	 * Used by RFIDReaderAppeared to skip reconnecting while the device lock screen is shown.
	 */
	public KeyguardManager keyguardManager;

	public Zebra(Context context, OnScannerListener onScannerListener) {
		// The empty string is passed to the base constructor as stated; initReader needs mContext,
		// which the base constructor provides.
		super(context, onScannerListener, "");

		// Looked up here because RFIDReaderAppeared may run later from the reader library without
		// a context at hand.
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// Reader 초기화
		initReader();

		// Datawedge로 부터 barcode 수신용 BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		// The result action brings back the outcome of the SET_CONFIG command sent by
		// createDWProfile.
		filter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// This action and the category on the next line match the intent output configured in
		// createDWProfile; if they differ, barcode scans never reach mScanDataReceiver.
		filter.addAction("com.symbol.dwsingleusertokens.single");
		filter.addCategory("zebra.intent.dwsingleusertokens.SINGLE");
		// disconnect unregisters this receiver and ignores IllegalArgumentException, so a second
		// disconnect does no harm.
		context.registerReceiver(mScanDataReceiver, filter);
	}

	/************************************************************
	 * [ RFID Reader 이벤트 Interface override 메서드 ]
	 ************************************************************/
	@Override
	public void RFIDReaderAppeared(ReaderDevice readerDevice) {
		// While the lock screen restricts input, a reader that appears is ignored and no reconnect
		// is attempted.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			return;
		}

		// Reconnection goes through ScannerHelper rather than connectReader, so the helper chooses
		// which scanner to bring back.
		ScannerHelper.requestConnectLastScanner();
	}

	@Override
	public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
		// Marks the helper's scanner as disconnected before the listener hears about the loss, so
		// its handlers see the updated state.
		ScannerHelper.onScannerDisConnected();

		if (mListener != null) {
			mListener.onScannerLost();
		}

		// The disconnect is reported to the server for every company code except the one excluded
		// here.
		if(!DefSetting.CD_COMPANY.equals("ELAND")) {
			DefCommon.readerConnectionInfoSendToServer(mContext, "ZEBRA_DISCONNECTED");
		}

		ScannerHelper.playSound(SoundHelper.Type.SUCCESS);
		// Release(true) ends with this object's release(true), which clears the listener and the
		// timer and disconnects the reader.
		ScannerHelper.Release(true);
	}

	/************************************************************
	 * [ RFID Interface override 메서드 ]
	 ************************************************************/

	@Override
	public Power getPowerMin() {
		// The two bounds below give the range of Power values this reader accepts, from VALUE_10
		// to VALUE_300.
		return Power.VALUE_10;
	}

	@Override
	public Power getPowerMax() {
		return Power.VALUE_300;
	}

	@Override
	public int getPowerValue(Power power) {
		// Maps the enum position to the reader's transmit power index: the first constant (ordinal
		// 0) gives 1, the second gives 2, and so on.
		return power.ordinal() + 1;
	}

	@Override
	protected List<ScannerCustomPref> getCustomSettings() {
		// The region, session, inventory state and SL flag options, each of which
		// applyCustomSetting handles by name resource.
		List<ScannerCustomPref> customPrefs = new ArrayList<>();
		customPrefs.add(ScannerCustomPref.ZEBRA_REGION);
		customPrefs.add(ScannerCustomPref.ZEBRA_RFSESSION);
		customPrefs.add(ScannerCustomPref.ZEBRA_INVT_STATE);
		customPrefs.add(ScannerCustomPref.ZEBRA_SL_FLAG);

		return customPrefs;
	}

	@Override
	protected void applyCustomSetting(ScannerCustomPref customPref) {
		// Without a connected reader nothing is changed, so the preference waits for the next call
		// after connect.
		if (mReader == null) {
			return;
		}

		// Each case writes to the cached config object only when the chosen value differs from the
		// current one. A match leaves hasChanged alone, so no needless reader write follows.
		switch (customPref.getNameRes()) {
			case R.string.scanner_custom_option_zebra_region:
				if (mRegulatoryConfig != null) { // REGION 설정
					// The preference holds an Integer index, and ZebraSettings.RegionIndex turns
					// it into the region name the reader expects.
					String regionName = ZebraSettings.RegionIndex.getName((Integer) customPref.get()); // 선택된 Region 인덱스로 이름 조회
					if (!StringUtils.equals(regionName, mRegulatoryConfig.getRegion())) {
						mRegulatoryConfig.setRegion(regionName);
						hasChanged = true;
					}
				}
				break;
			case R.string.scanner_custom_option_zebra_session:
				if (mSingulationControl != null) { // SESSION 설정
					// 선택된 session 값
					int value = (Integer) customPref.get();
					// Session, inventory state and SL flag all compare the library enum's
					// getValue() with the stored Integer and convert back with the matching GetXxx
					// factory.
					if (mSingulationControl.getSession().getValue() != value) {
						mSingulationControl.setSession(SESSION.GetSession(value));
						hasChanged = true;
					}
				}
				break;
			case R.string.scanner_custom_option_zebra_inventory_state:
				if (mSingulationControl != null) { // INVENTORY_STATE 설정
					// 선택된 invt_state 값
					int value = (Integer) customPref.get();
					if (mSingulationControl.Action.getInventoryState().getValue() != value) {
						mSingulationControl.Action.setInventoryState(INVENTORY_STATE.GetInventoryState(value));
						hasChanged = true;
					}
				}
				break;
			case R.string.scanner_custom_option_zebra_sl_flag:
				if (mSingulationControl != null) { // SL_FLAG 설정
					// 선택된 sl_flag 값
					int value = (Integer) customPref.get();
					if (mSingulationControl.Action.getSLFlag().getValue() != value) {
						mSingulationControl.Action.setSLFlag(SL_FLAG.GetSLFlag(value));
						hasChanged = true;
					}
				}
				break;
		}
	}

	@Override
	public boolean setScannerSetting(AbstFormScannerOption option) {
		// Returns false right away when no reader is connected; in that case the stored setting is
		// not applied.
		if (mReader == null || !mReader.isConnected()) {
			return false;
		}

		ScannerSetting scannerSetting = loadSetting();
		// An inventory must be stopped before the antenna config can be changed.
		stop();

		String errorMessage = "";
		// A power saved for this option wins; otherwise the default setting's power is used.
		Power power = scannerSetting.containsPower(option) ? scannerSetting.getPower(option)
				: getDefaultSetting().getPower(option);
		// power.value(this) presumably routes back through getPowerValue, so the index written
		// here is the ordinal plus one.
		mAntennaRfConfig.setTransmitPowerIndex(power.value(this));
		try {
			// Antenna 1 is the only antenna configured anywhere in this class.
			mReader.Config.Antennas.setAntennaRfConfig(1, mAntennaRfConfig);
		} catch (InvalidUsageException e) {
			errorMessage = e.getVendorMessage();
		} catch (OperationFailureException e) {
			errorMessage = e.getVendorMessage();
		}

		// An empty vendor message means the antenna write succeeded; only then is the volume
		// applied and true returned. On failure a dialog shows the vendor text and the result is
		// false.
		if (StringUtils.isBlank(errorMessage)) {
			setVolume(scannerSetting.getVolume());
			return true;
		} else {
			UsDlgSimple.build(mContext).removeNegativeButton().setTitle("Notify").setMsg(errorMessage).show();
		}
		return false;
	}
	
	@Override
	protected void saveSetting(ScannerSetting setting) {
		// Stores the setting through the base class first, then pushes any pending singulation
		// change to the reader.
		super.saveSetting(setting);
		saveSetting();
	}

	/**
	 * Runs off the UI thread. The reader is written only when hasChanged is set, and saveConfig
	 * persists the change on the device.
	 */
	private void saveSetting() { // 설정을 변경한 경우 리더기에 변경사항을 갱신시키기 위해 실행
		UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {
			@Override
			public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
				// With no reader or no singulation config it still returns true, and onPostExecute
				// then clears hasChanged.
				if(mReader != null && mSingulationControl != null) {
					try {
						if(hasChanged) {
							mReader.Config.Antennas.setSingulationControl(1, mSingulationControl);
							mReader.Config.saveConfig();
						}
					} catch(InvalidUsageException e) {
						return false;
					} catch(OperationFailureException e) {
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A failed write returns false, which leaves hasChanged set so the next
				// saveSetting or connect tries again.
				if(result != null && result) {
					hasChanged = false;
				}
			}
		});

	}

	@Override
	public void release(boolean disconnect) {
		// Listener, timer and battery state are always cleared; the reader link is closed only
		// when disconnect is true.
		clear();
		stopTimer();
		mListener = null;
		mBatteryData = null;

		if (disconnect) {
			disconnect();
		}
	}

	@Override
	public void Dispose(){
		// Detaching first keeps the library from calling back into this instance after the shared
		// Readers object is gone.
		if(mReaders != null){
			try {
				// DefSetting.IS_ZEBRA_ATTACHED is a global flag, so only one attach and one
				// deattach happen however many instances exist.
				if(DefSetting.IS_ZEBRA_ATTACHED) {
					Readers.deattach(this);
					DefSetting.IS_ZEBRA_ATTACHED = false;
				}
				mReaders.Dispose();
				mReaders = null;
			} catch(Exception e) {
			}
		}

	}
	
	/************************************************************
	 * [ Serial 통신 함수 ]
	 ************************************************************/
	@Override
	public boolean isConnected() {
		// True only with a reader object that also reports itself connected.
		return mReader != null && mReader.isConnected();
	}

	@Override
	public void start() {
		// A second start while one is running does nothing, so one trigger cannot launch two reads
		// at once.
		if (start) {
			return;
		}

		// 연결된 리더기가 없으면 종료
		if (mReader == null) {
			return;
		}

		// The start task is built lazily, and initInventoryStartAsyncTask leaves it null when
		// mContext is null, which skips the start.
		if (ASYNC_INVT_START_TASK == null) {
			initInventoryStartAsyncTask();
		}
		if(ASYNC_INVT_START_TASK != null) {
			if(mListener != null) mListener.onScannerStart();
			// start is set before the task runs so EventsHandler accepts tags from the first read
			// event.
			start = true;
			ASYNC_INVT_START_TASK.execute();
			// Cleared after execute because each task instance runs only once.
			ASYNC_INVT_START_TASK = null;
		}
	}

	@Override
	public void stop() {
		// Does nothing unless a read is running, which makes calls from setScannerSetting and
		// setPreFilters cheap when idle.
		if (!start) {
			return;
		}

		// Cleared before talking to the reader, so EventsHandler stops passing tags on even if the
		// stop call fails.
		start = false;

		if (mReader != null) {
			try {
				// Picks the stop that matches the operation the start task chose: stopAccess for
				// the TID read, TagLocationing.Stop for locating, Inventory.stop for a filtered
				// inventory.
				if (!isSelected) {
					mReader.Actions.TagAccess.stopAccess();
				} else if (mListener != null && mListener.onScannerUseLocatingInventory()) {
					mReader.Actions.TagLocationing.Stop();
				} else {
					mReader.Actions.Inventory.stop();
				}
				if(mListener != null) mListener.onScannerStop();
			} catch (InvalidUsageException e) {
			} catch (OperationFailureException e) {
			}
		}
	}

	@Override
	public void disconnect() {
		try {
			// Unregistering first stops barcode broadcasts even when the reader disconnect below
			// throws.
			mContext.unregisterReceiver(mScanDataReceiver);
		} catch (IllegalArgumentException e) {
		}
		if (mReader != null) {
			try {
				// The events listener is removed before disconnect so no read or status events
				// reach this instance afterward.
				if(mRfidEventsHandler != null) {
					mReader.Events.removeEventsListener(mRfidEventsHandler);
					mRfidEventsHandler = null;
				}

				// If disconnect throws, the fields below keep their values, because the resets
				// follow the call inside the same try.
				mReader.disconnect();
				mReader = null;
				mSingulationControl = null;
				mAntennaRfConfig = null;
				mRegulatoryConfig = null;
				ASYNC_INVT_START_TASK = null;
				ASYNC_INVT_STOP_TASK = null;
			} catch (InvalidUsageException e) {
			} catch (OperationFailureException e) {
			}
		}
	}

	/************************************************************
	 * [ Reader 설정 함수 ]
	 ************************************************************/

	// PreFilter 세팅 실행 로직을 위해 PreFilter 생성
	public static boolean makePreFilter(PreFilters.PreFilter preFilter, String tagPattern, Integer bitOffset, boolean inverted) {
		// The pattern is a hex string, and the offset is a bit offset inside the EPC memory bank.
		preFilter.setTagPattern(tagPattern);
		preFilter.setBitOffset(bitOffset);
		// Each hex digit is 4 bits, so a pattern "ABCD" gives a 16-bit count.
		preFilter.setTagPatternBitCount(tagPattern.length() * 4); // hex 한 글자당 4비트이기에 *4
		preFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
		// The state-aware action changes a tag's S1 inventoried flag instead of selecting it,
		// which works with the session and state set in setPreFilters.
		preFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
		preFilter.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S1); // 상태 중 S1만을 target으로 Inventory 동작
		// invert 설정에 따라 INV_B_NOT_INV_A 또는 INV_A 동작으로 실행
		preFilter.StateAwareAction.setStateAwareAction(((inverted) ? STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B_NOT_INV_A : STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A));
		// Returns true on every path.
		return true;
	}

	/**
	 * Builds one debug log line listing each filter's pattern, offset, bit count, memory bank and
	 * action, numbered from 0.
	 */
	private void printPreFilter(PreFilters.PreFilter... filters) { // PreFilter 생성시 생성내용 출력
		StringBuilder msg = new StringBuilder("");
		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				PreFilters.PreFilter filter = filters[i];
				msg.append("\n");
				msg.append(i);
				msg.append("]");
				msg.append("Tag Pattern : ");
				msg.append(filter.getStringTagPattern());
				msg.append(",\n");
				msg.append("Bit Offset : ");
				msg.append(filter.getBitOffset());
				msg.append(",\n");
				msg.append("TagPattern Bit Count : ");
				msg.append(filter.getTagPatternBitCount());
				msg.append(",\n");
				msg.append("Memory Bank : ");
				msg.append(filter.getMemoryBank().toString());
				msg.append(",\n");
				msg.append("Filter Action : ");
				msg.append(filter.getFilterAction().toString());
			}
		}
		Log.d(TAG, "setSearch [ZEBRA_PREFILTERS]: " + msg.toString());
	}

	/**
	 * The project-side listener turns the search string into a PreFilter; a null result means no
	 * filter and gives false.
	 */
	@Override
	public boolean setSearch(String search) {
		// 호출 프로젝트에서 String을 PreFilter 객체로 변환 후 setPreFilters
		PreFilters.PreFilter filter = (PreFilters.PreFilter) ProjectManager.onScannerSettingListener().onScanerSearch(this, search);

		if(filter != null) {
			printPreFilter(filter);
			return setPreFilters(filter);
		}

		return false;
	}

	/**
	 * Range form: the project listener builds an array of filters from the prefix and the s and e
	 * values, and setPreFilters applies all of them.
	 */
	@Override
	public boolean setSearch(String tagPrefix, String s, String e) throws DefConst.MappingListNotFoundException {
		// 호출 프로젝트에서 String을 PreFilter 객체로 변환 후 setPreFilters
		PreFilters.PreFilter[] filters = (PreFilters.PreFilter[]) ProjectManager.onScannerSettingListener().onScanerSearch(this, tagPrefix, s, e);

		if(filters != null) {
			printPreFilter(filters);
			return setPreFilters(filters);
		}
		return false;
	}


	// RFID 리더기에 PreFilter 기능 적용하는 함수
	public boolean setPreFilters(PreFilters.PreFilter... filters) {
		// 리더기 연결되어있지 않으면 종료
		if (mReader != null) {
			// A running read is stopped before the filters change, and a disconnected reader gives
			// false.
			stop();
			if (!isConnected()) {
				return false;
			}
		} else {
			return false;
		}

		// 초기 세팅된 리더기 Prefilter 제거
		removeSearch();
		
		// Any prefilters already on the reader are cleared by removeSearch above, so the new set
		// replaces the old one instead of adding to it.
		String errorMessage = "";
		// An empty array sets an error message, so the success branch, which reads filters[0], is
		// never reached with no filters.
		if (filters.length == 0) {
			errorMessage = "설정된 필터 값이 없습니다.";
		}
		// Filters are added in order, and the first vendor error stops the loop; filters added
		// before it stay on the reader.
		for (PreFilters.PreFilter filter : filters) {
			try {
				mReader.Actions.PreFilters.add(filter);
			} catch (InvalidUsageException e) {
				errorMessage = e.getVendorMessage();
			} catch (OperationFailureException e) {
				errorMessage = e.getVendorMessage();
			}
			if(!StringUtils.isBlank(errorMessage)) {
				break;
			}
		}
		try {
			// target tag는 S1 대상, Inventory State는 B로 설정
			if(mSingulationControl != null) {
				// Only a single filter switches the inventory state to B; with several filters the
				// singulation config is left as it is.
				if(filters.length == 1) {
					mSingulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_B);
					mReader.Config.Antennas.setSingulationControl(1, mSingulationControl);
				}
			}
		} catch (InvalidUsageException e) {
		} catch (OperationFailureException e) {
		}

		if (!StringUtils.isBlank(errorMessage)) {
			UsDlgSimple.build(mContext).removeNegativeButton().setTitle("필터 세팅 실패").setMsg(errorMessage).show();
			return false; // 세팅 실패
		} else {
			// With several filters the second one's pattern is used for locating, and with one
			// filter its own pattern.
			if(filters.length > 1) {
				selectedTagPattern = filters[1].getStringTagPattern();	
			} else {
				selectedTagPattern = filters[0].getStringTagPattern();
			}
			isSelected = true;
			return true; // 세팅 성공
		}
	}


	@Override
	public void removeSearch() {
		// The flag and pattern are reset only when a reader object exists; with none, the earlier
		// selection stays.
		if (mReader != null) {
			isSelected = false; // 태그 찾기 flag를 false로
			selectedTagPattern = ""; // 선택된 태그의 epc를 ""

			try {
				// The singulation config is reset only when the reader actually had prefilters.
				if (mReader.Actions.PreFilters.length() > 0) {
					mReader.Actions.PreFilters.deleteAll();
					if(mSingulationControl != null) {
						// AB_FLIP is restored so tags are counted in both states again; the reader
						// is written only when the state differs.
						if(mSingulationControl.Action.getInventoryState() != INVENTORY_STATE.INVENTORY_STATE_AB_FLIP) {
							mSingulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_AB_FLIP);
							mReader.Config.Antennas.setSingulationControl(1, mSingulationControl);
						}
					}
				}
			} catch (InvalidUsageException e) {
			} catch (OperationFailureException e) {
			}
		}
	}

	@Override
	public boolean useRemoveSearch() {
		// False when no listener is attached.
		return mListener != null && mListener.useRemoveSearch();
	}


	/************************************************************
	 * [ 태그 쓰기 함수 ]
	 ************************************************************/

	@Override
	public void writeTag(String password, String epc) {
	}

	@Override
	public void writeTag(String password, String epc, String barcode) {
		// With no reader nothing happens and the listener is not called.
		if (mReader != null) {
			TagAccess tagAccess = new TagAccess();
			TagAccess.WriteAccessParams writeAccessParams = tagAccess.new WriteAccessParams();

			try {
				// The "0X" prefix makes Long.decode read the text as hex, so "1A2B" becomes 6699.
				// A parse error is printed and the password is left unset.
				writeAccessParams.setAccessPassword(Long.decode("0X" + password));
			} catch (Exception e) {
				e.printStackTrace();
			}

			writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
			// The offset is in 16-bit words within the EPC bank.
			writeAccessParams.setOffset(1);
			writeAccessParams.setWriteData(epc);
			// The length counts 16-bit words, one per four hex digits, so a 24-digit EPC gives 6.
			writeAccessParams.setWriteDataLength(epc.length() / 4);

			// Stays null on success, so StringUtils.isBlank(errorMsg) below is the success flag
			// passed to the helper and to the listener.
			String errorMsg = null;
			try {
				// Writes to the tag whose ID matches the barcode argument; the call blocks until
				// the reader answers.
				mReader.Actions.TagAccess.writeWait(barcode, writeAccessParams, null, null, true, false);
			} catch (InvalidUsageException e) {
				Log.d(TAG, "WriteTag Invalid Exception:: " + e.getVendorMessage());
				errorMsg = "[ZEBRA_태그쓰기 실패-1]: " + translateAccessOperationMessage(e.getVendorMessage());
			} catch (OperationFailureException e) {
				Log.d(TAG, "WriteTag OperationFailure Exception:: " + e.getVendorMessage());
				Log.d(TAG, "WriteTag OperationFailure Exception:: " + e.getResults());
				errorMsg = "[ZEBRA_태그쓰기 실패-2]: " + translateAccessOperationMessage(e.getVendorMessage());
			}

			// 쓰기 실패 또는 성공시 수행
			if (!ScannerHelper.isDlgListenTagWrite(StringUtils.isBlank(errorMsg), errorMsg)) {
				// The listener hears the result only when no dialog from ScannerHelper handled it.
				if (mListener != null) {
					mListener.onScannerWrite(StringUtils.isBlank(errorMsg), errorMsg);
				}
			}
		}
	}

	@Override
	public boolean writeAccessPassword(String current, String next, String tagID) {
		if (mReader != null) {
			TagAccess tagAccess = new TagAccess();
			TagAccess.WriteAccessParams writeAccessParams = tagAccess.new WriteAccessParams();

			try {
				writeAccessParams.setAccessPassword(Long.decode("0X" + current));
			} catch (Exception e) {
				e.printStackTrace();
			}
			writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED); // AccessPassword 변경은 Reserved Bank를 대상
			// In the reserved bank, words 2 and 3 hold the access password under the EPC Gen2
			// layout.
			writeAccessParams.setOffset(2);
			writeAccessParams.setWriteData(next);
			// A new 8-digit hex password gives a length of 2 words.
			writeAccessParams.setWriteDataLength(next.length() / 4);

			String errorMsg = null;
			try {
				mReader.Actions.TagAccess.writeWait(tagID, writeAccessParams, null, null, true, false);
				
			} catch (InvalidUsageException e) {
				Log.d(TAG, "WriteAccess Invalid Exception:: " + e.getVendorMessage());
				errorMsg = "[ZEBRA_AccessPw 실패-1]: " + translateAccessOperationMessage(e.getVendorMessage());
			} catch (OperationFailureException e) {
				Log.d(TAG, "WriteAccess OperationFailure Exception:: " + e.getVendorMessage());
				Log.d(TAG, "WriteAccess OperationFailure Exception:: " + e.getResults());

				// Unlike the invalid-usage branch, this message is built from the RFIDResults
				// value rather than the vendor text.
				errorMsg = "[ZEBRA_AccessPw 실패-2]: " + translateAccessOperationMessage(e.getResults().toString());

			}

			if (!ScannerHelper.isDlgListenTagWriteAccessPw(StringUtils.isBlank(errorMsg), errorMsg)) {
				if(mListener != null) {
					mListener.onScannerWriteAccessPw(StringUtils.isBlank(errorMsg), errorMsg);
				}
			}
		}
		// Returns false on every path; the outcome reaches callers only through the helper dialog
		// or the listener.
		return false;
	}

	@Override
	public boolean writeKillPassword(String current, String next, String tagID) {
		if (mReader != null) {
			TagAccess tagAccess = new TagAccess();
			TagAccess.WriteAccessParams writeAccessParams = tagAccess.new WriteAccessParams();

			try {
				writeAccessParams.setAccessPassword(Long.decode("0X" + current));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Words 0 and 1 of the reserved bank hold the kill password, so writing starts at
			// offset 0.
			writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
			writeAccessParams.setOffset(0);
			writeAccessParams.setWriteData(next);
			writeAccessParams.setWriteDataLength(next.length() / 4);

			String errorMsg = null;
			try {
				mReader.Actions.TagAccess.writeWait(tagID, writeAccessParams, null, null, true, false);
				
			} catch (InvalidUsageException e) {
				Log.d(TAG, "KillAccess Invalid Exception:: " + e.getVendorMessage());
				errorMsg = "[ZEBRA_KillPw 실패-1]: " + translateAccessOperationMessage(e.getVendorMessage());
			} catch (OperationFailureException e) {
				Log.d(TAG, "KillAccess OperationFailure Exception:: " + e.getVendorMessage());
				Log.d(TAG, "KillAccess OperationFailure Exception:: " + e.getResults());

				errorMsg = "[ZEBRA_KillPw 실패-2]: " + translateAccessOperationMessage(e.getResults().toString());
			}

			if (!ScannerHelper.isDlgListenTagWriteKillPw(StringUtils.isBlank(errorMsg), errorMsg)) {
				if(mListener != null) {
					mListener.onScannerWriteKillPw(StringUtils.isBlank(errorMsg), errorMsg);
				}
			}
		}
		// Returns false on every path, as writeAccessPassword does.
		return false;
	}

	@Override
	public boolean tagLock(String current, String tagID) {
		if (mReader != null) {
			TagAccess tagAccess = new TagAccess();
			TagAccess.LockAccessParams lockAccessParams = tagAccess.new LockAccessParams();

			// Perma-lock on EPC memory cannot be undone on the tag once it succeeds.
			lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_EPC_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);

			// This decode is not wrapped in a try, so a password that is not hex throws
			// NumberFormatException to the caller.
			lockAccessParams.setAccessPassword(Long.decode("0X" + current));


			String errorMsg = null;
			try {
				// Only lock privileges are set here; the tag's EPC memory is not written.
				mReader.Actions.TagAccess.lockWait(tagID, lockAccessParams, null, true);
			} catch (InvalidUsageException e) {
				Log.d(TAG, "Tag Lock Invalid Exception:: " + e.getVendorMessage());
				errorMsg = "[ZEBRA_Lock 실패-1]: " + translateAccessOperationMessage(e.getVendorMessage());
			} catch (OperationFailureException e) {
				Log.d(TAG, "Lock OperationFailure Exception:: " + e.getVendorMessage());
				Log.d(TAG, "Lock OperationFailure Exception:: " + e.getResults());

				errorMsg = "[ZEBRA_Lock 실패-2]: " + translateAccessOperationMessage(e.getResults().toString());
			}
			if (!ScannerHelper.isDlgListenTagLock(StringUtils.isBlank(errorMsg), errorMsg)) {
				if(mListener != null) {
					mListener.onScannerTagLock(StringUtils.isBlank(errorMsg), errorMsg);
				}
			}
		}
		return false;
	}

	@Override
	public String killTagZebra(String epc, String password) {
		if (mReader != null) {
			TagAccess tagAccess = new TagAccess();
			TagAccess.KillAccessParams killAccessParams = tagAccess.new KillAccessParams();
			// The kill password is decoded as hex the same way as the access password, without a
			// catch.
			killAccessParams.setKillPassword(Long.decode("0X" + password));
			String errorMsg = null;

				try {
					mReader.Actions.TagAccess.killWait(epc, killAccessParams, null);
				} catch (InvalidUsageException e) {
					Log.d(TAG, "Tag Kill Invalid Exception:: " + e.getVendorMessage());
					errorMsg = "[ZEBRA_KILL 실패-1]: " + translateAccessOperationMessage(e.getVendorMessage());
				} catch (OperationFailureException e) {
					Log.d(TAG, "KILL OperationFailure Exception:: " + e.getVendorMessage());
					Log.d(TAG, "KILL OperationFailure Exception:: " + e.getResults());

					errorMsg = "[ZEBRA_KILL 실패-2]: " + translateAccessOperationMessage(e.getResults().toString());
				}

				// Returns null when the kill succeeded and the translated error text otherwise;
				// the caller handles the message itself.
				return errorMsg;
		} else {
			// Returned when no reader object exists, so callers can still show a message.
			return "리더기와 연결되어 있지 않습니다.";
		}
	}

	// 산출된 에러 메세지 사용자가 보기 편하게 번역해주는 함수
	private String translateAccessOperationMessage(String errorMsg) {
		// Substring matches turn two known vendor messages into Korean text; any other message is
		// returned unchanged.
		if (errorMsg.contains("memory locked")) {
			errorMsg = "이미 Lock 걸린 태그입니다.";
		} else if (errorMsg.contains("TIME OUT")) {
			errorMsg = "시간초과 됐습니다.";
		}
		return errorMsg;
	}

	@Override
	public void onModeChange() { // 리더기와의 연결 후 바코드/RFID 모드 실시간 전환 
		try {
			// Toggles RFID and barcode trigger modes. mCurrentMode changes only when the reader
			// accepts the new mode, so the toast always shows the mode actually in force.
			if (mReader.Config.setTriggerMode(mCurrentMode == MODE.RFID ? ENUM_TRIGGER_MODE.BARCODE_MODE : ENUM_TRIGGER_MODE.RFID_MODE, true)) {
				mCurrentMode = (mCurrentMode == MODE.RFID ? MODE.BARCODE : MODE.RFID);
			}

			UsToast.show(mContext, "현재모드: " + mCurrentMode.name());

		} catch (InvalidUsageException | OperationFailureException e) {
			String errorMsg = null;
			if (e instanceof OperationFailureException) {

				// Only a missing region gets a dialog; other failures leave the mode unchanged
				// without telling the user.
				if (((OperationFailureException) e).getResults() == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
					errorMsg = "[Region Is Not Configured]" + "\n" + "Region 이 구성되지 않았습니다.";
				}
			}
			if (!StringUtils.isBlank(errorMsg)) {
				UsDlgSimple.build(mContext).removeNegativeButton().setTitle("알림").setMsg(errorMsg).show();
			}
		}
	}

	@Override
	public void requestBatteryState() {
		// 연결된 리더기가 없으면 종료
		if (mReader == null) {
			return;
		}
		if(isConnected()) {
			try {
				// Requests battery status only; the level comes back later as a BATTERY_EVENT in
				// EventsHandler.
				mReader.Config.getDeviceStatus(true,false,false);
			} catch (InvalidUsageException e) {	} catch (OperationFailureException e) {	}
		}
	}

	// 60초마다 반복
	private void startTimer() {
		// Only one scheduler is created; a repeat call while one runs does nothing.
		if(mScheduler == null) {
			mScheduler = Executors.newScheduledThreadPool(1);
			Runnable task = () -> {
				try {
					if(mReader != null) {
						mReader.Config.getDeviceStatus(true,false,false);
					} else {
						stopTimer();
					}
				} catch (InvalidUsageException e) {	} catch (OperationFailureException e) {	}
			};
			// Starts at once and repeats every 60 seconds; each run asks for battery status, and
			// when the reader is gone it stops its own timer.
			mTaskHandle = mScheduler.scheduleAtFixedRate(task, 0, 60, TimeUnit.SECONDS);
		}
	}
	
	private void stopTimer() {
		// The scheduler is shut down only when a task handle exists; both fields end up null
		// either way.
		if(mTaskHandle != null) {
			mTaskHandle.cancel(true);
			mScheduler.shutdown();
		}
		mTaskHandle = null;
		mScheduler = null;
	}

	/************************************************************
	 * [ reader Initialize ]
	 ************************************************************/
	public boolean connectReader(ReaderDevice readerDevice){

		// The device and its reader object are stored before connecting, so mReader is set even
		// when connect fails.
		mReaderDevice = readerDevice;
		mReader = mReaderDevice.getRFIDReader();
		try {
			// InvalidUsageException shows a toast with an empty message; only an
			// OperationFailureException gets the Korean text.
			mReader.connect();
		} catch (InvalidUsageException | OperationFailureException e) {
			String errorMessage = "";
			if (e instanceof OperationFailureException){
				errorMessage = "지브라 리더기 연결 중 오류가 발생했습니다.";
			}

			ScannerHelper.playSound(SoundHelper.Type.FAIL);
			UsToast.show(mContext, "[connectReader]\n" + errorMessage);

			return false;
		}
		
		// The result is the live connection state instead of a plain true.
		return isConnected();
	}

	public void initReader(){

		if(mReaders == null) {
			// Models whose name contains "TC20" reach the reader through the serial service
			// transport; all others use Bluetooth.
			if(Build.MODEL.contains("TC20")) {
				mReaders = new Readers(mContext, ENUM_TRANSPORT.SERVICE_SERIAL);
			}else {
				mReaders = new Readers(mContext, ENUM_TRANSPORT.BLUETOOTH);
			}
			// Attaching registers this instance for the appeared and disappeared callbacks. The
			// DataWedge profile is created only with the first attach.
			if(!DefSetting.IS_ZEBRA_ATTACHED) {
				Readers.attach(this);
				DefSetting.IS_ZEBRA_ATTACHED = true;
				createDWProfile();
			}

		}

		// Reader discovery and connect run in the background with a toast shown first.
		// onPostExecute then finishes setup on the UI thread.
		UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {

			@Override
			protected void onPreExecute() {
				UsToast.show(mContext, "지브라 리더기를 찾고 있습니다.");
			}

			@Override
			public Boolean doInBackground() throws UsRetrofit.ResponseException{
				try {
					// An empty list makes get(0) throw IndexOutOfBoundsException, which the catch
					// turns into a "reader not found" toast and a false result.
					ArrayList<ReaderDevice> availableRFIDReaderList = mReaders.GetAvailableRFIDReaderList();

					// With more than one reader found, the choice goes to choosePopupReaderList
					// and true is returned.
					if(availableRFIDReaderList.size() > 1) {
						choosePopupReaderList();
						return true;
					}else {
						//하나만 검색된 경우 UI 처리 생략 및 자동 연결
						return connectReader(availableRFIDReaderList.get(0));
					}

				}catch(InvalidUsageException | IndexOutOfBoundsException e) {
					String errorMessage = "";
					if (e instanceof InvalidUsageException){
						errorMessage = "유효하지 않은 지브라 리더기 사용입니다." + '\n' + ((InvalidUsageException) e).getInfo();
					}else{
						errorMessage = "지브라 리더기를 찾을 수 없습니다.";
					}

					ScannerHelper.playSound(SoundHelper.Type.FAIL);
					UsToast.show(mContext, "[readerList]\n" + errorMessage);
				}

				return false;
			}
			

			@Override
			protected void onPostExecute(Boolean result) {
				// Registration, events, trigger mode and config caching happen only after a
				// successful connect; a failure shows a toast.
				if(result != null && result) {
					if(updateReaderConnection(true)) {
						// The battery level is passed as -1 until a battery event has filled
						// mBatteryData.
						ScannerHelper.onScannerConnected(100, 0, mBatteryData == null ? -1 : mBatteryData.getLevel());

						mListener.onScannerConnect(mContext, true);

						// A setting changed before the reader connected is pushed now that the
						// singulation config exists.
						if(hasChanged) {
							saveSetting();
						}

						mListener.onInitialize();
					}
				}else {
					UsToast.show(mContext, "지브라 리더기와 연결이 실패 되었습니다.");
				}
			}
		});
	}

	private boolean updateReaderConnection(boolean isFirstTime) {
		if(mReader == null) {
			return false;
		}

		// These event flags turn on batch mode, disconnect, inventory start and stop, tag read,
		// trigger, battery, power and operation summary events. They are set on every call, not
		// only the first.
		mReader.Events.setBatchModeEvent(true);
		mReader.Events.setReaderDisconnectEvent(true);
		mReader.Events.setInventoryStartEvent(true);
		mReader.Events.setInventoryStopEvent(true);
		mReader.Events.setTagReadEvent(true);
		mReader.Events.setHandheldEvent(true);
		mReader.Events.setBatteryEvent(true);
		mReader.Events.setPowerEvent(true);
		mReader.Events.setOperationEndSummaryEvent(true);

		// isFirstTime is true at every call site shown, so the one-time setup always runs after
		// connect.
		if(isFirstTime) {
			try {
				mReader.PostConnectReaderUpdate();
				// An old handler is removed before a new one is added so events are not delivered
				// twice.
				if(mRfidEventsHandler != null) {
					mReader.Events.removeEventsListener(mRfidEventsHandler);
				}
				mRfidEventsHandler = new EventsHandler();
				mReader.Events.addEventsListener(mRfidEventsHandler);

				// Asks for battery status at once so the first BATTERY_EVENT arrives without
				// waiting for the timer.
				mReader.Config.getDeviceStatus(true, false, false);
				//set trigger mode as rfid so that first trigger press will start reading rfid tags
				mReader.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, true);
				mCurrentMode = MODE.RFID;
				
				// The config objects are cached here. applyCustomSetting, setScannerSetting and
				// setPreFilters edit these cached objects and send them back to antenna 1.
				mSingulationControl = mReader.Config.Antennas.getSingulationControl(1);
				mAntennaRfConfig = mReader.Config.Antennas.getAntennaRfConfig(1);
				mRegulatoryConfig = mReader.Config.getRegulatoryConfig();


				// Starts the battery poll only after the events listener is in place to receive
				// its results.
				startTimer();
			}catch(InvalidUsageException | OperationFailureException e) {
				return false;
			}
		}

		return isConnected();
	}

	/************************************************************
	 * [ 스캔/멈춤 비동기 메서드 ] 
	 ************************************************************/
	private void initInventoryStartAsyncTask() {
		// With no context no task is built, and start quietly does nothing.
		if(mContext == null) return;

		// The branches mirror stop(): a filtered inventory, a locating run on selectedTagPattern,
		// or a TID read when no filter is set.
		ASYNC_INVT_START_TASK = new UsAsync(mContext, new UsAsync.OnExecuteCallback<Void>() {
			@Override
			public Void doInBackground() throws UsRetrofit.ResponseException {				
				try {
					// The listener is not null-checked here, so the start task expects a listener
					// to be attached.
					if(isSelected) {
						if (!mListener.onScannerUseLocatingInventory()) {
							mReader.Actions.Inventory.perform();
						} else{
							mReader.Actions.TagLocationing.Perform(selectedTagPattern, null, null);
						}
					} else {
						// 필터가 설정되지 않은 경우 TID 메모리 읽기로 인식
						TagAccess.ReadAccessParams readAccParams = mReader.Actions.TagAccess.new ReadAccessParams();
						// Count 0 and offset 0 read the whole TID bank, whose data EventsHandler
						// receives through getMemoryBankData.
						readAccParams.setCount(0);
						readAccParams.setOffset(0);
						readAccParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);					
						mReader.Actions.TagAccess.readEvent(readAccParams, null, null);
					} 
				} catch (InvalidUsageException | OperationFailureException e) {
					String errorMessage = "";
					if (e instanceof OperationFailureException){
						errorMessage = errorMessage + ((OperationFailureException) e).getResults();

					}  else {
						errorMessage = ((InvalidUsageException) e).getInfo();
					}
					// On failure stop() clears the start flag so the next trigger press can try
					// again; the error text is built but not shown.
					stop();
				}

				return null;
			}
		}, false, false);
	}
	
	private void initInventoryStopAsyncTask() {
		if(mContext == null) return;

		// Mirrors the start task's three branches so the stop call matches the running operation.
		ASYNC_INVT_STOP_TASK = new UsAsync(mContext, new UsAsync.OnExecuteCallback<Void>() {
			@Override
			public Void doInBackground() throws UsRetrofit.ResponseException {				
				try {
					// isSelected is read when the task runs, so it should not change between start
					// and release.
					if(isSelected) {
						if (!mListener.onScannerUseLocatingInventory()) {
							mReader.Actions.Inventory.stop();
						} else{
							mReader.Actions.TagLocationing.Stop();
						}
						
					} else {
						mReader.Actions.TagAccess.stopAccess();
					}
				} catch (InvalidUsageException | OperationFailureException e) {
					String errorMessage = "";
					if (e instanceof OperationFailureException){
						errorMessage = errorMessage + ((OperationFailureException) e).getResults();
					}  else {
						errorMessage = ((InvalidUsageException) e).getInfo();
					}
					// Unlike the start task, a stop failure is shown to the user in a dialog.
					UsDlgSimple.build(mContext).removeNegativeButton().setTitle("알림").setMsg("지브라 리더기 인벤토리 멈춤 중 오류가 발생했습니다." + '\n' + errorMessage).show();
				}
				
				return null;
			}
		}, false, false);
	}
	
	// datawedge에 프로젝트에 필요한 프로파일 생성
	private void createDWProfile() {

		Bundle profileConfig = new Bundle();
		
		// The profile name joins the company code with "WMS" and "RFID", so each company gets its
		// own profile; CREATE_IF_NOT_EXIST keeps an existing one.
		String profileName = DefSetting.CD_COMPANY + "_" + "WMS".toUpperCase() + "_RFID"; //데이터 wedge 생성시 프로젝트별 고유한 키 값으로 프로파일 생성
		profileConfig.putString("PROFILE_NAME", profileName); //기존 프로파일들과 겹치지 않도록 회사명_프로젝트명_RFID로 고유한 이름사용
		profileConfig.putString("PROFILE_ENABLED", "true"); //Don't change.
		profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST"); //Create profile if it does not exist

		// datawedge에서 사용할 응용프로그램 이름 추가
		Bundle appConfig = new Bundle();
		// The cast requires mContext to be an Activity; the "*" list ties every activity of this
		// package to the profile.
		appConfig.putString("PACKAGE_NAME", ((Activity) mContext).getPackageName());   //Associate the profile with this app
		appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
		profileConfig.putParcelableArray("APP_LIST", new Bundle[]{
			appConfig
		});

		// 어플리케이션 Barcode PlugIn 설정
		Bundle barcodeConfig = new Bundle();
		barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
		barcodeConfig.putString("RESET_CONFIG", "true");
		Bundle barcodeProps = new Bundle();
		barcodeProps.putString("scanner_selection", "auto");
		barcodeProps.putString("scanner_input_enabled", "true");
		barcodeProps.putString("trigger-wakeup", "true");
		barcodeProps.putInt("volume_slider_type", 2);
		barcodeConfig.putBundle("PARAM_LIST", barcodeProps);

		// KEYSTROKE는 사용하지 않기 때문에 설정 disable
		//Configure keystroke plugin
		Bundle keystrokeConfig = new Bundle();
		keystrokeConfig.putString("PLUGIN_NAME", "KEYSTROKE");
		Bundle keystrokeProps = new Bundle();
		// Turning off keystroke output means scans reach the app only through the intent
		// configured below.
		keystrokeProps.putString("keystroke_output_enabled", "false"); // do not send output data to foreground application
		keystrokeProps.putString("keystroke_action_char", "9");
		keystrokeProps.putString("keystroke_delay_extended_ascii", "500");
		keystrokeProps.putString("keystroke_delay_control_chars", "800");
		keystrokeConfig.putBundle("PARAM_LIST", keystrokeProps);

		// DataWedge로 부터 스캔 결과를 Intent로 받기 위한 INTENT 플러그인 설정
		Bundle intentConfig = new Bundle();
		Bundle intentProps = new Bundle();
		intentProps.putString("intent_output_enabled", "true");
		// These values must match the action and category registered in the constructor, or
		// mScanDataReceiver never sees a scan.
		intentProps.putString("intent_action", "com.symbol.dwsingleusertokens.single");
		intentProps.putString("intent_category", "zebra.intent.dwsingleusertokens.SINGLE");
		intentProps.putInt("intent_delivery", 2);    //Deliver via Broadcast
		intentConfig.putString("PLUGIN_NAME", "INTENT");
		intentConfig.putString("RESET_CONFIG", "true");
		intentConfig.putBundle("PARAM_LIST", intentProps);

		ArrayList<Bundle> pluginConfigs = new ArrayList<>();    //DataWedge 플러그인에 대한 구성정보가 있는 번들 목록
		pluginConfigs.add(barcodeConfig);
		pluginConfigs.add(keystrokeConfig);
		pluginConfigs.add(intentConfig);
		profileConfig.putParcelableArrayList("PLUGIN_CONFIG", pluginConfigs);    //모든 플러그인 정보를 담은 PluginConfigBundle에 추가

		Intent setConfig = new Intent();
		setConfig.setAction("com.symbol.datawedge.api.ACTION");
		setConfig.putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig);    //Add the configuration bundle
		setConfig.putExtra("SEND_RESULT", "true");
		setConfig.putExtra("COMMAND_IDENTIFIER", "RFID_DATAWEDGE_PROFILE_CREATION"); //Identify the event
		// SEND_RESULT asks DataWedge to answer with a RESULT_ACTION broadcast carrying the
		// identifier below, which mScanDataReceiver checks.
		mContext.sendBroadcast(setConfig);
	}

	/**
	 * Handles two broadcasts: scan data from the intent plugin and the result of the profile
	 * creation command.
	 */
	private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts with no action are ignored.
			if(!StringUtils.isBlank(action)) {
				switch (action) {
					case "com.symbol.dwsingleusertokens.single":

						String scanData = intent.getStringExtra("com.symbol.datawedge.data_string");
						String scanLabeltype = intent.getStringExtra("com.symbol.datawedge.label_type");

						if(mListener != null) {
							if (!StringUtils.isBlank(scanData)) {
								// A dialog registered with ScannerHelper gets the barcode first;
								// the listener receives it only when no dialog took it.
								if(!ScannerHelper.listenDlg(MODE.BARCODE, scanData)) {
									mListener.onScannerBarcode(scanData);
								}
							}
						}
						break;
					case "com.symbol.datawedge.api.RESULT_ACTION":
						String command = intent.getStringExtra("COMMAND");
						String commandIdentifier = intent.getStringExtra("COMMAND_IDENTIFIER");
						// get the result of the operation
						String result = intent.getStringExtra("RESULT");


						// Only the SET_CONFIG reply tagged with this profile creation identifier
						// is looked at.
						if(!StringUtils.isBlank(command)) {
							// Check the results of the profile creation command.
							if(StringUtils.equals(command, "com.symbol.datawedge.api.SET_CONFIG")) {
								if(StringUtils.equals(commandIdentifier, "RFID_DATAWEDGE_PROFILE_CREATION")) {
									Bundle resultInfo = new Bundle();
									if(intent.hasExtra("RESULT_INFO")) {
										resultInfo = intent.getBundleExtra("RESULT_INFO");
										String resultCode = resultInfo.getString("RESULT_CODE");
									}
									// The success flag and the key: value text of RESULT_INFO are
									// computed here; with no RESULT_INFO extra the empty bundle
									// gives an empty message.
									boolean isSuccess = StringUtils.equals(result, "SUCCESS");
									String message = "";
									for (String key : resultInfo.keySet()) {
										message = message + key + ": " + resultInfo.getString(key) + "\n";
									}
								}
							}
						}
						break;
				}
			}
		}
	};

	public void choosePopupReaderList() {
	}
	
	
	/************************************************************
	 * [ RFID Inner Class ] 
	 ************************************************************/
	/**
	 *  RFID 태그 이벤트 감지 handler
	 */
	public class EventsHandler implements RfidEventsListener {

		@Override
		public void eventReadNotify(RfidReadEvents rfidReadEvents) {
			// Takes up to 100 buffered tags per read event; each tag then takes one of two paths
			// below.
			TagData[] readtags = mReader.Actions.getReadTags(100);	
			if(readtags != null) {
				for(int index = 0; index < readtags.length; index++) {
					String epc = readtags[index].getTagID();
					String data = readtags[index].getMemoryBankData();
					short rssi = readtags[index].getPeakRSSI();
					boolean hasLocatingInfo = readtags[index].isContainsLocationInfo(); // 태그가 Locating 인포를 가지고 있는지 여부
					// -1 stands for no locating data; otherwise it holds the tag's relative
					// distance from its LocationInfo.
					short rssiLevel = -1;
					if(hasLocatingInfo) {
						// Locating 정보가 있으면 상대 거리 값을 사용
						rssiLevel = readtags[index].LocationInfo.getRelativeDistance();
					}
					
					// 메모리 read 태그일 경우
					if (readtags[index].getOpCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ &&
							readtags[index].getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) {

						// A TID read needs both the EPC and the memory data unless tag finding is
						// active.
						if (StringUtils.isAnyBlank(epc, data) && !isSelected) { // EPC/data 태그 값이 둘 중 하나라도 비어있고 태그 찾기 mode가 아닌 경우
							continue;
						}

						// 새 태그만 읽는 경우 이미 읽혔던 tag는 제외
						if(mListener != null && start && (!onlyNewTag || !readTagSet.contains(epc))) {
							((Activity) mContext).runOnUiThread(() -> {
								if(onlyNewTag) {
									readTagSet.add(epc);
								}
								if(mFilter == null || mFilter.doFilter(epc)) {
									if (!isSelected) {
										// 프로젝트의 리스너 설정에 따라 init, readtag 진행
										if(ScannerHelper.listenDlg(MODE.RFID, epc)) {
											playSound(SoundHelper.Type.BEEP_RFID);
										} else {
											if(mListener.onScannerRfidcode(epc)) {
												playSound(SoundHelper.Type.BEEP_RFID);
											}
										}
									} else { // 태그 찾기 mode
										if(mListener.onScannerFind(epc)) {
											mListener.onRssiOrLocCalculate(rssi);
											playSound(SoundHelper.Type.TAG_FOUND, 1);
										}
									}
								}
							});
							// With continuous reading off, the read stops after the first tag
							// passed on. This call runs on the reader thread right after the UI
							// work is posted.
							if(!continousReading) {
								stop();
							}
						}
						continue;
					}
					// 일반 인벤토리로 읽힌 태그인 경우
					if(readtags[index] != null && (readtags[index].getOpStatus() == null || readtags[index].getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {

						// Plain inventory results with no operation status, or with success, are
						// handled here; a blank EPC is skipped outside tag finding.
						if (StringUtils.isAnyBlank(epc) && !isSelected) { // EPC 태그 값이 비어있으면서 태그 찾기 mode가 아닌 경우
							continue;
						}

						// 새 태그만 읽는 경우 이미 읽혔던 tag는 제외
						if(mListener != null && start && (!onlyNewTag || !readTagSet.contains(epc))) {
							// A final copy of the relative distance is made so the lambda below
							// can capture it.
							short finalRssiLevel = rssiLevel;
							((Activity) mContext).runOnUiThread(() -> {
								if(onlyNewTag) {
									readTagSet.add(epc);
								}
								if(mFilter == null || mFilter.doFilter(epc)) {
									if(!isSelected) {
										if(ScannerHelper.listenDlg(MODE.RFID, epc)) {
											playSound(SoundHelper.Type.BEEP_RFID);
										} else {
											if(mListener.onScannerRfidcode(epc)) {
												playSound(SoundHelper.Type.BEEP_RFID);
											}
										}
									} else {
										// In tag finding, a tag with locating data always reports
										// its relative distance. Otherwise the listener's match
										// reports the peak RSSI.
										if(mListener.onScannerFind(epc) || hasLocatingInfo) {
											mListener.onRssiOrLocCalculate(hasLocatingInfo ? finalRssiLevel : rssi);
											playSound(SoundHelper.Type.TAG_FOUND, 1);
										}
									}
								}
							});

							if(!continousReading) {
								stop();
							}
						}
					} 
				}
			}
		}

		@Override
		public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
			// 지브라 리모콘 버튼 감지
			if(rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
				// 지브라 리모콘 버튼 눌렀을 경우 - 인식 시작!!
				if(rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
					// A trigger press builds the start task if needed, the same way start() does.
					if (ASYNC_INVT_START_TASK == null) {
						initInventoryStartAsyncTask();
					}
					if(ASYNC_INVT_START_TASK != null) {
						// start is set even in barcode mode. The task is run and dropped only in
						// RFID mode, so in barcode mode it is kept for the next press.
						start = true;
						if(mCurrentMode == MODE.RFID) {
							ASYNC_INVT_START_TASK.execute();
							ASYNC_INVT_START_TASK = null;
						}
						// The listener is told on the UI thread because this event arrives on the
						// reader library's thread.
						if(mListener != null) {
							((Activity) mContext).runOnUiThread(() -> mListener.onScannerStart());
						}
					}
				// 지브라 리모콘 버튼 땠을 경우 - 인식 종료!!
				} else if(rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() ==  HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED) {
					// A release with no read running is ignored.
					if(!start) {
						return;
					}
					if (ASYNC_INVT_STOP_TASK == null) {						
						initInventoryStopAsyncTask();
					}
					
					if(ASYNC_INVT_STOP_TASK != null) {
						// As on press, the stop task runs only in RFID mode; in barcode mode only
						// the flag is cleared.
						start = false;
						if(mCurrentMode == MODE.RFID) {
							ASYNC_INVT_STOP_TASK.execute();
							ASYNC_INVT_STOP_TASK = null;
						}
					}
					if(mListener != null) {
						((Activity) mContext).runOnUiThread(() -> mListener.onScannerStop());
					}
				}
			} else if(rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT) { // 인벤토리 정지 이벤트가 발생한 경우
				// When the reader ends an inventory itself, stop() keeps start in line with it; if
				// start is already false this does nothing.
				stop();
			} else if(rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.BATTERY_EVENT) {
				// Stored so that initReader's onPostExecute can report the latest level; the level
				// also goes to ScannerHelper right away.
				mBatteryData = rfidStatusEvents.StatusEventData.BatteryData;
				ScannerHelper.onScannerBatteryChanged(mBatteryData.getLevel());

				// The cause text is trimmed and compared without case; only the critical and low
				// causes show a toast.
				if(mBatteryData.getCause() != null) {
					String cause = mBatteryData.getCause().trim();

					String errorMsg = "";
					if(cause.equalsIgnoreCase("Battery level critical")) {
						errorMsg = mContext.getString(R.string.battery_status_critical_message);
					}else if(cause.equalsIgnoreCase("Battery level low")) {
						errorMsg = mContext.getString(R.string.battery_status_low_message);
					}

					if(!StringUtils.isBlank(errorMsg)) {
						String finalErrorMsg = errorMsg;
						((Activity) mContext).runOnUiThread(() -> UsToast.show(mContext, finalErrorMsg));
					}
				}
			} else if(rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT) {
				// Summary values are only logged; nothing else uses them.
				Log.d(TAG, "OPERATION_END_SUMMARY_EVENT :: TotalTime - " + rfidStatusEvents.StatusEventData.OperationEndSummaryData.getTotalTimeuS());
				Log.d(TAG, "OPERATION_END_SUMMARY_EVENT :: TotalTags - " + rfidStatusEvents.StatusEventData.OperationEndSummaryData.getTotalTags());
				Log.d(TAG, "OPERATION_END_SUMMARY_EVENT :: TotalRounds - " + rfidStatusEvents.StatusEventData.OperationEndSummaryData.getTotalRounds());
			}
		}
	}
}
