/*
 * Keeps a local SQLite master/detail record of shop-entry inspection bills and syncs it with a
 * REST service. onCreateTable and onUpgradeTable build and migrate the two tables, and
 * getTableVersion returns 3 while the upgrade switch handles old versions 0 to 2. The list methods
 * fill UsListAdapter rows either from the local unsent list or from the server's bill list.
 * onTransSendButtonClicked collects each selected bill's detail rows, merges them, posts them,
 * then writes each bill's outcome back through updateTrans. Sending and online cancellation show a
 * result dialog and return false when any bill fails.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@Deprecated
public interface OnlineCheckableLocalWork_Shop_Enter_Inspection_Multi extends OnlineCheckableLocalWork {

    @Override
    default void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only old versions 0, 1 and 2 migrate; any other value does nothing. The detail table is
        // not touched here.
        switch (oldVersion) {
            // 구버전 테이블을 백업 후 재생성하여 기존 데이터 이관
            case 0:
            case 1:
            case 2:
                db.execSQL("ALTER TABLE SHOP_ENTER_INSPECTION_MST RENAME TO EX_SHOP_ENTER_INSPECTION_MST");
                // Runs after the rename so the CREATE TABLE IF NOT EXISTS actually builds a fresh
                // master table; it also creates the detail table if that is absent.
                onCreateTable(db);
                // All eleven master columns are copied by name, so the old table must have every
                // one of them or this INSERT fails before the backup is dropped.
                db.execSQL("INSERT INTO SHOP_ENTER_INSPECTION_MST " +
                        " ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS ) " +
                        " SELECT " +
                        " CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS " +
                        " FROM EX_SHOP_ENTER_INSPECTION_MST ");
                db.execSQL("DROP TABLE EX_SHOP_ENTER_INSPECTION_MST ");
                break;
        }
    }

    @Override
    default void onCreateTable(SQLiteDatabase db) {
        // One master row per bill, keyed by company, depart, customer, user, machine, bill date
        // and bill code; YN_TRANS starts as 'N' when not given.
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_ENTER_INSPECTION_MST ( " +
                " CD_COMPANY \t\tTEXT NOT NULL, " +
                " CD_DEPART \t\tTEXT NOT NULL, " +
                " CD_CUSTOMER \tTEXT NOT NULL, " +
                " CD_USER   \t    TEXT NOT NULL, " +
                " DS_MACHINE   \tTEXT NOT NULL, " +
                " DT_BILL \t\tTEXT NOT NULL, " +
                " CD_BILL \t\tTEXT NOT NULL, " +
                " DT_WORK \t\tTEXT NOT NULL, " +
                " DT_TRANS \t\tTEXT, " +
                " YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N', " +
                " DS_TRANS        TEXT, " +
                "  " +
                " CONSTRAINT SHOP_ENTER_INSPECTION_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                "\t)");

        // Detail rows add style, color, size and CD_UID to the master key. Quantities are TEXT
        // columns with default 0 and are read back as ints through DefRest.getInt.
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_ENTER_INSPECTION_DET ( " +
                " CD_COMPANY  \tTEXT NOT NULL, " +
                " CD_DEPART  \t\tTEXT NOT NULL, " +
                " CD_CUSTOMER  \tTEXT NOT NULL, " +
                " CD_USER   \t    TEXT NOT NULL, " +
                " DS_MACHINE   \tTEXT NOT NULL, " +
                " DT_BILL  \t\tTEXT NOT NULL, " +
                " CD_BILL  \t\tTEXT NOT NULL, " +
                " CD_STYLE \t\tTEXT NOT NULL, " +
                " CD_COLOR \t\tTEXT NOT NULL, " +
                " CD_SIZE \t\tTEXT NOT NULL, " +
                " CD_UID\t \t\tTEXT, " +
                " QT_TARGET\t    TEXT NOT NULL DEFAULT 0, " +
                " QTY \t\t    TEXT NOT NULL DEFAULT 0, " +
                " NO_LINE \t\tTEXT, " +
                " DM_READ \t\tNUMBER NOT NULL DEFAULT 0, " +
                "  " +
                " CONSTRAINT SHOP_ENTER_INSPECTION_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL , CD_STYLE, CD_COLOR, CD_SIZE, CD_UID)" +
                "\t)\t");
    }

    @Override
    default JsonObject getTransStatus(String fromDate, String toDate) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getTransStatus(fromDate, toDate).execute();
    }

    @Override
    default int getWorkNameRes() {
        return R.string.submenu_title_shop_enter_inspection;
    }

    @Override
    default String getBusinessName() {
        return "SHOP_ENTER_INSPECTION";
    }

    /**
     * Shared header set, also reused by onTransPopupListAdapterInitialize. onPopupDisplay fills
     * the quantity, work-date and product cells, while callers fill DT_BILL and CD_BILL
     * themselves.
     */
    default void onPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill, 180)
                .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                .addHeader(DefHeader.QT, R.string.common_qt_insp)
                .addHeader(DefHeader.DT_WORK)
                .addHeader(DefHeader.DS_PROD_INFO);
    }

    default void onPopupDisplay(Context context, Row row, JsonElement item) {
        row.cell(DefHeader.QT_TARGET).setText(item, "QT_TARGET");
        row.cell(DefHeader.QT).setText(item, "QTY");
        row.cell(DefHeader.DT_WORK).setText(item, "DT_WORK");

        // QT_STYLE and DS_STYLE come from the local query row and decide how the product cell
        // reads.
        int qtStyle = DefRest.getInt(item, "QT_STYLE");
        String dsStyle = DefRest.getString(item, "DS_STYLE");

        // With a nonzero count the cell uses msg_single_and_others formatted with the style text
        // and the count, e.g. DS_STYLE "A" and QT_STYLE 2 pass "A" and 2; with 0 it shows the
        // style text alone.
        row.cell(DefHeader.DS_PROD_INFO)
                .setText(qtStyle != 0
                        ? context.getString(R.string.msg_single_and_others, dsStyle, qtStyle)
                        : dsStyle);
    }

    /**
     * Column order is check box and YN_TRANS first, then the shared headers, then DT_TRANS and
     * DS_TRANS, plus a footer.
     */
    @Override
    default void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS);
        onPopupAdapterInitialize(context, adapter);
        adapter.addHeader(DefHeader.DT_TRANS)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    /**
     * Deletes by bill code only, one query per row. It always returns true when no IOException is
     * thrown; an IOException stops the loop and leaves later rows in place.
     */
    @Override
    default boolean onTransRequestDeleteLocal(Context context, UsList<Row> list) throws IOException {
        for(Row row : list) {
            DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        }
        return true;
    }

    @Override
    default boolean onTransRequestCancelOnline(Context context, UsList<Row> list) throws IOException {
        // Sends the DT_BILL/CD_BILL pairs of all rows in a single request.
        Response<List<Bill<Info_Apply>>> response = DefRest.DEF_USUNG_SHOP
                .enter_postDeleteBillList(list.select(row -> new Bill<>(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()))).execute();
        if(response.isSuccessful()) {
            boolean isFailed = false;
            // Each bill the server applied is written back locally as not sent, with an empty
            // DT_TRANS and the server's message. Rejected bills keep their local state and only
            // set the failure flag.
            for(Bill<Info_Apply> bill : response.body()) {
                if(bill.INFO.YN_APPLY)
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
                else
                    isFailed = true;
            }
            // The dialog lists every returned bill, colored green or red by YN_APPLY, and false is
            // returned because at least one cancellation failed.
            if(isFailed) {
                UsDlgListView.build(context, (dlg, resultList) -> {
                    resultList.setAdapter(adapter -> {
                        adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START));
                    });
                    for(Bill<Info_Apply> bill : response.body()) {
                        Row row = resultList.newRow();
                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                        row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                        if(bill.INFO.YN_APPLY)
                            row.setSuccessBackgroundColor();
                        else
                            row.setErrorBackgroundColor();
                    }
                })
                        .setTitle(R.string.dlg_title_delete_result)
                        .removeNegativeButton()
                        .show();
                return false;
            }
        } else {
            // A non-2xx response shows the raw error body text and changes nothing locally.
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }
        return true;
    }

    @Override
    default boolean onTransPopupRequestReDraw(Context context, UsListView list, String fromDate, String toDate, Boolean online) throws IOException {
        // A null flag is treated like false, so only an explicit true loads the server list.
        if(online != null && online) {
            // Every server bill is shown as sent ("Y") with DS_TRANS cleared. The product cell
            // gets DS_STYLE alone, without the count formatting that onPopupDisplay applies to
            // local rows.
            Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.enter_getBillList(fromDate, toDate).execute();
            if(response.isSuccessful()) {
                for(Bill<Info_DsStyleQty> info : response.body()) {
                    Row row = list.newRow();
                    row.cell(DefHeader.YN_TRANS).setText("Y");
                    row.cell(DefHeader.DT_BILL).setText(info.DT_BILL);
                    row.cell(DefHeader.DT_WORK).setText(info.DT_WORK);
                    row.cell(DefHeader.CD_BILL).setText(info.CD_BILL);
                    row.cell(DefHeader.QT_TARGET).setIntText(info.INFO.QT_TARGET);
                    row.cell(DefHeader.QT).setIntText(info.INFO.QTY);
                    row.cell(DefHeader.DS_PROD_INFO).setText(info.INFO.DS_STYLE);
                    row.cell(DefHeader.DT_TRANS).setText(info.DT_TRANS);
                    row.cell(DefHeader.DS_TRANS).setText("");
                }
            } else {
                // A failed fetch returns false without a message; no rows have been added at that
                // point.
                return false;
            }
        } else {
            // 미전송 목록 보기
            for(JsonElement element : DefStaticQueryService.SHOP_ENTER_INSPECTION.getNotTransList(fromDate, toDate).execute()) {
                // Local rows take YN_TRANS, bill, transfer date and message straight from the
                // query result, and onPopupDisplay fills the rest.
                Row row = list.newRow();
                row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                onPopupDisplay(context, row, element);
                row.cell(DefHeader.DT_TRANS).setText(element, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
            }
        }
        return true;
    }

    @Override
    default boolean onTransSendButtonClicked(Context context, RowList list) throws IOException {

        // Payload nesting per bill: a list of Sscs groups (SEQ, style, color, size), each holding
        // summed quantities and a list of Uid entries.
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> billList = new ArrayList<>();
        for(Row row : list) {
            String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            // The bill starts with an empty group list that the detail loop below fills.
            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> bill = new Bill<>(new UsList<>());
            bill.DT_BILL = DT_BILL;
            bill.CD_BILL = CD_BILL;
            // row의 작업일자도 서버로 전송
            bill.DT_WORK = row.cell(DefHeader.DT_WORK).getText();

            // Reads the stored detail rows of this bill code from the local tables.
            for(JsonElement e : DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(CD_BILL, true).execute()) {
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs = new Sscs<>(e);
                // Final copy for the lookup lambda, because sscs is reassigned below when a
                // matching group already exists.
                final Sscs<Info_ListQty<Uid<Info_QtyTarget>>> sscs_ = sscs;
                // 같은 차수/스타일/컬러/사이즈는 하나로 합산
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> child = bill.INFO.get(v -> StringUtils.equals(v.SEQ, sscs_.SEQ)
                        && StringUtils.equals(v.CD_STYLE, sscs_.CD_STYLE)
                        && StringUtils.equals(v.CD_COLOR, sscs_.CD_COLOR)
                        && StringUtils.equals(v.CD_SIZE, sscs_.CD_SIZE));
                // The first detail row for a key becomes the group with fresh totals; later rows
                // reuse that group and their own Sscs object is dropped. Example: two rows for the
                // same SEQ/style/color/size with QTY 3 and 2 end as one group with QTY 5.
                if(child == null) {
                    sscs.INFO = new Info_ListQty<>();
                    bill.INFO.add(sscs);
                } else {
                    sscs = child;
                }

                // Missing or empty quantities are read through DefRest.getInt before being added
                // to the group totals.
                int QT_TARGET = DefRest.getInt(e, "QT_TARGET");
                int QTY = DefRest.getInt(e, "QTY");
                sscs.INFO.QT_TARGET += QT_TARGET;
                sscs.INFO.QTY += QTY;

                // Only rows with a nonempty CD_UID add a Uid entry; rows without one count toward
                // the totals only.
                if(!DefRest.getString(e, "CD_UID").isEmpty()) {
                    sscs.INFO.LIST.add(new Uid<>(e, new Info_QtyTarget(e)));
                }
            }
            billList.add(bill);
        }
        // All selected bills go to the server in one request, after every detail has been read.
        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.enter_postTrans(billList).execute();
        if(response.isSuccessful()) {
            boolean isFailed = false;
            // Applied bills are stored as sent with the server's DT_TRANS and remark. Rejected
            // ones are stored as not sent with an empty date, so their remark still reaches the
            // local record.
            for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> info : response.body()) {
                if(info.INFO.YN_APPLY)
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(true, info.DT_TRANS, info.INFO.DS_REMARK, info.CD_BILL).execute();
                else {
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, "", info.INFO.DS_REMARK, info.CD_BILL).execute();
                    isFailed = true;
                }
            }

            if(isFailed) {
                UsDlgListView.build(context, (dlg, resultList) -> {

                    // A second list sits under the result list; height 0 with weight 1 lets it
                    // take the remaining space of the dialog.
                    UsListView subList = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                    subList.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
                    subList.setAdapter(adapter -> {
                        adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                .addHeader(DefHeader.CD_PROD);
                    });

                    resultList.setAdapter(adapter -> {
                        adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
                                .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                .setOnRowSelctedChangeListener((before, now) -> {
                                    subList.clear();
                                    // The tag is the response bill attached to the row below.
                                    // Selecting a bill replaces the lower list with that bill's
                                    // products and their remarks.
                                    Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) now.getTag();

                                    for(Ds_Product product : bill.INFO.PRODUCTS) {
                                        Row row = subList.newRow();
                                        row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) product.INFO).DS_REMARK);
                                        row.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                                    }
                                    subList.notifyDataSetChanged();
                                }).isSelectRow(true);
                    });
                    for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> info : response.body()) {
                        Row row = resultList.newRow();
                        row.cell(DefHeader.DT_BILL).setText(info.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(info.CD_BILL);
                        row.cell(DefHeader.DS_TRANS).setText(info.INFO.DS_REMARK);
                        // Needed by the selection listener above to find the products of the
                        // clicked bill.
                        row.setTag(info);
                        if(info.INFO.YN_APPLY)
                            row.setSuccessBackgroundColor();
                        else
                            row.setErrorBackgroundColor();
                    }
                    // Rows were added directly, so the adapter is refreshed once after the loop.
                    resultList.notifyDataSetChanged();
                })
                        .setTitle(R.string.dlg_title_trans_result)
                        .removeNegativeButton()
                        .show();
                // False marks a send in which at least one bill was rejected; the applied bills
                // are already updated locally.
                return false;
            }
        } else {
            UsDlgSimple.build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            // A non-2xx send leaves every local record unchanged.
            return false;
        }
        return true;
    }

    @Override
    default int getTableVersion() {
        // Must stay above the highest old version handled in onUpgradeTable, which is currently 2.
        return 3;
    }
}
