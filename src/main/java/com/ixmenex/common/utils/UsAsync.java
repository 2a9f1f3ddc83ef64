/*
 * Runs one unit of work on an AsyncTask and routes its lifecycle through an OnExecuteCallback.
 * onPreExecute shows an optional transparent progress dialog before calling the callback.
 * doInBackground runs the callback's work and turns any exception into a dialog or toast unless
 * the callback claims it. onPostExecute closes dialogs and delivers the result. The static execute
 * variants create a new task per call and record it in LAST_US_ASYNC, which isRunning reads and
 * which is cleared only when that same task finishes or is cancelled; executeRest wraps a Retrofit
 * call so only a successful body reaches the caller.
 */
package com.ixmenex.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.google.gson.JsonSyntaxException;
import com.ixmenex.R;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.ProductConvertException;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.printer.PrinterConnectionException;
import com.ixmenex.printer.PrinterException;

import java.io.IOException;

import org.acra.ACRA;

import retrofit2.Call;
import retrofit2.Response;

public class UsAsync extends AsyncTask<Void, Void, Object> {
    private final static String TAG = UsAsync.class.getSimpleName();
    /**
     * Tracks only the most recently started task; starting another replaces it, so isRunning says
     * nothing about earlier tasks still running.
     */
    private static UsAsync LAST_US_ASYNC;

    private OnExecuteCallback mCallback;
    private Context mContext;
    private AlertDialog dialog;
    private boolean mShowProgress;

    /**
     * Confirmation opened by the back key, kept so onPostExecute can close it if the task ends
     * while it is still shown.
     */
    private AlertDialog mCancelDialog;

    public UsAsync(Context context, OnExecuteCallback callback, boolean showProgress, boolean isCancelable) {
        this.mContext = context;
        this.mCallback = callback;
        this.mShowProgress = showProgress;

        // setCancelable(false) keeps the back key from closing the dialog by itself, so cancelling
        // goes only through the key listener below.
        if(showProgress) {
            dialog = new AlertDialog.Builder(mContext)
                    .setView(new ProgressBar(mContext))
                    .setCancelable(false)
                    .create();

            if(isCancelable) {
                // Returning true consumes every key; BACK opens a confirm dialog whose positive
                // listener dismisses the progress and calls cancel(true), which interrupts the
                // worker thread.
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if(keyCode == KeyEvent.KEYCODE_BACK) { //AlertDialog 자체에서 BackKey를 처리하지 않으므로 여기서 가로챔.
                        mCancelDialog = UsDlgSimple.build(mContext, (AbstListenDialog.OnListenDialogListener) () -> {
                            dialog.dismiss();
                            cancel(true);
                        }).setMsg(R.string.msg_confirm_cancel).setNegativeButton().show();
                    }

                    return true;
                });
            }

            // The transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       }
    }

    public static <T> void executeRest(Context context, Call<T> restCall, OnPrePostExecute<T> prePostCallback) {
        // restCall::execute adapts a Retrofit Call to OnCall; the call then runs synchronously on
        // the worker thread.
        executeRest(context, restCall::execute, prePostCallback, null);
    }

    public static <T> void executeRest(Context context, OnCall<T> onCall, OnPrePostExecute<T> prePostCallback) {
        executeRest(context, onCall, prePostCallback, null);
    }

    public static <T> void executeRest(Context context, Call<T> restCall, OnPrePostExecute<T> prePostCallback, Action.P0 onRestFail) {
        executeRest(context, restCall::execute, prePostCallback, onRestFail);
    }

    public static <T> void executeRest(Context context, OnCall<T> onCall, OnPrePostExecute<T> prePostCallback, Action.P0 onRestFail) {
        // The inner callback returns true after storing the body and false after showing the error
        // body. It yields null when the call threw, because UsAsync then returns null.
        UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
            T body;

            @Override
            protected void onPreExecute() {
                prePostCallback.onPreExecute();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                Response<T> response = onCall.onCall();

                if (response.isSuccessful()) {
                    body = response.body();
                    return true;
                }

                // A non-successful response is not thrown; its error body is shown and false leads
                // to the optional onRestFail.
                UsToast.showErrorBody(context, response);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean succ) {
                // Null means the background step threw and UsAsync already reported it, so neither
                // onPostSuccessExecute nor onRestFail runs.
                if (succ != null) {
                    if (succ) {
                        prePostCallback.onPostSuccessExecute(body);
                    } else {
                        if(onRestFail != null)
                            onRestFail.apply();
                    }
                }
            }
        });
    }

    /**
     * Shows progress but cannot be cancelled with the back key.
     */
    public static void execute(Context context, OnExecuteCallback callback) {
        execute(context, true, false, callback);
    }

    public static void executeCancelable(Context context, OnExecuteCallback callback) {
        execute(context, true, true, callback);
    }

    public static void executeNonProgress(Context context, OnExecuteCallback callback) {
        execute(context, false, false, callback);
    }

    /**
     * A fresh task is built on each call because an AsyncTask instance can execute only once.
     */
    private static void execute(Context context, boolean showProgress, boolean isCancelable, OnExecuteCallback callback) {
        LAST_US_ASYNC = new UsAsync(context, callback, showProgress, isCancelable);
        LAST_US_ASYNC.execute();
    }

    public static boolean isRunning() {
        return LAST_US_ASYNC != null && LAST_US_ASYNC.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    protected void onPreExecute() {
        if(dialog != null)
            dialog.show();
        if(mCallback != null)
            mCallback.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            if(mCallback != null) {
                // Whatever the callback returns is passed unchanged to onPostExecute.
                return mCallback.doInBackground();
            } else {
                return null;
            }
        } catch (Exception e) {
            // After cancel(true) interrupts the thread, the resulting exception is not reported.
            if(isCancelled()) //작업 취소시 예외처리 하지 않음.
                return null;

            e.printStackTrace();

            // The callback's onException gets the first chance; returning true skips every branch
            // below. The branches are tested in order and the first match wins, so
            // CustomResponseException is handled before the general IOException/ResponseException
            // branch.
            if(!isCallbackHandleException(e)) {
                if (e instanceof ProductConvertException) {
                    UsToast.show(mContext, e.getMessage());
                } else if (e instanceof UsRetrofit.NeedUpdateException) {
                    // A registered project listener takes over the update prompt; without one, a
                    // plain dialog is shown.
                    if (ProjectManager.onProjectListener() != null)
                        ProjectManager.onProjectListener().onNeedUpdate(mContext, (UsRetrofit.NeedUpdateException) e, null);
                    else
                        UsDlgSimple.build(mContext).setMsg(R.string.msg_update_version_exist).show();
                } else if (e instanceof UsRetrofit.RedirectionException) {
                    UsDlgSimple.build(mContext).setTitle(R.string.common_notify)
                            .setMsg("서버와 통신 중 강제 리다이렉션 행위가 발견되었습니다.\n" +
                                    "공공 와이파이가 연결된 경우 인터넷을 열어 인증을 갱신해주세요.\n" +
                                    "강제 이동 URL: " + ((UsRetrofit.RedirectionException) e).getLocationUrl())
                            .show();
                } else if (e instanceof DefConst.MappingListNotFoundException) {
                    UsDlgSimple.build(mContext).setMsg(R.string.msg_base_init_is_fail).show();
                } else  if(e instanceof JsonSyntaxException) {
                    UsDlgSimple.build(mContext).setMsg(R.string.msg_server_response_is_wrong).show();
                    UsRetrofit.handleException(e);
                } else if(e instanceof NullPointerException) {
                    UsDlgSimple.build(mContext).setMsg("백그라운드 작업에 실패했습니다.\n다시 시도해주세요.").show();
                    UsRetrofit.handleException(e);
                } else if(e instanceof UsRetrofit.CustomResponseException) {
                    UsDlgSimple.build(mContext).setMsg(mContext.getString(R.string.msg_server_isnt_response) + "\n" + ((UsRetrofit.CustomResponseException) e).getCustomErrMsg()).show();
                    UsRetrofit.handleException(e);
                } else if(e instanceof IOException || e instanceof UsRetrofit.ResponseException) {
                    // Separates a server that does not answer from a device with no network; only
                    // the first case goes to handleException.
                    if (DefCommon.isNetworkConnected(mContext)) {
                        UsDlgSimple.build(mContext).setMsg(R.string.msg_server_isnt_response).show();
                        UsRetrofit.handleException(e);
                    } else {
                        UsDlgSimple.build(mContext).setMsg(R.string.msg_network_isnt_connected).show();
                    }
                } else if(e instanceof SQLiteException) {
                    // Pressing the report button sends the exception silently to ACRA if ACRA is
                    // initialised; OK just closes the dialog.
                    UsDlgSimple.build(mContext, (AbstListenDialog.OnListenDialogListener) () -> {
                        if(ACRA.isInitialised()) {
                            ACRA.getErrorReporter().handleSilentException(e);
                        }
                    }).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                            .setPositiveButtonListener(R.string.btn_report)
                            .setNegativeButton(R.string.common_ok).show();
                } else if(e instanceof PrinterConnectionException) {
                    UsDlgSimple.build(mContext).setMsg(R.string.msg_printer_connect_fail, ((PrinterConnectionException) e).getConnectionInfo()).show();
                } else if(e instanceof PrinterException) {
                    // The dialog shows the message of the exception's cause.
                    UsDlgSimple.build(mContext).setMsg(R.string.msg_printing_exception_occurred, e.getCause().getMessage()).show();
                } else {
                    // Any exception not matched above is shown with its details and also reported
                    // silently to ACRA.
                    UsDlgSimple.build(mContext).setException(e).show();
                    if(ACRA.isInitialised()) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                }
            }
        }

        // Every exception path ends here, so onPostExecute receives null.
        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute after cancel, so the progress dialog has already been
        // dismissed by the confirm listener.
        mCallback.onCancelled();
        // Cleared only if no newer task has replaced this one in the meantime.
        if(LAST_US_ASYNC == this)
            LAST_US_ASYNC = null;
    }

    boolean isCallbackHandleException(Exception e) {
        return mCallback != null && mCallback.onException(mContext, e);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Closes the back-key confirmation if the task finished while it was still open.
        if(mCancelDialog != null) {
            mCancelDialog.dismiss();
        }
        if(mCallback != null)
            mCallback.onPostExecute(result);
        // The progress dialog is dismissed only after the callback's onPostExecute has run.
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        if(LAST_US_ASYNC == this)
            LAST_US_ASYNC = null;
    }

    public interface OnCall<Result>{
        /**
         * Lets executeRest accept either a Retrofit Call or any other code that returns a
         * Response.
         */
        Response<Result> onCall() throws IOException;
    }

    public interface OnPrePostExecute<Result>{
        public default void onPreExecute() {}
        /**
         * Only success receives the body; failure goes to the optional onRestFail passed to
         * executeRest.
         */
        public void onPostSuccessExecute(Result result);
    }

    public static abstract class OnExecuteCallback<Result>{
        protected void onPreExecute(){}
        /**
         * Both the declared exceptions and any other exception are caught by
         * UsAsync.doInBackground.
         */
        public abstract Result doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException;
        protected void onPostExecute(Result result){}
        protected void onCancelled(){}
        /**
         * Returning true takes over the exception; the default false leaves it to UsAsync's
         * built-in dialogs.
         */
        public boolean onException(Context context, Exception e){return false;}
    }
}
