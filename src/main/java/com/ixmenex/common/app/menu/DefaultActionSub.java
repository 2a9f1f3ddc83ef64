/*
 * Defines menu entries that run an action instead of opening a form. Each constant pairs a title
 * resource and an icon with an Action lambda, which getAction returns and which is invoked with a
 * context, the activity, the menu type and an extra. Most actions open a UsDlgSimple dialog, move
 * slow work such as deleting data, killing tags or uploading databases onto UsAsync, and report
 * the outcome with UsToast. Several actions first check the device model or whether the scanner is
 * connected.
 */
package com.ixmenex.common.app.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.LocalWorkSQLiteHelper;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public enum DefaultActionSub implements ActionableSub {
	CMN_PDA_OPERATION_TIME(R.string.submenu_title_cmn_pda_operation_time, R.drawable.sel_menu_swing_conn, (context, findActivity, type, extra) -> {
		// Runs only when the device model equals one of the two listed values; on any other model
		// the action does nothing.
		if(StringUtils.equalsAny(android.os.Build.MODEL, "EF400", "EF500")){
			DefStaticDlg.viewOperationHour(context);
		}
	}),
	CMN_DELETE_OLD_DATA(R.string.submenu_title_cmn_delete_olddata, R.drawable.sel_menu_swing_conn,
		(context, findActivity, type, extra) -> {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			UsRadioGroup rgTrans = new UsRadioGroup(context);
			rgTrans.setOrientation(LinearLayout.HORIZONTAL);
			rgTrans.setPreDefine(UsRadioGroup.PreDefine.TRANS_ALL);

			UsDateView dvBaseDate = new UsDateView(context);
			dvBaseDate.useSideButton(false);
			dvBaseDate.setTitle(R.string.common_dt);
			dvBaseDate.setTitleWeight(.3f);
			layout.addView(rgTrans);
			layout.addView(dvBaseDate);

			// The first dialog collects a transfer-state filter and a base date. Confirming it
			// opens a second confirmation that echoes both choices, and only that second
			// confirmation starts the delete.
			UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
				UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
					UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {

						@Override
						public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
							// The delete runs on the background thread against the local work
							// database named data.db.
							LocalWorkSQLiteHelper helper = (LocalWorkSQLiteHelper) ProjectManager.dbHelper().findDbByDbName("data.db");
							// null deletes regardless of transfer state
							Boolean transYn = null;
							// The radio id maps to the filter: all gives null, yes gives true and
							// no gives false. The radio state is read here, when the task runs,
							// not when the confirmation was built.
							switch (rgTrans.getCheckedId()){
								case R.id.rb_trans_all:
									transYn = null;
									break;
								case R.id.rb_trans_yes:
									transYn = true;
									break;
								case R.id.rb_trans_no:
									transYn = false;
									break;
							}
							return helper.onDeleteOldData(context, dvBaseDate.getDateText(), transYn);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// A null or false result shows nothing; only true confirms the
							// deletion with a toast.
							if(result != null && result){
								UsToast.show(context, R.string.msg_deleted);
							}
						}
					});
				}).setMsg(R.string.msg_confirm_delete_old_data,
					dvBaseDate.getDateText(),
					context.getString(rgTrans.getCheckedId() == R.id.rb_trans_all ? R.string.common_all :
						(rgTrans.getCheckedId() == R.id.rb_trans_yes ? R.string.common_trans :
							R.string.common_trans_not)))
					.setNegativeButton()
					.show();
			}).setView(layout)
				.setUnRegistAutoCloseDialog(true)
				.setMsg(R.string.dlg_title_delete_old_data)
				.setNegativeButton()
				.show();
		}),
	CMN_NOTICE_UPDATE(R.string.submenu_title_cmn_notice_update, R.drawable.sel_menu_swing_conn, (context, findActivity, type, extra) -> {
		findActivity.showUpdateAlert(true);
	}),
	CMN_SCANNER_CONNECT(R.string.submenu_title_shp_scanner_connect, R.drawable.sel_menu_swing_conn, (context, findActivity, type, extra) -> ScannerHelper.SelectEquipMent()),
	CMN_OPTIONS(R.string.submenu_title_shp_scanner_option, R.drawable.sel_menu_swing_ant, (context, findActivity, type, extra) -> {
		// Calls whose menu type is not a main menu are ignored, because the option screen needs
		// the AbstMain cast. When the scanner is not connected, a toast is shown instead.
		if (type instanceof AbstMain) {
			if (ScannerHelper.IsConnected()) {
				ScannerHelper.ShowScannerOption((AbstMain) type, extra);
			} else {
				UsToast.show(context, "리더기를 찾을 수 없거나 현재 작업 중인 상태이므로 접근할 수 없습니다.");
			}
		}
	}),
	CMN_PRINTER_SETTING(R.string.submenu_title_cmn_printer_setting, R.drawable.sel_menu_import, (context, findActivity, type, extra) -> {
		DefCommon.printSetting(context);
	}),
	CMN_KILL_TAG(R.string.submenu_title_cmn_kill_tag, R.drawable.menu_delivery_insp, (context, findActivity, type, extra) -> {
		// On models whose name contains the listed text, tags are killed by pattern through a
		// background task. On all other models they are killed with an access password and a kill
		// password, called directly.
		if(Build.MODEL.contains("TC20")){
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			UsEditText etTagPattern = new UsEditText(context);
			etTagPattern.setTitle("Tag Pattern");
			etTagPattern.setTitleWeight(.5f);
			etTagPattern.setHint("KILL 할 태그의 패턴을 설정하세요.");

			UsEditText etPwKill = new UsEditText(context);
			etPwKill.setTitle("PW KILL");
			etPwKill.setTitleWeight(.5f);

			layout.addView(etTagPattern);
			layout.addView(etPwKill);
			UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {
				// This is set once the dialog is shown; a scan that arrives earlier is left
				// unhandled.
				AlertDialog alertDialog;

				@Override
				public void onShowingDailog(AlertDialog alertDialog, Button btnPositive, Button btnNegative) {
					this.alertDialog = alertDialog;
					// Setting the neutral button's listener directly after the dialog is shown
					// replaces the dialog's default handling. The dialog therefore stays open and
					// reruns executeKill on each press.
					alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
						executeKill();
					});

					ScannerHelper.SetOnlyNewTag(false);
				}

				@Override
				public boolean onScanRfid(String Rfid) {
					// Scans are left unhandled while a background task runs, so a kill in progress
					// is not started a second time.
					if (UsAsync.isRunning()) {
						return false;
					}
					if (alertDialog != null) {
						// The first scanned tag fills an empty pattern, and a typed or earlier
						// pattern is kept. The scanner is then stopped, and the neutral click
						// starts the kill.
						if (StringUtils.isBlank(etTagPattern.getText())) {
							etTagPattern.setText(Rfid);
						}
						ScannerHelper.Stop();
						alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
						return true;
					} else {
						return false;
					}
				}

				private void executeKill() {
					String tagPattern = etTagPattern.getText();
					final String killPassword = etPwKill.getText();
					// A blank pattern is rejected with a toast, and so is a kill password that is
					// not exactly 8 characters long; for example, a 7-character password stops
					// here.
					if (StringUtils.isBlank(tagPattern)) {
						UsToast.show(context, "12자리 이상 패턴을 입력하세요.");
					} else if(killPassword.length() != 8){
						UsToast.show(context, "Kill PW " + context.getString(R.string.msg_default_input_length, 8));
					} else {
						UsToast.show(context, "킬태그를 시작합니다.");
						UsAsync.execute(context, new UsAsync.OnExecuteCallback<String>() {

							@Override
							protected void onPreExecute() {
								// Stops the scanner on the UI thread before the kill runs in the
								// background.
								ScannerHelper.Stop();
							}

							@Override
							public String doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
								return ScannerHelper.killTagZebra(tagPattern, killPassword);
							}

							@Override
							protected void onPostExecute(String result) {
								// A blank result means success; any other text is the failure
								// message and is shown with the fail sound.
								if (StringUtils.isBlank(result)) {
									UsToast.show(context, "KILL 됐습니다.");
								} else {
									ScannerHelper.playSound(SoundHelper.Type.FAIL);
									UsToast.show(context, result);
								}
							}
						});
					}
				}

				@Override
				public void onPositiveBtnClick() {}

				@Override
				public void onNeutralBtnClick() {}
			}).listenScanner()
				.setView(layout)
				.removePositiveButton()
				.setNegativeButton()
				.setNeutralButton(R.string.submenu_title_cmn_kill_tag)
				.show();
		}else {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			UsEditText etPwAccess = new UsEditText(context);
			etPwAccess.setTitle("PW ACCESS");
			etPwAccess.setTitleWeight(.5f);

			UsEditText etPwKill = new UsEditText(context);
			etPwKill.setTitle("PW KILL");
			etPwKill.setTitleWeight(.5f);

			layout.addView(etPwAccess);
			layout.addView(etPwKill);
			UsDlgSimple.build(context, new AbstListenDialog.OnListenDialogListener() {
				AlertDialog alertDialog;

				@Override
				public void onShowingDailog(AlertDialog alertDialog, Button btnPositive, Button btnNegative) {
					this.alertDialog = alertDialog;
					alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
						String pwAccess = etPwAccess.getText();
						String pwKill = etPwKill.getText();
						// Both passwords must be exactly 8 characters long; killTag is then called
						// directly rather than through UsAsync.
						if (pwAccess.length() == 8 && pwKill.length() == 8) {
							UsToast.show(context, "킬태그를 시작합니다.");
							ScannerHelper.killTag(pwAccess, pwKill);
						} else {
							UsToast.show(context, R.string.msg_default_input_length, 8);
						}
					});

					ScannerHelper.SetOnlyNewTag(false);
				}

				@Override
				public boolean onScanRfid(String Rfid) {
					// Once the dialog is shown, any scan stops the scanner and presses the neutral
					// button, which retries the kill with the typed passwords.
					if (alertDialog != null) {
						ScannerHelper.Stop();
						alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
						return true;
					} else {
						return false;
					}
				}

				@Override
				public void onPositiveBtnClick() {}

				@Override
				public void onNeutralBtnClick() {}
			}).listenScanner()
				.setView(layout)
				.removePositiveButton()
				.setNegativeButton()
				.setNeutralButton(R.string.submenu_title_cmn_kill_tag)
				.show();
		}
	}),
	CMN_UploadDb(R.string.submenu_title_cmn_upload_db, R.drawable.vector_upload, (context, findActivity, type, extra) -> {
		// Asks for confirmation, then zips the database files and uploads the archive on a
		// background task.
		UsDlgSimple.build(context, (AbstListenDialog.OnListenDialogListener) () -> {
			UsAsync.execute(context, new UsAsync.OnExecuteCallback() {
				File zipFile;
				private int BUFFER_SIZE = 8192;
				File[] dbFiles;

				@Override
				public Object doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
					String dbRootPath = UsSQLiteHelper.getDbRootPath(context);

					// all .db files; master.db only while it is under 5 MB
					dbFiles = new File(dbRootPath)
						.listFiles((dir, filename) -> filename.toLowerCase().endsWith(".db")
							&& (!filename.toLowerCase().equals("master.db") || new File(dir.getPath() + File.separator + filename).length() < 1024 * 1024 * 5));

					// An empty listing only shows a toast and returns null. The archive is written
					// into the same folder after this listing is taken, and its .zip name would
					// fail the filter anyway, so it is never packed into itself.
					if(dbFiles.length == 0){
						UsToast.show(context, R.string.msg_not_exist_db);
					}else {
						// The archive name is the user code, an underscore, a yyyyMMdd_HHmmss
						// timestamp and .zip, and the file is placed in the database root folder.
						String zipFilePath = dbRootPath + File.separator + DefSetting.CD_USER + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".zip";
						try {
							zip(dbFiles, zipFilePath);
							zipFile = new File(zipFilePath);
						} catch (IOException e) {
							e.printStackTrace();
							UsToast.show(context, R.string.msg_fail_zip);
							// A zip failure ends the task here without uploading, and zipFile
							// stays unset.
							return null;
						}

						// The archive is sent as one multipart part named uploaded_file with its
						// file name. execute blocks this background thread until the server
						// answers.
						RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);
						MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("uploaded_file", zipFile.getName(), body);
						Call<String> upload = DefRest.USUNG_BASE.uploadDb(uploadFile);

						Response<String> execute = upload.execute();
						if (execute.isSuccessful()) {
							UsToast.show(context, execute.body());
						} else {
							UsToast.showErrorBody(context, execute);
						}
						// The local archive is deleted after any server answer. An exception
						// thrown by the upload skips this line and is handled in onException.
						zipFile.delete();
					}
					return null;
				}

				@Override
				public boolean onException(Context context, Exception e) {
					// Deletes the archive, whether partly or fully built, when the task fails,
					// then keeps the default exception handling.
					if (zipFile != null) zipFile.delete();
					return super.onException(context, e);
				}

				// Copies each file into its own zip entry in 8192-byte chunks. The finally blocks
				// close each input and the output even when a copy fails.
				public void zip(File[] files, String zipFile) throws IOException {
					ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
					try {
						byte data[] = new byte[BUFFER_SIZE];

						for (int i = 0; i < files.length; i++) {
							BufferedInputStream origin = new BufferedInputStream(new FileInputStream(files[i]), BUFFER_SIZE);
							try {
								String file = files[i].getPath();
								// Entry names drop the folder: a path ending in /databases/data.db
								// becomes data.db.
								ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
								out.putNextEntry(entry);
								int count;
								// read returns up to 8192 bytes, or -1 at end of file, and only
								// the count actually read is written.
								while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
									out.write(data, 0, count);
								}
							} finally {
								origin.close();
							}
						}
					} finally {
						out.close();
					}
				}
			});
		}).setMsg(R.string.msg_confim_upload_db)
			.setNegativeButton()
			.show();
	}),

	MODE_CHANGE(R.string.common_reader_mode_change, R.drawable.vector_upload, (context,findActivity, type, extra) -> {
		// Switches the reader mode only when a scanner is connected; otherwise it shows the
		// no-scanner message.
		if (ScannerHelper.IsConnected()) {
			ScannerHelper.ChangeMode();
		} else {
			UsToast.show(context, R.string.msg_scanner_none_scanner);
		}
	}),
	;

	int mTitleRes;
	int mIconRes;
	Action mAction;
	
	/**
	 * Stores the action to run when the menu entry is chosen; getAction hands it to the caller
	 * that runs it.
	 */
	DefaultActionSub(int titleRes, int iconRes, Action onClickMenu) {
		this.mTitleRes = titleRes;
		this.mIconRes = iconRes;
		this.mAction = onClickMenu;
	}
	
	@Override
	public int getTitleRes() {
		return mTitleRes;
	}
	
	@Override
	public int getIconRes() {
		return mIconRes;
	}
	
	@Override
	public Action getAction() {
		return mAction;
	}

}
