package com.ixmenex.common.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.webservice.DefRest;

/**
 * 작성중이던 화면의 Activity 가 강제종료되더라도, 마지막으로 저장된 화면 상태를<br>
 * 사용자의 동의하에 복구하기 위한 설계이다.<br>
 */
public abstract class AbstRestoreableSubMenuFragment extends AbstSubMenuFragment
		implements View.OnClickListener, OnScannerListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This local variable hides the root field. The dialog below uses the field.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// 마지막으로 저장된 상태가 있으면 복구 여부를 묻는 안내팝업
		JsonObject state = DefPref.RestoreSubMenu.getLastState(getManutype());
		// restoreState runs only if the user confirms.
		if (state != null) {
			UsDlgSimple.build(this.root, (AbstListenDialog.OnListenDialogListener) () -> restoreState(state))
					.setMsg(R.string.msg_confirm_restore_work, DefRest.getString(state, "RESTORE_DATE"))
					.setNegativeButton()
					.show();
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		JsonObject state = new JsonObject();
		// State is stored only when the subclass reports that a backup is needed.
		if (saveState(state)) {
			DefPref.RestoreSubMenu.setCurrentState(getManutype(), state);
		}
	}

	@Override
	public void onResume() {
		// The prompt is shown in onCreateView, before this point, and it holds its own copy of the
		// state. Removing the stored copy here does not affect a restore the user confirms later.
		super.onResume();
		// 화면이 다시 보여지는 시점에 마지막 저장 상태를 삭제 처리
		DefPref.RestoreSubMenu.removeLastState(getManutype());
	}

	/**
	 * 화면이 시작될때, 불러오는 저장된 데이터를 사용자에게 안내한 후 복구처리
	 */
	protected abstract void restoreState(JsonObject state);

	/**
	 * 화면 상태 저장 시, 복구를 위해 화면 데이터를 백업하는 기능
	 * @return true 백업이 필요하다.
	 */
	protected abstract boolean saveState(JsonObject state);

}
