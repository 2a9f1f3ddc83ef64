/*
 * Adapts UsAsync.OnExecuteCallback so that its final onPostExecute forwards the background result
 * to onPostReturnableExecute, whose boolean result that forwarding call drops. Two nested
 * callbacks fetch a JsonArray on the background thread. One runs a work-type query keyed by the
 * LocalWork's business name, and the other runs a query supplied by the caller. On the main
 * thread, an empty or null array shows a toast asking for a data download, and any other array is
 * handed to the caller's action.
 */
package com.ixmenex.common.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

public abstract class OnExecuteReturnableCallback<Result> extends UsAsync.OnExecuteCallback<Result> {

    /**
     * Final, so subclasses cannot skip onPostReturnableExecute; the boolean it returns is
     * discarded here.
     */
    @Override
    protected final void onPostExecute(Result result) {
        onPostReturnableExecute(result);
    }

    /**
     * The default accepts nothing and reports false; the subclasses below return true only when
     * the result was passed on.
     */
    public boolean onPostReturnableExecute(Result result){
        return false;
    }

    public static class GetWorkTypeList extends OnExecuteReturnableCallback<JsonArray> {
        Context context;
        LocalWork localWork;
        Action.P1<JsonArray> onPostExecute;

        public GetWorkTypeList(Context context, LocalWork localWork, Action.P1<JsonArray> onPostExecute) {
            this.context = context;
            this.localWork = localWork;
            this.onPostExecute = onPostExecute;
        }

        @Override
        public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
            // The query is built and executed synchronously on the worker thread, so its
            // IOException or mapping error goes to UsAsync's exception handling.
            return DefStaticQueryService.CMN.getWorkTypeList(localWork.getBusinessName()).execute();
        }

        @Override
        public boolean onPostReturnableExecute(JsonArray result) {
            // UsAsync also passes null after it has handled an exception, so this toast can appear
            // alongside that error dialog.
            if(result == null || result.size() == 0) {
                UsToast.show(context, R.string.msg_plz_download_becuase_work_data_is_empty);
                return false;
            }

           onPostExecute.apply(result);
            return true;
        }
    }

    public static class GetCustomList extends OnExecuteReturnableCallback<JsonArray> {
        Context context;
        Function.P0<SelectExecuter.RetArray> onDoinBackground;
        Action.P1<JsonArray> onPostExecute;

        public GetCustomList(Context context, Function.P0<SelectExecuter.RetArray> onDoinBackground, Action.P1<JsonArray> onPostExecute) {
            this.context = context;
            this.onDoinBackground = onDoinBackground;
            this.onPostExecute = onPostExecute;
        }

        @Override
        public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
            // The supplier is called on the worker thread, so building the query and running it
            // both happen off the main thread.
            return this.onDoinBackground.apply().execute();
        }

        @Override
        public boolean onPostReturnableExecute(JsonArray result) {
            // Same acceptance rule as GetWorkTypeList: null or empty shows the download toast and
            // returns false.
            if(result == null || result.size() == 0) {
                UsToast.show(context, R.string.msg_plz_download_becuase_work_data_is_empty);
                return false;
            }

            onPostExecute.apply(result);
            return true;
        }
    }
}
