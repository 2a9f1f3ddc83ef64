package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;

import java.io.IOException;

/***
 * 오프라인 작업 설정을 위한 Interface
 */

@Deprecated
public interface LocalWork {

    /***
     * 테이블 버전 반환
     * @return 테이블 버전
     */
    default int getTableVersion() {
        // Defaults to 0. Implementations that change their table layout return a higher value.
        return 0;
    }

    /***
     * 테이블 생성 시 호출
     */
    void onCreateTable(SQLiteDatabase db);

    /***
     * 테이블 업그레이드 시 호출
     */
     default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion){};

    /***
     * 테이블 다운그레이드 시 호출
     */
     default void onDowngradeTable(SQLiteDatabase db, int oldVersion, int newVersion){};

    /***
     * 해당 업무 이름 반환(key)
     */
    String getBusinessName();

    /***
     * 해당 업무 이름 반환(업무 화면 표시용)
     */
    int getWorkNameRes();

    /***
     * 삭제 성공 시 표시할 메시지 반환
     */
    default int getDeleteSuccessTextRes(Boolean isTransCancelType){
        // By default the same message is shown whatever isTransCancelType is.
        // OnlineCheckableLocalWork overrides this for cancel mode.
        return R.string.msg_deleted;
    };

    /***
     * 예외 발생 시 처리 로직
     */
    default void onExceptionAction(Context context, Object postData){};

    /***
     * 오프라인 이전 데이터 삭제 추가 로직
     */
    default void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String dtMin, Boolean ynTrans){};

    /***
     * 전송 팝업 목록 재조회 시 호출
     */
    boolean onTransPopupRequestReDraw(Context root, UsListView listView, String fromDate, String toDate, Boolean isTransCancelType) throws IOException;

    /***
     * 전송 팝업 목록 어댑터 초기화
     */
    default void onTransPopupListAdapterInitialize(Context root, UsListAdapter listAdapter){};

    /***
     * 전송 버튼 클릭 시 호출
     */
    boolean onTransSendButtonClicked(Context root, RowList selectedList) throws IOException;

    /***
     * 삭제 버튼 클릭 시 호출
     */
    boolean onTransDeleteButtonClicked(Context root, RowList selectedList) throws IOException;

    /**
     * No-op by default. Override it to add views to the transmission popup layout.
     */
    default void onTransPopupMstInitialize(ConstraintLayout dlgLayout){};

    /***
     * 전송 유형 변경 시 호출
     */
    default void onTransTypeChanged(Context context, Boolean isTransCancelType, UsButton btnTrans, UsButton btnDelete){};

    /***
     * 전표의 전송 상태값 반환
     */
    JsonObject getTransStatus(String fromDate, String toDate);
}
