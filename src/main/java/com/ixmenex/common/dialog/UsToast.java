/*
 * Static helpers that show a short toast and gate an action or REST call behind an error check.
 * One shared Toast is kept, so a new message cancels the previous one, and show reposts itself to
 * the main thread when called from another thread. showIfError runs errorMsg first: a non-null
 * message is shown and the action is skipped, while null lets the action run and returns its
 * result. The showIfErrorOrExecuteRest overloads use it to start UsAsync.executeRest only when
 * there is no error.
 */
package com.ixmenex.common.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixmenex.common.utils.UsAsync;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class UsToast {

    /**
     * Holds the last shown toast; it is read and replaced only on the main thread.
     */
    static private Toast mToast;

    static public void showErrorBody(Context context, Response response) throws IOException {
        // Throws IOException if reading the error body fails.
        show(context, response.errorBody().string());
    }

    static public void show(Context context, int res, Object... args){
        show(context, context.getString(res, args));
    }

    static public void show(Context context, String msg){
        // On any other thread the call is posted to the context's main looper and repeats there.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        }else{
            new Handler(context.getMainLooper()).post(() -> show(context, msg));
        }
    }

    static public boolean showIfError(Context context, Function.P1<Context, String> errorMsg, Function.P1<Context, Boolean> action){
        return showIfError(context, errorMsg, action, null);
    }


    /**
     * Here beforeExecute runs only on the error path, before the toast is shown.
     */
    static public boolean showIfError(Context context, Function.P1<Context, String> errorMsg, Function.P1<Context, Boolean> action, Action.P0 beforeExecute){
        String error = errorMsg.apply(context);
        if(error != null){
            if(beforeExecute != null)
                beforeExecute.apply();
            show(context, error);
            // false tells the caller that the action did not run.
            return false;
        }else{
            return action.apply(context);
        }
    }

    static public <T> void showIfErrorOrExecuteRest(Context context, Function.P1<Context, String> errorMsg, Call<T> call, UsAsync.OnPrePostExecute<T> post){
        // The lambda reports true once executeRest has been started; these overloads discard the
        // result.
        showIfError(context, errorMsg, (ctx) -> {
            UsAsync.executeRest(ctx, call, post);
            return true;
        });
    }

    static public <T> void showIfErrorOrExecuteRest(Context context, Function.P1<Context, String> errorMsg, UsAsync.OnCall<T> call, UsAsync.OnPrePostExecute<T> post){
        showIfError(context, errorMsg, (ctx) -> {
            UsAsync.executeRest(ctx, call, post);
            return true;
        });
    }

    static public <T> void showIfErrorOrExecuteRest(Context context, Function.P1<Context, String> errorMsg, Call<T> call, UsAsync.OnPrePostExecute<T> post, Action.P0 beforeExecute){
        showIfError(context, errorMsg, (ctx) -> {
            // beforeExecute is passed both to executeRest and to showIfError, so it also runs
            // before the toast when there is an error.
            UsAsync.executeRest(ctx, call, post, beforeExecute);
            return true;
        }, beforeExecute);
    }

    static public <T> void showIfErrorOrExecuteRest(Context context, Function.P1<Context, String> errorMsg, UsAsync.OnCall<T> call, UsAsync.OnPrePostExecute<T> post, Action.P0 beforeExecute){
        showIfError(context, errorMsg, (ctx) -> {
            UsAsync.executeRest(ctx, call, post, beforeExecute);
            return true;
        }, beforeExecute);
    }

}
