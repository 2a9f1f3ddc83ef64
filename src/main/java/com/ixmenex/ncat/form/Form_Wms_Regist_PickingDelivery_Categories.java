/*
 * Shows the first step of the outbound picking registration: the user picks a date, an order type
 * and a delivery type, searches the server for categories, checks the ones wanted and passes them
 * on to the shop page. Both spinners fill themselves on first touch, the type list from a local
 * query and the delivery list from a REST call. Search results land in a list whose check column
 * flips on row selection. setNextTab packs the choices into a map and hands it to
 * Form_Wms_Regist_PickingDelivery_Shop through requestPageChange. The shop and regist tabs stay
 * disabled until that hand-off.
 */
package com.ixmenex.ncat.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.Delivery;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.utils.Setting;
import com.ixmenex.ncat.webservice.Model.Category;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Descriptions: 출고피킹 > 출고등록 > 카테고리선택화면
 */
@Page(titleRes = R.string.common_select_categorize)
public class Form_Wms_Regist_PickingDelivery_Categories extends AbstPageFragment implements ConfirmCloseable {

    UsDateView mDateView;
    UsSpinner mSpnTpType, mSpnCdDeli;
    UsListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_wms_picking_delivery_regist_by_categories, container, false);

        mDateView = view.findViewById(R.id.date_view);
        mSpnTpType = view.findViewById(R.id.spn_tp_type);
        mSpnCdDeli = view.findViewById(R.id.spn_cd_delivery);

        // Any date change empties the list, so categories found for another date can never be
        // applied.
        mDateView.setOnDateSelectedListener((which, startdate, enddate) -> clear());

        // Loads delivery types the first time the spinner is touched. Returning true reports the
        // load as done; on a failed response the error body is toasted and false is returned.
        mSpnCdDeli.setOnInitializeTouchListener((context, viewObject) -> {
            Response<List<Delivery>> response = Rest.USUNG.common_deliverytype().execute();

            if (response.isSuccessful()) {
                for (Delivery res : response.body()) {
                    mSpnCdDeli.add(new CDS(res.CD_CODE, res.DS_CODE));
                }

                return true;
            } else {
                UsToast.show(context, response.errorBody().string());
                return false;
            }
        });

        // Loads order types from the local code table on the first touch, then reopens the spinner
        // with performClick once the items are in.
        mSpnTpType.setOnTouchListener(new View.OnTouchListener() {
            // Set only after a non-empty result, so a null or empty result leaves it false and the
            // next touch tries again.
            boolean isIntialize = false;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                //data 초기화 한번만 하기
                if (!isIntialize) {
                    // While the flag is false the touch is consumed (true) and the load runs
                    // asynchronously; afterwards false is returned so the spinner handles touches
                    // normally.
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                        @Override
                        public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            return StaticQueryService.CMN.getListCodeMst().execute();
                        }

                        @Override
                        protected void onPostExecute(JsonArray result) {

                            if (result != null) {
                                // An empty code table means no work data, so a dialog shows
                                // msg_plz_download_becuase_work_data_is_empty and nothing is
                                // added.
                                if (result.size() == 0) {
                                    UsDlgSimple.build(root)
                                            .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).show();
                                } else {
                                    isIntialize = true;

                                    for (JsonElement elem : result) {

                                        ((UsSpinner) v).add(new CDS(DefRest.getString(elem, "CD_CODE"),
                                                DefRest.getString(elem, "DS_CODE")));
                                    }

                                    v.performClick();

                                }
                            }

                        }

                    });


                    return true;

                } else {

                    return false;

                }

            }

        });


        // Temporary selections shown before either list has been loaded, so search and apply have
        // codes to send even if the user never opens a spinner.
        mSpnTpType.setTempCds(new CDS("2", "주문"));
        mSpnCdDeli.setTempCds(new CDS("A", "일반출고"));
        // A new order type clears earlier results. The promotion check compares display text with
        // the common_promotion_delivery string. On a match, delivery is forced to "H" and locked;
        // any other type resets it to "A" and unlocks it.
        mSpnTpType.setOnSpinnerListener(selitem -> {
            if (selitem == null) return;
            clear();
            // 프로모션발주
            if (selitem.getDisplay().equals(getString(R.string.common_promotion_delivery))) {
                mSpnCdDeli.setTempCds(new CDS("H", "프로모션출고")); //default 프로모션출고
                mSpnCdDeli.setEnabled(false);
            } else {
                mSpnCdDeli.setTempCds(new CDS("A", "일반출고"));   //default 일반출고
                mSpnCdDeli.setEnabled(true);
            }
        });

        mListView = view.findViewById(R.id.codeList);

        mListView.setAdapter(new UsListView.OnAdapterInitialize<JsonObject>() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // Selecting a row flips its CHECK cell. Search writes "N", which is not "T", so
                // the first tap gives "T", the next "F", then "T" again.
                adapter.addHeader(Header.CHECK)
                        .addHeader(Header.DS_CATEGORY, Properties.build().setWidth(45))
                        .addHeader(Header.DS_CATEGORY1, Properties.build().setWidth(130))
                        .setOnRowSelctedChangeListener((row, isSelectedRow) -> {
                            if (isSelectedRow.cell(Header.CHECK).getText().equals("T"))
                                isSelectedRow.cell(Header.CHECK).setText("F");
                            else
                                isSelectedRow.cell(Header.CHECK).setText("T");

                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            @Override
            public void onNewDisplay(UsListAdapter adapter, JsonObject value) {
                adapter.newRow();
            }
        });

        // Set initial state
        mRootFrag.setEnableTab(Form_Wms_Regist_PickingDelivery_Shop.class, false);
        // Both later tabs stay disabled until a selection is applied, which moves the user on to
        // the shop page.
        mRootFrag.setEnableTab(Form_Wms_Regist_PickingDelivery_Regist.class, false);

        return view;
    }

    @Override
    public boolean onTabTouch(AbstPageFragment nextTab) {

        return super.onTabTouch(nextTab);
    }

    @Override
    public void onInitRootFragment() {
        // The close button asks for confirmation only when the list has rows; with an empty list
        // it returns straight to the initial fragment.
        mRootFrag.setBtnTitle(R.id.submenu_btn1, R.string.btn_search, v -> search());
        mRootFrag.setBtnTitle(R.id.submenu_btn2, R.string.btn_select_all, v -> mListView.setCheckedAll(true));
        mRootFrag.setBtnTitle(R.id.submenu_btn3, R.string.btn_unselect_all, v -> mListView.setCheckedAll(false));
        mRootFrag.setBtnTitle(R.id.submenu_btn4, R.string.btn_select_apply, v -> setNextTab());
        mRootFrag.setBtnTitle(R.id.submenu_btn5, R.string.btn_close, v -> {
            if (mListView.getCount() > 0) {
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> root.replaceInitFragment())
                        .setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });
    }

    /**
     * Needs an order type; without one only a toast is shown. The request sends the date text and
     * the type code. The search button is disabled while the request runs and re-enabled
     * afterwards whatever the outcome.
     */
    private void search() {
        if (mSpnTpType.getSelectedCDS() == null)
            UsToast.show(root, R.string.msg_input_tp_type);
        else {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

                @Override
                protected void onPreExecute() {
                    // Old rows are dropped before the request, so results from successive searches
                    // are never merged.
                    mListView.clear();
                    mRootFrag.findBottomBtn(R.id.submenu_btn1).setEnabled(false);
                }

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    Response<List<Category>> response = Rest.USUNG.wmsPicking_categories(
                            mDateView.getDateText(),
                            mSpnTpType.getSelectedCDS().getCode()).execute();
                    if (response.isSuccessful()) {
                        for (Category res : response.body()) {

                            Row row = mListView.newRow();
                            // Every row starts with its check cell set to "N"; the DS_CATEGORY
                            // column holds the subclass code and DS_CATEGORY1 its name.
                            row.cell(Header.CHECK).setText("N");
                            row.cell(Header.DS_CATEGORY).setText(res.CD_SUBCLASS);
                            row.cell(Header.DS_CATEGORY1).setText(res.DS_SUBCLASS);
                        }

                        return true;
                    } else {
                        // On a non-success response a toast is shown and false is returned, so no
                        // refresh of the list takes place.
                        UsToast.show(root, R.string.msg_not_exist_category);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result != null && result) {
                        mListView.notifyDataSetChanged();
                    }

                    mRootFrag.findBottomBtn(R.id.submenu_btn1).setEnabled(true);
                    // Unchecks every row after each search, so every search begins with nothing
                    // checked.
                    mListView.setCheckedAll(false);
                }
            });
        }
    }

    /**
     * Stops with a toast when no row is checked or no delivery type is chosen; otherwise builds
     * the map the shop page reads in onRequestPageChange.
     */
    private void setNextTab() {
        // 선택된 데이터가 없을 때 ...
        if (mListView.getCheckedRow().size() == 0) {
            UsToast.show(root, R.string.msg_not_selected_data);
            return;
        }

        if (mSpnCdDeli.getSelectedCDS() == null) {
            UsToast.show(root, R.string.msg_input_tp_delivery);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        List<String> categories = new ArrayList<>();

        map.put("DT_DELIFIX", mDateView.getDateText());
        map.put("TP_FIX", mSpnTpType.getSelectedCDS().getCode());
        map.put("CD_DELIVERY", mSpnCdDeli.getSelectedCDS().getCode());
        map.put("DS_WAREHOUSE", Setting.DS_CUSTOMER);
        // The category name comes from the currently selected row, not from the checked rows.
        map.put("DS_CATEGORY", mListView.getSelectedRow().cell(Header.DS_CATEGORY1).getText());

        // 선택정보가 있다는 것을 넘겨줌, 전체선택
        for (Row row : mListView.getCheckedRow())
            categories.add(row.cell(Header.DS_CATEGORY).getText());

        map.put("categories", categories);
        // True only when every row is checked and more than one is: 5 of 5 gives true, 3 of 5
        // false, and 1 of 1 false.
        map.put("isAllChk", (mListView.getCheckedRow().size() == mListView.getCount() && mListView.getCheckedRow().size() != 1));  // 체크 사이즈 또는 전체 로우에서 체크한 사이즈 가 전체개수와 같아야 한다.


        mRootFrag.requestPageChange(Form_Wms_Regist_PickingDelivery_Shop.class, map);
    }

    @Override
    protected void clear() {
        mListView.clear();
    }

    @Override
    public Collection getCollection() {
        return mListView.rows();

    }
}
