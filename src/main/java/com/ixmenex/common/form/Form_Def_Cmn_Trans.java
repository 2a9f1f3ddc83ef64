/*
 * Lists each local work type found in the last main menu with its counts of sent and unsent
 * records for a date range, and opens a popup per work type to send or delete those records.
 * searchWorks builds the work types by creating each menu fragment class that is a LocalWork. It
 * then loads their counts in the background and renders one row per work type. Clicking a count
 * cell opens a UsDlgListView whose layout, loading, sending and deleting are driven by
 * TransPopupListener, which delegates data work to the LocalWork and optional hooks to the
 * FormListener returned by onDefault(). When the popup closes after a send or delete was started,
 * it calls searchWorks on the form again.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.model.Business;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_TransQty;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.acra.ACRA;

import retrofit2.Response;

/**
 * 사용자가 작업한 내용을 서버로 전송하는 폼.
 */
public class Form_Def_Cmn_Trans extends AbstSubMenuFragment implements DefaultForm<Form_Def_Cmn_Trans.FormListener> {

    /**
     * Hooks the form and its popup call at fixed points; every method has a default, so an
     * implementation only overrides what it needs.
     */
    public interface FormListener extends DefaultFormListener{
        /**
         * 리스트 팝업에 추가 컴포넌트 설정.
         * @param context
         * @param mListView
         * @param mUsDlgListView
         * @param dvWork
         * @param transPopupListener  - 리스트를 다시 그려야 하는경우 {@link TransPopupListener#requestReDraw()} 를 내부에서 호출한다.
         */
        default void onAdditionalDlgListView(Context context, UsListView mListView, UsDlgListView mUsDlgListView, UsDateView dvWork, TransPopupListener transPopupListener){}

        /**
         * UI를 장치합니다.
         * @param context
         * @param dvWork
         * @param usSpinner
         */
        default void onCreateView(Context context, UsDateView dvWork, UsSpinner usSpinner){}

        /**
         * 현재 조회할 구간 일자가 변경됨을 통보합니다.
         * @param form  이 폼
         * @param dateType (@link UsDateView.Type}
         * @param date
         */
        default void onDateChange(Form_Def_Cmn_Trans form, UsDateView.Type dateType, String date){}

        /**
         * 리스트 팝업의 목록을 다시 그린 후 호출한다.
         * @param context
         * @param mListView UsListView
         * @param ynTrans
         */
        default void onDlgComponentChangeNotify(Context context, UsListView mListView, boolean ynTrans){}

        /**
         * 바코드 스캔을 했습니다.
         * @param context
         * @param mListView UsListView
         * @param barcode
         */
        default void onDlgListViewScanBarcode(Context context, UsListView mListView, String barcode){}

        /**
         * 전송 버튼 클릭시 확인 팝업에 표시할 메시지를 반환한다.
         * @param localWork which was selected work
         * @param checkedRow
         * @return  null 이아닌 메시지를 반환하면 기본 메시지 대신 이 메시지로 팝업을 표시한다.
         */
        default String useTransAlertDiffQty(LocalWork localWork, RowList checkedRow){return null;}

        /**
         * 전송상태 라디오 버튼이 변경될 때 호출한다.
         * @param context
         * @param state
         * @param btnSend
         * @param btnDelete
         */
        default void onTransTypeChanged(Context context, Boolean state, UsButton btnSend, UsButton btnDelete){}

        /**
         * true 면 합계 컬럼과 {@link UsRadioGroup.PreDefine#TRANS_ALL} 을 사용한다.
         * @return
         */
        default boolean useTotal(){return false;}

        /**
         * true 이면 조회 기준 주 단위 UsSpinner 를 사용한다.
         * @return
         */
        default boolean useInquiryBaseDate(){return false;}
    }

    /**
     * Tells DefaultForm which listener interface this form expects.
     */
    @Override
    public Class<FormListener> getDefaultFormListenerClass(){return Form_Def_Cmn_Trans.FormListener.class;}

    /**
     * Fallback listener whose methods are all the interface defaults: no extra popup views,
     * default confirm text, no total column and no week spinner.
     */
    @Override
    public FormListener getDefaultInstatnt() {return new FormListener(){};}

    /**
     * Assigned in getContentView; searchWorks and setInquiryBaseDate dereference these, so they
     * must not run before the view is created.
     */
    UsDateView mDvWork;
    UsSpinner mUsSpinner;
    UsListView mListView;

    @Override
    public View getContentView(LayoutInflater inflater) {
        // ----------------
        // 서브 메뉴 버튼 설정
        // --------------------------------------------------------------------------------------------------------
        setBtnTitle(R.id.submenu_btn1 ,R.string.btn_search  , v -> searchWorks());  //조회
        // Close swaps the root back to its initial fragment instead of finishing anything.
        setBtnTitle(R.id.submenu_btn2 ,R.string.btn_close   , v -> root.replaceInitFragment());

        // ----------------
        // 전체화면 컨텐츠 설정
        // --------------------------------------------------------------------------------------------------------
        final View contentView = inflater.inflate(R.layout.form_def_cmn_trans, null, false);

        // ----------------
        // 조회 기준일자
        // --------------------------------------------------------------------------------------------------------
        mDvWork     = contentView.findViewById(R.id.dv_work);
        // This spinner is only filled with week options when useInquiryBaseDate returns true.
        mUsSpinner  = contentView.findViewById(R.id.dv_range);

        // A date change only notifies the listener; the list is not reloaded until the search
        // button or another trigger calls searchWorks.
        mDvWork.setOnDateSelectedListener((type, oldDate, newDate) -> onDefault().onDateChange(Form_Def_Cmn_Trans.this, type, newDate));
        onDefault().onCreateView(root, mDvWork, mUsSpinner);
        // Runs after the listener's onCreateView, so the week options are added after the listener
        // has configured the spinner.
        if(onDefault().useInquiryBaseDate()){
            setInquiryBaseDate();
        }

        // ----------------
        // UsListView
        // --------------------------------------------------------------------------------------------------------
        mListView = contentView.findViewById(R.id.us_listView);
        // Columns are work name, unsent, sent and total; each count cell opens the popup filtered
        // to false, true or null (all) for the LocalWork stored in the row tag. The total column
        // stays hidden unless useTotal is true.
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.TP_WORK            , Properties.build().setGravity(Gravity.START))
                    .addHeader(DefHeader.QT_TRANS_NO        , Properties.build().setCellClickListener((header, row, cell) -> popupTransList((LocalWork) row.getTag(), false)))
                    .addHeader(DefHeader.QT_TRANS_YES       , Properties.build().setCellClickListener((header, row, cell) -> popupTransList((LocalWork) row.getTag(), true)))
                    .addHeader(DefHeader.QT_TRANS_TOT       , Properties.build().setVisible(onDefault().useTotal()).setCellClickListener((header, row, cell) -> popupTransList((LocalWork) row.getTag(), null)).setIntValueHandleType(Properties.IntValueHandleType.EMPTY_TO_EMPTY))
                    .setDecorator(new UsListAdapter.Decorator() {
                        // Applies a 2 pixel margin on every side of each cell, which lets the cell
                        // backgrounds show as separate blocks.
                        @Override public void onCellCreate(View cellView, Row row, AbstHeader header, int headerIndex, int rowPosition) {
                            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) cellView.getLayoutParams());
                            params.setMargins(2,2,2,2);
                        }
                        @Override public void onDecorate(View cellView, Row row, AbstHeader header, int headerIndex, int rowPosition) {
                            // Shades columns alternately by header index: even columns get the
                            // darker pink, odd columns the lighter one.
                            cellView.setBackgroundColor(Color.parseColor(headerIndex % 2 == 0 ? "#ffcdd2" : "#ffebee"));
                        }
                    })
                    .isHaveFooter(true));


        // Loads once when the view is built, so the list is filled without pressing search.
        searchWorks();
        return contentView;
    }

    /**
     * 조회 일자 표시를 위해서 유저 설정에 의한 스피너를 사용하다.
     */
    private void setInquiryBaseDate() {
        // Adds four options whose codes are day counts, i * 7: 7, 14, 21 and 28 days, labelled 1
        // to 4 weeks.
        String weekText = getString(R.string.common_week);
        for(int i = 1; i <= 4; i++){
            mUsSpinner.add(new CDS(i * 7, String.valueOf(i) + " " + weekText));
        }

        // The preference stores the selected option's code, which is a day count (for example 14
        // for the 2 week option), not a week number.
        mUsSpinner.setBy(CDS.Type.CODE, String.valueOf(DefPref.LAST_INQUIRY_BASE_WEEK.get()));
        // The stored day count is passed negated, so 14 becomes an offset of -14 on DAY_OF_MONTH.
        mDvWork.setToday(Calendar.DAY_OF_MONTH, -DefPref.LAST_INQUIRY_BASE_WEEK.get());
        mUsSpinner.setOnSpinnerListener(cds -> {
            // A null selection leaves the preference and the dates unchanged.
            if (cds == null) return;
            DefPref.LAST_INQUIRY_BASE_WEEK.set(cds.getIntCode());
            mDvWork.setToday(Calendar.DAY_OF_MONTH, -cds.getIntCode());
            searchWorks();
        });
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Counts depend on the selected customer or department, so they are reloaded on change.
        searchWorks();
    }

    /**
     * The range read at search time; popups receive these values, so a popup uses the range of the
     * last search even if the date view changed after it.
     */
    String DT_FROM;
    String DT_TO;

    public void searchWorks(){

        DT_FROM = mDvWork.getFromDateText();
        DT_TO = mDvWork.getToDateText();

        // LinkedHashMap keeps menu order for the rows. Values start as null and are filled in the
        // background.
        final Map<LocalWork, Info_TransQty> localWorks = new LinkedHashMap<>();

        // Without a last main menu the map stays empty and the toast below is shown.
        if(MenuActivity.getLastMainMenu() != null){
            // Quick menus come first, then each group's subs; contains skips entries already
            // added.
            List<BaseSub> subs = new ArrayList<>();
            subs.addAll(MenuActivity.getLastMainMenu().getQuickMenus());
            for(AbstSubGroup subGroup : MenuActivity.getLastMainMenu().getGroups()){
                for(BaseSub subMenu : subGroup.getSubs()){
                    if(subs.contains(subMenu) == false) subs.add(subMenu);
                }
            }

            searchFor:
            for (BaseSub sub : subs) {
                // Only form entries whose fragment class is a LocalWork subtype are counted.
                if (sub instanceof FormSub && LocalWork.class.isAssignableFrom(((FormSub) sub).getFragmentClass())) {
                    try {
                        // newInstance needs an accessible no-arg constructor; any failure here is
                        // printed and that entry is skipped.
                        LocalWork localWork = (LocalWork) ((FormSub) sub).getFragmentClass().newInstance();
                        // When TP_CUSTOMER is "9", every business except SHOP_INVENTORY is
                        // dropped.
                        if(DefSetting.TP_CUSTOMER.equals("9") && !localWork.getBusinessName().equals("SHOP_INVENTORY")){
                            continue;
                        }
                        // Two entries with the same work name resource yield only one row, the
                        // first one found.
                        for(LocalWork tmp : localWorks.keySet()){
                            if(tmp.getWorkNameRes() == localWork.getWorkNameRes()) continue searchFor;
                        }
                        localWorks.put(localWork, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(localWorks.size() == 0){
            UsToast.show(root, R.string.msg_no_founds_available_work_type);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            @Override
            protected void onPreExecute() {
                // Clears on the UI thread before the background work starts, so old rows vanish
                // even if loading fails.
                mListView.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                // Each LocalWork reports its own status. A null result leaves both counts at 0.
                // put on an existing key does not change the map's structure, so iterating
                // entrySet here is allowed.
                for(Map.Entry<LocalWork, Info_TransQty> entry : localWorks.entrySet()){
                    JsonObject result = entry.getKey().getTransStatus(DT_FROM, DT_TO);
                    Info_TransQty info = new Info_TransQty();
                    if (result != null) {
                        info.QT_TRANS_YES = DefRest.getInt(result, "QT_TRANS_YES");
                        info.QT_TRANS_NO = DefRest.getInt(result, "QT_TRANS_NO");
                    }
                    localWorks.put(entry.getKey(), info);
                }

                List<String> businessNames = new ArrayList<>();
                // For OnlineCheckable works the sent count is reset to 0 only on the first entry
                // per business name; a later entry sharing that name keeps its locally reported
                // value.
                for(Map.Entry<LocalWork, Info_TransQty> entry : localWorks.entrySet()){
                    if(entry.getKey() instanceof OnlineCheckable && !businessNames.contains(entry.getKey().getBusinessName())){
                        businessNames.add(entry.getKey().getBusinessName());
                        entry.getValue().QT_TRANS_YES = 0;
                    }
                }

                // One request covers all collected business names, sent as a JSON array.
                if(businessNames.size() > 0){
                    Response<List<Business<Info_Qty>>> result = DefRest.DEF_USUNG_COMMON.getTransedBusinessesCount(DT_FROM, DT_TO, new Gson().toJson(businessNames)).execute();
                    if(result.isSuccessful()){
                        for(Business<Info_Qty> business : result.body()){
                            // Each returned business updates only the first OnlineCheckable entry
                            // with a matching business name, because of the break.
                            for(Map.Entry<LocalWork, Info_TransQty> entry : localWorks.entrySet()){
                                if(entry.getKey() instanceof OnlineCheckable && Objects.equals(business.CD_BUSINESS, entry.getKey().getBusinessName())){
                                    entry.getValue().QT_TRANS_YES = business.INFO.QTY;
                                    break;
                                }
                            }
                        }
                    }else{
                        // On a failed response the error body is shown. The method still returns
                        // true, so online rows render with the sent count of 0.
                        UsToast.show(root, result.errorBody().string());
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Rows are only drawn on a true result; any other result leaves the list cleared.
                if(success != null && success){
                    for(Map.Entry<LocalWork, Info_TransQty> entry : localWorks.entrySet()){
                        Row row = mListView.newRow();
                        row.cell(DefHeader.TP_WORK      ).setText(entry.getKey().getWorkNameRes());
                        row.cell(DefHeader.QT_TRANS_YES ).setIntText(entry.getValue().QT_TRANS_YES);
                        row.cell(DefHeader.QT_TRANS_NO  ).setIntText(entry.getValue().QT_TRANS_NO);
                        // The total is read back from the two cells, for example 3 unsent + 5 sent
                        // gives 8.
                        row.cell(DefHeader.QT_TRANS_TOT ).setIntText(row.cell(DefHeader.QT_TRANS_NO).getAsInt() + row.cell(DefHeader.QT_TRANS_YES).getAsInt());
                        // The tag lets the cell click listeners recover the LocalWork for this
                        // row.
                        row.setTag(entry.getKey());
                    }
                    mListView.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     *
     * @param localWork
     * @param ynTrans   Boolean.TRUE 전송완료, FALSE 미전송, null 전체
     */
    private void popupTransList(final LocalWork localWork, final Boolean ynTrans){
        // The popup has no positive or negative buttons; it is closed through the close button
        // wired in onShowingDailog.
        UsDlgListView.build(root,  new TransPopupListener(this, root, localWork, DT_FROM, DT_TO, ynTrans))
                .setTitle(getString(R.string.common_tp_work) + " : " + getString(localWork.getWorkNameRes()))
                .removePositiveButton()
                .removeNegativeButton()
                .show();
    }

    /**
     * Builds and runs the send/delete popup for one LocalWork. Fields set in onLayoutInflated are
     * used by later callbacks, so that method must run before onShowingDailog and requestReDraw.
     */
    public static class TransPopupListener implements UsDlgListView.OnLayoutInflateListener{

        Form_Def_Cmn_Trans  mFormFragment;
        Context mContext;
        public LocalWork mLocalWork;
        String DT_FROM;
        String DT_TO;
        /**
         * Current filter: true for sent, false for unsent, null for all. The radio group updates
         * it, and every reload reads it.
         */
        public Boolean YN_TRANS;
        public TransPopupListener(Form_Def_Cmn_Trans form, Context context, LocalWork localWork, String dtFrom, String dtTo, Boolean ynTrans){
            this.mFormFragment  = form;
            this.mContext   = context;
            this.mLocalWork = localWork;
            this.DT_FROM = dtFrom;
            this.DT_TO = dtTo;
            this.YN_TRANS = ynTrans;
        }

        UsListView mListView;
        UsDateView dvWork;
        UsRadioGroup rgTrans;
        UsButton btnSend, btnDelete, btnClose;


        /**
         * Set as soon as a send or delete is confirmed, before it completes or succeeds, so
         * closing the popup reloads the form's counts.
         */
        boolean needReDrawFragment = false;

        @Override public void onLayoutInflated(UsDlgListView mUsDlgListView, UsListView mListView) {
            this.mListView = mListView;

            // ----------------
            // 일자 선택 컴포넌트
            // --------------------------------------------------------------------------------------------------------
            dvWork = mUsDlgListView.addView(UsDateView.class);
            dvWork.setTitle(R.string.common_dt);
            dvWork.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
            dvWork.setDateFrom(DT_FROM);
            dvWork.setDateTo(DT_TO);
            dvWork.setEnabled(false); // 넘어온 일자는 수정하지 못하게 한다.

            // ----------------
            // mFormFragment 의 리스트 팝업 컴포넌트 기능 추가
            // --------------------------------------------------------------------------------------------------------
            mFormFragment.onDefault().onAdditionalDlgListView(mContext, this.mListView, mUsDlgListView, dvWork, this);

            // ----------------
            // 전송상태 라디오 버튼
            // --------------------------------------------------------------------------------------------------------
            rgTrans = new UsRadioGroup(mContext);

            rgTrans.setOrientation(LinearLayout.HORIZONTAL);
            rgTrans.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The all option is offered only when useTotal is true, matching the visible total
            // column.
            rgTrans.setPreDefine(mFormFragment.onDefault().useTotal() ? UsRadioGroup.PreDefine.TRANS_ALL : UsRadioGroup.PreDefine.TRANS);

            // Maps the initial filter to a button: null to all, true to sent, false to unsent.
            rgTrans.check(YN_TRANS == null ? R.id.rb_trans_all : YN_TRANS ? R.id.rb_trans_yes : R.id.rb_trans_no);
            // On change the filter is updated, then the LocalWork hook runs, then the form hook,
            // then the list is reloaded with the new filter.
            rgTrans.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_trans_all) {
                    YN_TRANS = null;
                } else if (checkedId == R.id.rb_trans_no) {
                    YN_TRANS = false;
                } else if (checkedId == R.id.rb_trans_yes) {
                    YN_TRANS = true;
                }
                mLocalWork.onTransTypeChanged(mContext, YN_TRANS, btnSend, btnDelete);
                mFormFragment.onDefault().onTransTypeChanged(mContext, YN_TRANS, btnSend, btnDelete);
                requestReDraw();
            });

            // ----------------
            // 전송상태 라디오 버튼 가로줄 적용
            // --------------------------------------------------------------------------------------------------------
            LinearLayout rgContainer = mUsDlgListView.addView(LinearLayout.class);
            rgContainer.setOrientation(LinearLayout.HORIZONTAL);
            rgContainer.addView(rgTrans);

            // ----------------
            // LocalWork 의 Master 컴포넌트 적용
            // --------------------------------------------------------------------------------------------------------
            ConstraintLayout clMstContainer = mUsDlgListView.addView(ConstraintLayout.class);
            clMstContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mLocalWork.onTransPopupMstInitialize(clMstContainer);

            // Hides the master area when the LocalWork added no views to it.
            if(clMstContainer.getChildCount() == 0) clMstContainer.setVisibility(View.GONE);

            // ----------------
            // 전송 하단버튼
            // --------------------------------------------------------------------------------------------------------
            btnSend     = new UsButton(mContext);
            btnSend.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btnSend.setText(R.string.btn_trans);

            // Needs at least one checked row. A non-null message from useTransAlertDiffQty
            // replaces the default confirmation text.
            btnSend.setOnClickListener(v -> {
                RowList checkedRow = mListView.getCheckedRow();

                if (checkedRow.size() != 0) {

                    String alertMsg = mFormFragment.onDefault().useTransAlertDiffQty(mLocalWork, checkedRow);
                    if(alertMsg != null){
                        UsDlgSimple.build(mContext, () -> onTransSendBtnClicked(checkedRow)).setMsg(alertMsg).setNegativeButton().show();
                    }else{
                        UsDlgSimple.build(mContext, () -> onTransSendBtnClicked(checkedRow)).setMsg(R.string.msg_confirm_trans_selected).setNegativeButton().show();
                    }
                } else {
                    UsToast.show(mContext, R.string.msg_no_selected);
                }
            });

            btnDelete = new UsButton(mContext);
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btnDelete.setText(R.string.btn_delete);
            btnDelete.setOnClickListener(v -> {
                final RowList checkedRow = mListView.getCheckedRow();
                if (checkedRow.size() != 0) {
                    // The delete only runs after the user confirms.
                    UsDlgSimple.build(mContext, () -> {
                        UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {
                            @Override
                            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                                return mLocalWork.onTransDeleteButtonClicked(mContext, checkedRow);
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                if(success != null && success){
                                    UsDlgSimple.build(mContext).setMsg(mLocalWork.getDeleteSuccessTextRes(YN_TRANS)).show();
                                }

                                // Reloads whether or not the delete succeeded, so the list matches
                                // the current data.
                                requestReDraw();
                            }
                        });
                        needReDrawFragment = true;
                    }).setMsg(R.string.msg_confirm_delete_selected).setNegativeButton().show();
                } else {
                    UsToast.show(mContext, R.string.msg_no_selected);
                }
            });

            // The close listener is attached in onShowingDailog, because it needs the AlertDialog
            // that exists only at that point.
            btnClose    = new UsButton(mContext);
            btnClose.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            btnClose.setText(R.string.btn_close);



            // The three buttons share the bottom row equally through weight 1 each.
            LinearLayout llButtonContainer = mUsDlgListView.addView(UsDlgListView.ContentLayoutType.BOTTOM, LinearLayout.class);
            llButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
            llButtonContainer.addView(btnSend);
            llButtonContainer.addView(btnDelete);
            llButtonContainer.addView(btnClose);

            // The LocalWork defines the popup's columns.
            mListView.setAdapter(adapter -> mLocalWork.onTransPopupListAdapterInitialize(mContext, adapter));

            // Scanned barcodes then arrive at onScanBarcode.
            mUsDlgListView.listenScanner();
        }



        /**
         * Sends the checked rows in the background, shows a success dialog on true, and reloads
         * the list in every completed case.
         */
        private void onTransSendBtnClicked(final RowList checkedRow){
            UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                    return mLocalWork.onTransSendButtonClicked(mContext, checkedRow);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if(success != null && success){
                        UsDlgSimple.build(mContext).setMsg(R.string.msg_trans_success).show();
                    }

                    requestReDraw();
                }

                @Override
                public boolean onException(Context root, Exception exception){
                    if(ACRA.isInitialised()) ACRA.getErrorReporter().handleSilentException(exception);
                    if(exception instanceof SocketException || exception instanceof SocketTimeoutException){
                        UsDlgSimple.build(root, () -> {
                            if(mLocalWork instanceof ExceptionHandleable){
                                mLocalWork.onExceptionAction(root, checkedRow);
                                requestReDraw();
                            }
                        }).setMsg(R.string.msg_server_isnt_response).show();
                    }else{
                        return false;
                    }
                    return true;
                }
            });
            needReDrawFragment = true;
        }

        /**
         * Forwards the scan to the form listener and always reports it as handled.
         */
        @Override public boolean onScanBarcode(String barcode) {   mFormFragment.onDefault().onDlgListViewScanBarcode(mContext, mListView, barcode); return true; }

        @Override public void onShowingDailog(final AlertDialog mDialog, Button btnPositive, Button btnNegative) {
            btnClose.setOnClickListener(v -> {
                try {
                    mDialog.dismiss();
                    // The form is only searched again if a send or delete was started in this
                    // popup.
                    if(needReDrawFragment){
                        mFormFragment.searchWorks();
                    }
                } catch (Exception e) {
                }
            });
            // This fires the checked-change listener for the current choice, which runs both hooks
            // and performs the first load of the list when the dialog appears.
            rgTrans.performCurrentCheckedChange();  // 적용하고 인터페이스 함수 호출
        }

        /**
         * Reads the range from the popup's date view, not from DT_FROM/DT_TO, so an added
         * component that changes dvWork affects what is loaded.
         */
        public void requestReDraw() {
            UsAsync.execute(mContext, new UsAsync.OnExecuteCallback<Boolean>() {

                @Override
                protected void onPreExecute() {
                    mListView.clear();
                }

                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                    return mLocalWork.onTransPopupRequestReDraw(mContext, mListView, dvWork.getFromDateText(), dvWork.getToDateText(), YN_TRANS);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if(success != null && success){
                        mListView.notifyDataSetChanged();
                        // Passes true only for the sent filter; both the all and unsent filters
                        // pass false.
                        mFormFragment.onDefault().onDlgComponentChangeNotify(mContext, mListView, Boolean.TRUE.equals(YN_TRANS));
                    }
                }
            });
        }
    }

}
