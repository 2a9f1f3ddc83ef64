/*
 * A general-purpose message dialog showing plain or formatted text, a custom view, an HTTP error
 * response, an exception's stack trace, or a list of buttons built from string resources. When
 * constructed with an OnListenDialogListener, scan and tag read, write and lock events are
 * forwarded to it and its boolean result is returned; otherwise these methods return false.
 * setItems installs an OnItemClickListener adapter whose buttons call onItemClick and then dismiss
 * the dialog. The adapter receives the dialog in onAfterShowingDialog.
 */
package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.views.UsButton;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Response;

public class UsDlgSimple extends AbstListenDialog<UsDlgSimple> {

    public static UsDlgSimple build(Context c){
        return new UsDlgSimple(c);
    }

    public static UsDlgSimple build(Context c, OnDialogListener callback){
        return new UsDlgSimple(c, callback);
    }

    public static UsDlgSimple build(Context c, OnListenDialogListener callback){
        return new UsDlgSimple(c, callback);
    }

    public UsDlgSimple(Context context){
        // The cast selects the OnDialogListener constructor, so no event listener is stored.
        this(context, (OnDialogListener)null);
    }

    public UsDlgSimple(Context context, OnDialogListener callback) {
        super(context, callback);
    }

    public UsDlgSimple(Context context, OnListenDialogListener callback) {
        super(context, callback);
        // Stored separately because scan and tag events are forwarded only to this listener type.
        mOnListenDialogListener = callback;
    }
    OnListenDialogListener mOnListenDialogListener;

    @Override
    public boolean onScanBarcode(String barcode) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onScanBarcode(barcode) : false;
    }

    @Override
    public boolean onScanRfid(String rfid) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onScanRfid(rfid) : false;
    }

    @Override
    public boolean onTagWrite(boolean success, String msg) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onTagWrite(success, msg) : false;
    }

    @Override
    public boolean onTagWriteAccessPw(boolean success, String msg) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onTagWriteAccessPw(success, msg) : false;
    }

    @Override
    public boolean onTagWriteKillPw(boolean success, String msg) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onTagWriteKillPw(success, msg) : false;
    }

    @Override
    public boolean onTagRead(boolean success, String msg) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onTagRead(success, msg) : false;
    }

    @Override
    public boolean onTagLock(boolean success, String msg) {
        return mOnListenDialogListener != null ? mOnListenDialogListener.onTagLock(success, msg) : false;
    }

    /**
     * msg is a String.format pattern, so a literal percent sign must be written as %% or
     * formatting throws.
     */
    public UsDlgSimple setMsg(String msg, Object... objects){
        dialogBuilder.setMessage(String.format(msg, objects));
        return this;
    }

    public UsDlgSimple setMsg(int msgResId, Object... objects){
        // Formats the resource text with objects; for example, "%d items" with 3 gives "3 items".
        dialogBuilder.setMessage(String.format(mContext.getString(msgResId), objects));
        return this;
    }

    public UsDlgSimple setResponse(Response res){
        // Builds the message as status code, reason and error body on separate lines, e.g.
        // "404\nNot Found\n" followed by the body. If reading the body throws, the first two lines
        // are still shown.
        String msg = res.code() + "\n" + res.message();
        try {
            msg += "\n" + res.errorBody().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Goes to the single-argument setMsg, so a percent sign in the response body is not
        // treated as a format directive.
        return setMsg(msg);
    }

    public UsDlgSimple setMsg(String msg){
        dialogBuilder.setMessage(msg);
        return this;
    }

    public UsDlgSimple setView(View view){
        dialogBuilder.setView(view);
        return this;
    }


    /**
     * Before API 21 the builder has no setView(int), so the layout is inflated here without a
     * parent.
     */
    public UsDlgSimple setView(int resId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialogBuilder.setView(resId);
        }else {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogBuilder.setView(inflater.inflate(resId, null));
        }
        return this;
    }

    OnItemClickListener mOnClickListener;
    public UsDlgSimple setItems(OnItemClickListener listener){
        mOnClickListener = listener;
        // The adapter is initialised with the context so its labels are loaded before the builder
        // receives it. No click listener is passed to setAdapter because each row's button handles
        // its own click.
        mOnClickListener.init(mContext);
        dialogBuilder.setAdapter(mOnClickListener, null);
        dialogBuilder.setCancelable(true);
        removePositiveButton();
        setNegativeButton();
        return this;
    }

    @Override
    void onAfterShowingDialog(AlertDialog dialog) {
        // Hands the shown dialog to the adapter so that its buttons can dismiss it.
        if(mOnClickListener != null){
            mOnClickListener.dialog = dialog;
            dialog.getListView();
        }
    }


    /**
     * Adapter for setItems: each entry maps a string resource id to its resolved text and is shown
     * as one button per row.
     */
    public static abstract class OnItemClickListener extends BaseAdapter{
        /**
         * Keeps the order of res(); a resource id repeated in res() appears only once, at its
         * first position.
         */
        Map<Integer, String> map = new LinkedHashMap<>();
        Context mContext;
        AlertDialog dialog;
        int textSize;
        int padding;

        /**
         * Must run before the adapter is used; setItems calls it.
         */
        protected void init(Context context){
            mContext = context;
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.font_kor_size_def);
            padding = mContext.getResources().getDimensionPixelSize(R.dimen.list_padding);
            for(int res : res()){
                // Each label is resolved once here, using the arguments getTitleResArgs returns
                // for that id.
                map.put(res, mContext.getString(res, getTitleResArgs(res)));
            }
        }

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int index) {
            // Walks the entries in order and returns the entry at that index, e.g. index 2 gives
            // the third resource id's entry. An index out of range gives null.
            int i = 0;
            for(Map.Entry<Integer, String> entry : map.entrySet()){
                if(i == index) return entry;
                i++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) getItem(position);
            // A new row is a LinearLayout wrapping a UsButton with the dialog list margins. On
            // reuse, the holder stored in the tag finds the button again.
            if(view == null){
                holder = new Holder();
                holder.parent= new LinearLayout(mContext);
                holder.btn = new UsButton(mContext);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(
                        mContext.getResources().getDimensionPixelSize(R.dimen.margin_dlg_list_view_left),
                        mContext.getResources().getDimensionPixelSize(R.dimen.margin_dlg_list_view_top),
                        mContext.getResources().getDimensionPixelSize(R.dimen.margin_dlg_list_view_right),
                        mContext.getResources().getDimensionPixelSize(R.dimen.margin_dlg_list_view_bottom));
                holder.btn.setLayoutParams(params);
                holder.parent.addView(holder.btn);
                view = holder.parent;
                view.setTag(holder);
            }else{
                holder = (Holder)view.getTag();
            }
            holder.btn.setText(entry.getValue());
            // The listener is set on every bind, so a reused button reports its current entry. The
            // dialog is dismissed after onItemClick returns.
            holder.btn.setOnClickListener(btn -> {
                onItemClick(entry.getKey(), entry.getValue());
                if(dialog != null){
                    dialog.dismiss();
                }
            });
            return view;
        }
        protected abstract int[] res();
        /**
         * Override to supply format arguments for a title resource; the default supplies none.
         */
        protected Object[] getTitleResArgs(int titleRes){
            return null;
        }
        protected abstract void onItemClick(int titleRes, String title);

        class Holder{
            LinearLayout parent;
            UsButton btn;
        }

    }

    public UsDlgSimple setException(Exception e){
        // The title is msg_error_title formatted with the exception message, and the body is the
        // full stack trace.
        setTitle(String.format(mContext.getString(R.string.msg_error_title), e.getMessage()));
        dialogBuilder.setMessage(getStackTrace(e));
        return this;
    }

    /**
     * Captures printStackTrace output in an in-memory writer and returns it as a string.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
