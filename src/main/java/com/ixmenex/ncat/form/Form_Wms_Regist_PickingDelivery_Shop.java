/*
 * Second step of outbound picking registration: it takes the map built on the category page and
 * lists matching bills per shop. The date is fixed from that map, and a server query by date, type
 * and subclass codes fills rows with shop, bill code and status. The apply button forwards the
 * selected row together with the original map to the regist page, unless the row's status is "Y".
 * The cancel button, after confirmation, asks the server to delete the picking data for the
 * selected row and sets its status back to "N". mCategories holds the incoming map between these
 * calls.
 */
package com.ixmenex.ncat.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.webservice.Model.Bill;
import com.ixmenex.ncat.webservice.Model.DeleteBill;
import com.ixmenex.ncat.webservice.Model.ListBill;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Descriptions: 검색건 확인(출고피킹 > 출고등록 > 거래처검색)
 */

@Page(titleRes = R.string.common_select_shop)
public class Form_Wms_Regist_PickingDelivery_Shop extends AbstPageFragment implements ConfirmCloseable {

    UsDateView mDateView;
    UsListView mListView;
    /**
     * The map received in onRequestPageChange, with the keys DT_DELIFIX, TP_FIX, CD_DELIVERY,
     * DS_WAREHOUSE, DS_CATEGORY, categories and isAllChk. It is read again in setNextTab and
     * passed on whole.
     */
    HashMap<String, Object> mCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_wms_picking_delivery_regist_by_shop, container, false);

        mDateView = root.findViewById(R.id.date_view);

        mListView = root.findViewById(R.id.shopList);
        mListView.setAdapter(new UsListView.OnAdapterInitialize<JsonObject>() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(Header.CD_SHOP)
                        .addHeader(Header.DS_SHOP)
                        .addHeader(Header.CD_ORDERBILL)
                        .addHeader(Header.SUCCESS)
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            @Override
            public void onNewDisplay(UsListAdapter adapter, JsonObject value) {
                adapter.newRow();
            }
        });


        return root;
    }

    @Override
    public void onRequestPageChange(Object extra) {
        // Old rows are dropped and the date is locked to the category page's date, so the bill
        // query and later deletes use the same day as the categories.
        mListView.clear();
        mCategories = (HashMap<String, Object>) extra;
        mDateView.setDate((String) mCategories.get("DT_DELIFIX"));
        mDateView.setEnabled(false);

        List<String> categories = (List<String>) mCategories.get("categories");

        // The query sends the date, the order type and the subclass code list. A failed response
        // returns false without any message.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            protected void onPreExecute() {
                mListView.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                ListBill bill = new ListBill();
                bill.DT_DELIFIX = mDateView.getDateText();
                bill.TP_FIX = (String) mCategories.get("TP_FIX");
                bill.CATEGORIES = categories;

                Response<List<Bill>> response = Rest.USUNG.wmsPicking_list(bill).execute();

                if (response.isSuccessful()) {
                    for (Bill res : response.body()) {
                        Row row = mListView.newRow();
                        row.cell(Header.CD_SHOP).setText(res.CD_SHOP);                      //거래처
                        row.cell(Header.DS_SHOP).setText(res.DS_SHOP);                      //거래처명
                        row.cell(Header.CD_ORDERBILL).setText(res.CD_BILL);                 //발주코드
                        row.cell(Header.SUCCESS).setText(res.SUCCESS);                      //상태 Y,N
                        // The tag joins floors and subclass with "/": floors "B1" and subclass
                        // "101" give "B1/101". transCancel takes the text after the first "/" as
                        // the subclass.
                        row.setTag(res.DS_FLOORS + "/" + res.CD_SUBCLASS);
                    }

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success enables the apply button. Failure disables both apply and cancel,
                // leaving only close.
                if (result != null && result) {
                    mListView.notifyDataSetChanged();
                    mRootFrag.findBottomBtn(R.id.submenu_btn1).setEnabled(true);
                } else {
                    mRootFrag.findBottomBtn(R.id.submenu_btn1).setEnabled(false);
                    mRootFrag.findBottomBtn(R.id.submenu_btn2).setEnabled(false);
                }
            }
        });
    }


    @Override
    public void clear() {
        mListView.clear();
        mCategories.clear();
        mDateView.setToday();
    }

    @Override
    public boolean onTabTouch(AbstPageFragment nextTab) {
        // Leaving through a tab disables this page's tab; onInitRootFragment enables it again.
        mRootFrag.setEnableTab(Form_Wms_Regist_PickingDelivery_Shop.class, false);
        return super.onTabTouch(nextTab);
    }

    @Override
    public void onInitRootFragment() {
        mRootFrag.setEnableTab(getClass(), true);
        mRootFrag.setBtnTitle(R.id.submenu_btn1, R.string.btn_select_apply, v -> setNextTab());
        mRootFrag.setBtnTitle(R.id.submenu_btn2, R.string.btn_trans_cancel, v -> confirmTransCancel());
        mRootFrag.setBtnTitle(R.id.submenu_btn3, R.string.btn_close, v -> {
            if (mListView.getCount() > 0) {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.replaceInitFragment())
                        .setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });
    }

    /**
     * Does nothing without a selected row. Rows with status "Y" are refused with a dialog.
     * Otherwise the regist tab is enabled and the map is sent to it.
     */
    private void setNextTab(){
        Row row = mListView.getSelectedRow();
        if (row != null) {
            // 상태가 Y면 => 수정 된 데이터입니다.
            if (row.cell(Header.SUCCESS).getText().equals("Y")){
                UsDlgSimple.build(root).setMsg(R.string.msg_not_update_data).show();
                return;
            }
            mRootFrag.setEnableTab(Form_Wms_Regist_PickingDelivery_Regist.class, true);
            HashMap<String, Object> map = new HashMap<>();
            map.put("DT_DELIFIX", mDateView.getDateText());                      //피킹일자
            map.put("CD_DELIFIXBILL", row.cell(Header.CD_ORDERBILL).getText());   //출고번호
            map.put("TP_FIX", mCategories.get("TP_FIX"));               //출고타입
            map.put("CD_SHOP", row.cell(Header.CD_SHOP).getText());               //거래처코드
            map.put("DS_SHOP", row.cell(Header.DS_SHOP).getText());               //거래처명
            map.put("CD_DELIVERY", mCategories.get("CD_DELIVERY"));     //출고구분
            map.put("DS_WAREHOUSE", mCategories.get("DS_WAREHOUSE"));            //창고
            map.put("DS_CATEGORY", mCategories.get("DS_CATEGORY"));              //소분류명
            map.put("isAllChk", mCategories.get("isAllChk"));

            // The row object itself and the whole incoming map go along, so the regist page can
            // read the row and the original category choices.
            map.put("row",row);    // mListView.getSelectedRow()
            map.put("mCategories",mCategories);  // 기존 정보

            mRootFrag.requestPageChange(Form_Wms_Regist_PickingDelivery_Regist.class, map);

        }

    }

    /**
     * The delete runs only if the user accepts the confirmation dialog.
     */
    private void confirmTransCancel() {
        UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> transCancel())
                .setMsg(R.string.msg_confim_delete_picking_data).setNegativeButton().show();
    }

    /**
     * Deletes the picking data for the selected row, keyed by date, bill code, shop code and the
     * subclass parsed from the row tag. Without a selected row it does nothing.
     */
    private void transCancel() {
        final Row row = mListView.getSelectedRow();
        if (row == null) {
            return;
        }
        String tag = (String) row.getTag();
        final String cd_subclass = tag.substring(tag.indexOf("/") + 1);
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {

                DeleteBill bill = new DeleteBill();
                bill.DT_DELIFIX = mDateView.getDateText();
                bill.CD_DELIFIXBILL = row.cell(Header.CD_ORDERBILL).getText();
                bill.CD_SHOP = row.cell(Header.CD_SHOP).getText();
                bill.CD_SUBCLASS = cd_subclass;
                Response<Info_Apply> response = Rest.USUNG.wmsPicking_delete(bill).execute();
                if (response.isSuccessful()) {
                    // Only an applied delete resets the status to "N", which lets setNextTab
                    // accept the row again. The server message is shown in either case.
                    if (response.body().YN_APPLY) {
                        row.cell(Header.SUCCESS).setText("N");
                        UsDlgSimple.build(root).setMsg(response.body().DS_MSG).show();
                    } else {
                        UsDlgSimple.build(root).setMsg(response.body().DS_MSG).show();
                    }
                } else {
                    UsDlgSimple.build(root).setMsg(response.errorBody().string()).show();
                }
                // Returns true on every path, so the list is redrawn even after a refused or
                // failed delete.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result) {
                    mListView.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public Collection getCollection() {
        return mListView.rows();
    }
}
