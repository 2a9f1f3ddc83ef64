/*
 * Wraps an AlertDialog.Builder in a fluent base class whose setters return the subclass type T.
 * The dialog is created and shown on the main thread, with hooks before creation, after creation
 * and after showing. A static slot remembers the most recently shown registered dialog, so each
 * new show, and dismissLastDlg, closes it first. Button clicks go to an OnDialogListener, which
 * may be null; every callback checks it.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;

public abstract class AbstDialog<T extends AbstDialog> {
    /**
     * Shared by all instances. Holds the last dialog shown without
     * setUnRegistAutoCloseDialog(true).
     */
    private static AlertDialog autoDismissDlg = null;
    private AlertDialog dialog;
    private Integer mGravity;

    Context mContext;
    AlertDialog.Builder dialogBuilder;
    private boolean mUnRegistAutoCloseDialog = false;
    protected OnDialogListener mOnUsDialogListener;

    /**
     * Dialogs are not cancelable by default and start with an OK button wired to
     * onPositiveBtnClick.
     */
    public AbstDialog(Context context, OnDialogListener dialogListener) {
        mContext = context;
        dialogBuilder = new AlertDialog.Builder(mContext);
        // 기본설정
        dialogBuilder.setCancelable(false);
        mOnUsDialogListener = dialogListener;
        setPositiveButtonListener(R.string.common_ok);
    }

    public static void dismissLastDlg() {
        if (autoDismissDlg != null && autoDismissDlg.isShowing()) {
            autoDismissDlg.dismiss();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the dialog only on the main thread. Called from another thread, it reposts itself to
     * the context's main looper and returns null, so such callers never get the dialog back. The
     * dialog is rebuilt from the builder on every show, so setters called after show take effect
     * on the next show only.
     */
    public AlertDialog show() {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The previously registered dialog is closed here even when this dialog opts out of
            // registration.
            if (autoDismissDlg != null && autoDismissDlg.isShowing()) {
                try {
                    autoDismissDlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            onBeforeCreateDialog();

            // dialog생성
            dialog = dialogBuilder.create();

            if (!mUnRegistAutoCloseDialog) {
                autoDismissDlg = dialog;
            }

            // 앱 컨텍스트로 실행할 경우 다이얼로그 속성 변경
            if (mContext instanceof AbstApp) {
                // An application context has no activity window, so the dialog is given the system
                // alert window type to be shown from it.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // 다이얼로그 위치 변경
            if (mGravity != null) {
                dialog.getWindow().setGravity(mGravity);
            }

            // 다이얼로그 생성이후에 처리할 작업을 위해 콜백작업
            onAfterCreateDialog(dialog);

            // 다이얼로그 실행
            dialog.show();

            // 다이얼로그 실행이후에 처리할 작업을 위해 콜백작업
            onAfterShowingDialog(dialog);

            // 다이얼로그가 실행되었을 때 하위값을 처리하기 위해 인터페이스 사용
            if (mOnUsDialogListener != null)
                mOnUsDialogListener.onShowingDailog(dialog, dialog.getButton(Dialog.BUTTON_NEGATIVE),
                        dialog.getButton(Dialog.BUTTON_POSITIVE));
        } else {
            new Handler(mContext.getMainLooper()).post(() -> show());
            return null;
        }

        return dialog;
    }

    void onAfterCreateDialog(AlertDialog dialog) {
    }

    void onAfterShowingDialog(AlertDialog dialog) {
    }

    void onBeforeCreateDialog() {
    }

    public T setTitle(String title) {
        dialogBuilder.setTitle(title);
        return (T) this;
    }

    /**
     * A zero id leaves the title unchanged.
     */
    public T setTitle(int stringId, Object... formatArgs) {
        if (stringId != 0)
            dialogBuilder.setTitle(mContext.getString(stringId, formatArgs));
        return (T) this;
    }

    //Gravity.CENTER or Gravity.BOTTOM 추천
    public T setGravity(int gravity) {
        mGravity = gravity;
        return (T) this;
    }

    public T setNegativeButton() {
        setNegativeButton(R.string.common_cancel);
        return (T) this;
    }

    /**
     * The cancel action is placed in the builder's positive slot, and setPositiveButtonListener
     * uses the negative slot. removeNegativeButton and removePositiveButton clear these same
     * swapped slots, so each pair stays consistent.
     */
    public T setNegativeButton(int stringId) {
        dialogBuilder.setPositiveButton(stringId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int confirm) {
                if (mOnUsDialogListener != null) mOnUsDialogListener.onNegativeBtnClick();
            }
        });
        return (T) this;
    }

    //neutral버튼추가
    public T setNeutralButton(int stringId) {
        setNeutralButtonListener(stringId, (dialog, which) -> {
            if (mOnUsDialogListener != null) mOnUsDialogListener.onNeutralBtnClick();
        });
        return (T) this;
    }

    //사용자가 리스너를 설정할 경우
    public T setNeutralButtonListener(int stringId, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNeutralButton(stringId, onClickListener);
        return (T) this;
    }

    //버튼 제거
    public T removeNegativeButton() {
        dialogBuilder.setPositiveButton(null, null);
        return (T) this;
    }

    //버튼 제거
    public T removePositiveButton() {
        dialogBuilder.setNegativeButton(null, null);
        return (T) this;
    }

    public T setPositiveButtonListener(int stringId) {
        setPositiveButtonListener(stringId, (dlg, confirm) -> {
            if (mOnUsDialogListener != null) mOnUsDialogListener.onPositiveBtnClick();
        });
        return (T) this;
    }

    /**
     * True keeps this dialog out of the static slot, so later dialogs and dismissLastDlg leave it
     * open.
     */
    public T setUnRegistAutoCloseDialog(boolean unRegist) {
        mUnRegistAutoCloseDialog = unRegist;
        return (T) this;
    }

    //사용자가 임의로 리스너를 설정할 경우
    public T setPositiveButtonListener(int stringId, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNegativeButton(stringId, onClickListener);
        return (T) this;
    }

    /**
     * Only onPositiveBtnClick must be implemented; the other callbacks do nothing by default.
     */
    public interface OnDialogListener {
        void onPositiveBtnClick();

        default void onNegativeBtnClick() {
        }

        default void onNeutralBtnClick() {
        }

        default void onShowingDailog(AlertDialog dialog, Button negative, Button positive) {
        }
    }
}
