/*
 * Collects an overall result text and a list of per-item errors, then writes them into one message
 * when the dialog is created, with a single OK button. If no result text was set, one of two fixed
 * literals is used instead, depending on whether any errors were added.
 */
package com.ixmenex.common.dialog;

import android.content.Context;

import com.ixmenex.R;

import java.util.ArrayList;
import java.util.List;

public class UsDlgTransResult extends AbstDialog<UsDlgTransResult> {
    String resultMsg;
    List<Error> errorList = new ArrayList<>();

    public UsDlgTransResult(Context context) {
        // Created with a null listener.
        super(context, null);
        dialogBuilder.setTitle(R.string.dlg_title_trans_result);
    }

    static public UsDlgTransResult build(Context context){
        return new UsDlgTransResult(context);
    }

    public UsDlgTransResult setResultMsg(String msg){
        resultMsg = msg;
        return this;
    }

    public UsDlgTransResult setResultMsg(int msgRes){
        resultMsg = mContext.getString(msgRes);
        return this;
    }

    public UsDlgTransResult addError(String title, String errorMsg){
        return addError(null, title, errorMsg);
    }

    public UsDlgTransResult addError(String group, String title, String errorMsg){
        errorList.add(new Error(group, title, errorMsg));
        return this;
    }

    @Override
    void onBeforeCreateDialog() {
        // Uses resultMsg when it is set; otherwise one fixed literal when errorList is empty and
        // another when it is not. Each error then appends a "title : msg" line.
        String msg = String.format(mContext.getString(R.string.msg_trans_result_detail),
                resultMsg != null ? resultMsg : errorList.isEmpty() ? "성공" : "부분 성공");
        for(Error e : errorList){
            msg += (e.title + " : " + e.msg + "\n");
        }
        // OK is set as the negative button with no listener, so pressing it just closes the
        // dialog.
        dialogBuilder.setMessage(msg)
                .setNegativeButton(R.string.common_ok, null);
    }

    /**
     * One error entry; the two-argument addError stores a null group.
     */
    class Error{
        String group;
        String title;
        String msg;
        public Error(String group, String title, String errorMsg){
            this.group = group;
            this.title = title;
            this.msg = errorMsg;
        }
    }
}
