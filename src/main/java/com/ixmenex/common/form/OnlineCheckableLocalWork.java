/*
 * Adds online cancellation to offline work by combining the online-check marker with LocalWork. In
 * cancel mode, the default methods hide the send button and label the delete button and its
 * message as a transfer cancel. The default delete splits the selected rows by their transfer
 * flag: untransmitted rows are deleted locally and transmitted rows are cancelled online.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.Row;

import java.io.IOException;

/***
 * 온라인 전송 취소가 가능한 오프라인 작업 Interface
 */
public interface OnlineCheckableLocalWork extends OnlineCheckable, LocalWork {

    /***
     * 전송 취소 유형이면 전송 버튼을 숨기고 삭제 버튼을 전송 취소로 표시
     */
    @Override
    default void onTransTypeChanged(Context context, Boolean isTransCancelType, UsButton btnTrans, UsButton btnDelete) {
        // A null flag counts as the normal (non-cancel) type.
        if (isTransCancelType != null && isTransCancelType) {
            btnTrans.setVisibility(View.GONE);
            btnDelete.setText(R.string.btn_trans_cancel);
        } else {
            btnTrans.setVisibility(View.VISIBLE);
            btnDelete.setText(R.string.btn_delete);
        }
    }

    @Override
    default int getDeleteSuccessTextRes(Boolean isTransCancelType) {
        return isTransCancelType != null && isTransCancelType.booleanValue() ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    /***
     * 전송된 행은 온라인 전송 취소, 나머지는 로컬 삭제 처리
     */
    @Override
    default boolean onTransDeleteButtonClicked(Context context, RowList selectedList) throws IOException {
        UsList<Row> localList = new UsList<>();
        UsList<Row> transList = new UsList<>();
        for (Row row : selectedList) {
            // Rows whose YN_TRANS cell reads true have already been sent, so they need an online
            // cancel instead of a local delete.
            if (row.cell(DefHeader.YN_TRANS).getAsBool()) {
                transList.add(row);
                continue;
            }
            localList.add(row);
        }
        // The local delete's result is ignored; the return value depends only on the online
        // cancel. For example, with 3 selected rows of which 1 was sent, 2 are deleted locally and
        // the cancel result for 1 row is returned. With no sent rows, the method returns true
        // without an online call.
        onTransRequestDeleteLocal(context, localList);
        return transList.size() == 0 || onTransRequestCancelOnline(context, transList);
    }

    /***
     * 온라인 전송 취소 요청
     */
    boolean onTransRequestCancelOnline(Context context, UsList<Row> transRows) throws IOException;

    /***
     * 로컬 데이터 삭제 요청
     */
    boolean onTransRequestDeleteLocal(Context context, UsList<Row> localRows) throws IOException;
}
