/*
 * Keeps shop entry inspection work on the device and drives its transfer popup through default
 * methods of an OnlineCheckableLocalWork. A master table holds one row per bill, keyed by company,
 * department, customer, user, machine, bill date and bill code, and a detail table repeats that
 * key for each style, color, size and line. onCreateTable builds the tables and onUpgradeTable
 * rebuilds them through renamed copies. onDeleteLocalOldDatas prunes old bills, details first. The
 * popup methods set up headers and fill rows from server JSON, while the request methods delete
 * bills or cancel them online and then reset their transfer state.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public interface OnlineCheckableLocalWork_Shop_Enter_Inspection extends OnlineCheckableLocalWork {

    @Override
    default int getTableVersion() {
        // onUpgradeTable acts only when the old version is 0 to 3, so a database already at
        // version 4 keeps its tables as they are.
        return 4;
    }

    @Override
    default String getBusinessName() {
        return "SHOP_ENTER_INSPECTION";
    }

    @Override
    default int getWorkNameRes() {
        return R.string.submenu_title_shop_enter_inspection;
    }

    @Override
    default void onCreateTable(SQLiteDatabase db) {
        // YN_TRANS defaults to 'N', so a newly inserted bill counts as not transmitted. DT_TRANS
        // and DS_TRANS may stay null until a transfer result is written.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_ENTER_INSPECTION_MST ( " +
                " CD_COMPANY  		TEXT NOT NULL, " +
                " CD_DEPART  		TEXT NOT NULL, " +
                " CD_CUSTOMER  	TEXT NOT NULL, " +
                " CD_USER   	    TEXT NOT NULL, " +
                " DS_MACHINE   	TEXT NOT NULL, " +

                " DT_BILL  		TEXT NOT NULL, " +
                " CD_BILL  		TEXT NOT NULL, " +
                " DT_WORK  		TEXT NOT NULL, " +
                " DT_TRANS  		TEXT, " +
                " YN_TRANS  		TEXT NOT NULL DEFAULT 'N', " +
                " DS_TRANS        TEXT, " +

                " CONSTRAINT SHOP_ENTER_INSPECTION_MST " +
                " PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                ")");

        // Details are tied to the master only by value on the seven shared key columns, with no
        // foreign key. NO_LINE is in the key, so the same style, color and size can appear on
        // several lines of one bill.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_ENTER_INSPECTION_DET ( " +
                "  CD_COMPANY  	    TEXT NOT NULL, " +
                "  CD_DEPART  		TEXT NOT NULL, " +
                "  CD_CUSTOMER  	TEXT NOT NULL, " +
                "  CD_USER   	        TEXT NOT NULL, " +
                "  DS_MACHINE   	    TEXT NOT NULL, " +
                "  DT_BILL  		TEXT NOT NULL, " +
                "  CD_BILL  		TEXT NOT NULL, " +

                "  CD_STYLE 		    TEXT NOT NULL, " +
                "  CD_COLOR 	 	    TEXT NOT NULL, " +
                "  CD_SIZE 		    TEXT NOT NULL, " +

                "  CD_UID	 		    TEXT, " +
                "  QT_TARGET		    TEXT NOT NULL DEFAULT 0, " +
                "  QTY 		            TEXT NOT NULL DEFAULT 0, " +
                "  NO_LINE 		    TEXT NOT NULL, " +
                "  DM_READ 		    NUMBER NOT NULL DEFAULT 0, " +

                "  CONSTRAINT SHOP_ENTER_INSPECTION_DET " +
                "  PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL , CD_STYLE, CD_COLOR, CD_SIZE, NO_LINE)" +
                ")	");
    }

    @Override
    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion 0~3 일 경우에만 실행
        if (oldVersion == 0 || oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            // Renaming first frees the table names, because onCreateTable uses IF NOT EXISTS and
            // would otherwise leave the old schema in place.
            db.execSQL("ALTER TABLE SHOP_ENTER_INSPECTION_MST RENAME TO EX_SHOP_ENTER_INSPECTION_MST");
            db.execSQL("ALTER TABLE SHOP_ENTER_INSPECTION_DET RENAME TO EX_SHOP_ENTER_INSPECTION_DET");
            onCreateTable(db);		//테이블 재생성
            // Both column lists are named explicitly, so the copy does not depend on the column
            // order of either schema.
            db.execSQL("INSERT INTO SHOP_ENTER_INSPECTION_MST " +
                    " ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS )" +
                    " SELECT " +
                    " CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS " +
                    " FROM EX_SHOP_ENTER_INSPECTION_MST ");
            // Each old table is dropped only after its rows have been copied into the rebuilt
            // table.
            db.execSQL("DROP TABLE EX_SHOP_ENTER_INSPECTION_MST ");

            db.execSQL("INSERT INTO SHOP_ENTER_INSPECTION_DET " +
                    " ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QT_TARGET, QTY, NO_LINE, DM_READ )" +
                    " SELECT " +
                    " CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID, QT_TARGET, QTY, NO_LINE, DM_READ " +
                    " FROM EX_SHOP_ENTER_INSPECTION_DET ");
            db.execSQL("DROP TABLE EX_SHOP_ENTER_INSPECTION_DET ");
        }
    }

    @Override
    default void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String dtMin, Boolean isCompleted) {
        // A null isCompleted becomes '%', so the LIKE below matches every YN_TRANS value. true
        // becomes 'Y' and false becomes 'N'. For example, false together with a dtMin deletes only
        // untransmitted bills whose DT_WORK is at or before dtMin.
        String ynTrans = null == isCompleted ? "%" : isCompleted ? "Y" : "N";

        // Details are deleted before the master rows because the subquery reads
        // SHOP_ENTER_INSPECTION_MST to find which bills are old enough.
        String sql = "DELETE FROM SHOP_ENTER_INSPECTION_DET " +
                "       WHERE EXISTS " +
                " (SELECT 1 " +
                "                                   FROM SHOP_ENTER_INSPECTION_MST M " +
                "                                  WHERE M.YN_TRANS LIKE ? " +
                "                                    AND M.DT_WORK <= ? " +
                "                                    AND M.CD_COMPANY = SHOP_ENTER_INSPECTION_DET.CD_COMPANY " +
                "                                    AND M.CD_DEPART = SHOP_ENTER_INSPECTION_DET.CD_DEPART " +
                "                                    AND M.CD_CUSTOMER = SHOP_ENTER_INSPECTION_DET.CD_CUSTOMER " +
                "                                    AND M.CD_USER = SHOP_ENTER_INSPECTION_DET.CD_USER " +
                "                                    AND M.DS_MACHINE = SHOP_ENTER_INSPECTION_DET.DS_MACHINE " +
                "                                    AND M.DT_BILL = SHOP_ENTER_INSPECTION_DET.DT_BILL " +
                "                                    AND M.CD_BILL = SHOP_ENTER_INSPECTION_DET.CD_BILL " +
                "                                  ) ";
        // DT_WORK and dtMin are compared as text with <=, so both must use the same sortable
        // format for the cutoff to hold.
        db.execSQL(sql, new Object[]{ynTrans, dtMin});

        sql = "DELETE FROM SHOP_ENTER_INSPECTION_MST " +
                "       WHERE YN_TRANS LIKE ? " +
                "           AND DT_WORK <= ? ";

        db.execSQL(sql, new Object[]{ynTrans, dtMin});

        // The VALUES list is positional, so this insert depends on LOG having exactly three
        // columns in this order: the cutoff, the affected table names and the time.
        sql = "INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'SHOP_ENTER_INSPECTION_MST | SHOP_ENTER_INSPECTION_DET', CURRENT_TIMESTAMP)";
        db.execSQL(sql, new Object[]{dtMin});
    }

    @Override
    default JsonObject getTransStatus(String fromDate, String toDate) {
        // Runs the status query synchronously and hands back its JSON result unchanged.
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getTransStatus(fromDate, toDate).execute();
    }

    default int getBoxnumTitleRes() {
        // The same title is used for the CD_BILL column header in onPopupAdapterInitialize.
        return DefSetting.CD_COMPANY.equals("WIVIS") ?
                R.string.common_no_box
                : R.string.form_def_shop_enter_inspection_cd_bill;
    }

    default void onPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        // For this company the index column is added before all the other headers, so it is the
        // first column.
        if (StringUtils.equals(DefSetting.CD_COMPANY, "K2KOREA"))
            adapter.addHeader(DefHeader.Index);

        // The order of the headers sets the column order. onPopupDisplay fills the QT_TARGET, QT,
        // DT_WORK and DS_PROD_INFO cells from the element.
        adapter
                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                .addHeader(DefHeader.CD_BILL, getBoxnumTitleRes(), 180)
                .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                .addHeader(DefHeader.QT, R.string.common_qt_insp)
                .addHeader(DefHeader.DT_WORK)
                .addHeader(DefHeader.DS_PROD_INFO)
        ;
    }

    default void onPopupDisplay(Context context, Row row, JsonElement elem) {
        row.cell(DefHeader.QT_TARGET).setText(elem, "QT_TARGET");
        row.cell(DefHeader.QT).setText(elem, "QTY");
        row.cell(DefHeader.DT_WORK).setText(elem, "DT_WORK");

        // A nonzero QT_STYLE selects the formatted message. For example, DS_STYLE "A" with
        // QT_STYLE 2 passes "A" and 2 to msg_single_and_others. A QT_STYLE of zero shows DS_STYLE
        // alone.
        int QT_STYLE = DefRest.getInt(elem, "QT_STYLE");
        String DS_STYLE = DefRest.getString(elem, "DS_STYLE");

        row.cell(DefHeader.DS_PROD_INFO).setText(
                QT_STYLE != 0 ?
                        context.getString(R.string.msg_single_and_others, DS_STYLE, QT_STYLE)
                        : DS_STYLE);
    }

    @Override
    default void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        // The check and transfer-state columns come first, then the shared popup columns, then the
        // transfer date and message, with a footer row.
        adapter
                .addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
        ;

        onPopupAdapterInitialize(context, adapter);

        adapter.addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    //region 로컬 데이터 삭제
    @Override
    default boolean onTransRequestDeleteLocal(Context context, UsList<Row> checkRows) throws IOException {
        // Issues one synchronous delete per checked row, keyed by its bill code text only. The
        // method returns true whenever the loop completes.
        for (Row row : checkRows)
            DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        return true;
    }

    //endregion

    //region 온라인 삭제
    @Override
    default boolean onTransRequestCancelOnline(Context context, UsList<Row> checkRows) throws IOException {
        //region 삭제 전송
        Call<List<Bill<Info_Apply>>> call = DefRest.DEF_USUNG_SHOP.enter_postDeleteBillList(
                checkRows.select(row -> new Bill<>(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText())));

        // Retrofit's execute blocks the calling thread and throws IOException on a network
        // failure. The request carries the DT_BILL and CD_BILL text of every checked row.
        Response<List<Bill<Info_Apply>>> response = call.execute();
        //endregion

        if (response.isSuccessful()) {
            boolean isSuccess = true;
            // Each bill the server applied is reset locally to untransmitted, with the server's
            // message stored. Any bill that was not applied clears isSuccess, but the loop still
            // goes on, so the bills that did succeed are reset as well.
            for (Bill<Info_Apply> b : response.body()) {
                if (b.INFO.YN_APPLY)  //삭제 성공
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, "", b.INFO.DS_MSG, b.CD_BILL)
                            .execute(); //삭제된 자료 미전송자료로 돌리기
                else
                    isSuccess = false;
            }

            // The dialog lists every returned bill, not just the failures, using the success or
            // error background to tell them apart.
            if (!isSuccess) {
                //삭제 결과창 Dialog 띄우기
                UsDlgListView.build(context, (dlg, listView) -> {
                    //Header
                    listView.setAdapter(adapter -> {
                        // This dialog always uses the fixed bill code title, unlike
                        // getBoxnumTitleRes in the popup.
                        adapter
                                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START));
                    });

                    //Body
                    for (Bill<Info_Apply> bill : response.body()) {
                        Row row = listView.newRow();
                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                        row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);

                        if (bill.INFO.YN_APPLY) row.setSuccessBackgroundColor();
                        else row.setErrorBackgroundColor();
                    }

                }).setTitle(R.string.dlg_title_delete_result)
                        .removeNegativeButton()
                        .show();
                // False is returned only after the dialog is shown. An unsuccessful HTTP response
                // skips this block and returns false.
                return false;
            }
        }

        // Reached when the HTTP call failed, returning false, or when every returned bill was
        // applied, returning true.
        return response.isSuccessful();
    }
    //endregion
}
