/*
 * Sub-menu screen that downloads the master, info and style SQLite databases from the server. The
 * user fills mListView with styles from a search dialog that filters by year, season and style
 * text. Only checked rows are copied into the list, and their quantities are summed into the total
 * field. Download sends the listed style codes as a JSON array for the style database. On success
 * a download flag is stored in preferences. On failure all three database files are deleted and
 * the flag is removed. Changing customer or department empties the list.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.model.YearAndSeason;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Response;

public class Form_Def_Fact_Download extends AbstSubMenuFragment {
    /**
     * Styles chosen for the style database download, with style code and quantity columns.
     */
    protected UsListView mListView;
    /**
     * Shows the summed quantity of the chosen styles, and its side button opens the style search.
     */
    protected UsEditText mTvTotalCount;

    @Override
    public View getContentView(LayoutInflater inflater) {
        useTopbar(false);
        View rootView = inflater.inflate(R.layout.form_def_fact_download, null, false);
        setBtnTitle(R.id.submenu_btn1, R.string.btn_download, view -> download());
        // Close returns the root to its initial fragment.
        setBtnTitle(R.id.submenu_btn2, R.string.btn_close, view -> root.replaceInitFragment());

        mListView = rootView.findViewById(R.id.lstList);
        mListView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_STYLE)
                .addHeader(DefHeader.QT));
        mTvTotalCount = rootView.findViewById(R.id.et_qt_total);
        mTvTotalCount.setOnButtonClickListener(view -> popupShowSearchDp());
        return rootView;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // 데이터 삭제
        mListView.clear();
        // Resets the total together with the list, so the two always match.
        mTvTotalCount.setText("0");
    }

    /**
     * Protected so a subclass can change the endpoint; the styles go as one JSON string, for
     * example ["A1","B2"].
     */
    protected Call<ResponseBody> getUidDbByStylesRestService(List<String> styleList) {
        return DefRest.FACT_DOWNLOAD.getUidDbByStyles(new Gson().toJson(styleList));
    }

    private void download() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            // The helpers are looked up when the callback is built. infoHelper is treated as
            // optional everywhere, including the cleanup after a failure.
            UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
            UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");
            UsSQLiteHelper styliesHelper = ProjectManager.dbHelper().findDbByDbName("stylies.db");

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                // Only IllegalStateException is turned into a toast and a false result here; the
                // declared exceptions leave doInBackground.
                try {

                    // library database download
                    masterHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());

                    // info database download
                    if (infoHelper != null) {
                        infoHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb());
                    }

                    // Rfid code utils initailize
                    RfidCodeUtils.initialize();

                    // style database download
                    if (mListView.rows().size() > 0) {
                        List<String> styleList = new ArrayList<>();
                        for (Row row : mListView.rows()) {
                            // Codes are taken in list order with no duplicate filtering.
                            styleList.add(row.cell(DefHeader.CD_STYLE).getText());
                        }
                        styliesHelper.downlaod(getUidDbByStylesRestService(styleList));
                    }

                    return true;
                } catch (IllegalStateException e) {
                    UsToast.show(root, e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result is treated as a failure.
                if (result != null && result) {
                    DefPref.setDownload();

                    // download complete
                    UsToast.show(root, R.string.msg_download_completed);
                } else {
                    // A failure deletes every file, including any database that had already
                    // downloaded successfully before the error. deleteQuietly does not throw if a
                    // file is missing.
                    FileUtils.deleteQuietly(new File(masterHelper.getPath()));
                    if (infoHelper != null) {
                        FileUtils.deleteQuietly(new File(infoHelper.getPath()));
                    }
                    FileUtils.deleteQuietly(new File(styliesHelper.getPath()));
                    DefPref.removeDownload(); // 다운로드 완료 정보 삭제
                }
            }
        });
    }

    protected void popupShowSearchDp() {
        UsDlgListView
                .build(root, new UsDlgListView.OnLayoutInflateListener() {

                    // Assigned in onLayoutInflated and read later by the touch and search
                    // callbacks.
                    UsSpinner spnYear, spnSeason;
                    UsEditText etStyle;

                    // Each spinner starts with a single "all" entry whose code is null, so an
                    // untouched spinner sends a null year or season to the search.
                    private void initSpinner(UsSpinner spinner) {
                        spinner.add(new CDS(null, getString(R.string.common_all)));
                        spinner.set(0);
                        spinner.setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
                        spinner.useSideButton(false);
                        spinner.setSpinnerIconStyle(UsSpinner.STYLE_DOWN_ARROW);

                        // Loads the year and season values on the first touch. Whichever spinner
                        // is touched first fills both spinners and removes both listeners, so
                        // after a success the server is called once. After a failure the listener
                        // stays, so the next touch retries.
                        spinner.setOnInitializeTouchListener((context, view) -> {
                            // execute() is a synchronous Retrofit call made from inside the touch
                            // listener.
                            Response<YearAndSeason> resYearAndSeason = DefRest.FACT_DOWNLOAD.getYearAndSeason().execute();
                            if(resYearAndSeason.isSuccessful()){
                                YearAndSeason data = resYearAndSeason.body();
                                spnYear.addAll(data.years);
                                spnSeason.addAll(data.seasons);
                                spnYear.setOnInitializeTouchListener(null);
                                spnSeason.setOnInitializeTouchListener(null);
                                return true;
                            }
                            UsToast.showErrorBody(context, resYearAndSeason);
                            return false;
                        });
                    }

                    @Override
                    public void onLayoutInflated(final UsDlgListView listDialog, final UsListView listView) {
                        spnYear = listDialog.addView(UsSpinner.class);
                        spnYear.setTitle(R.string.header_year);
                        initSpinner(spnYear);

                        spnSeason = listDialog.addView(UsSpinner.class);
                        spnSeason.setTitle(R.string.header_season);
                        initSpinner(spnSeason);

                        etStyle = listDialog.addView(UsEditText.class);
                        etStyle.setTitle(R.string.common_style_loc);
                        etStyle.useSideButton(true);
                        // Style text is upper-cased as it is typed.
                        etStyle.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        // The search runs only from the side button, not on each keystroke.
                        etStyle.setOnButtonClickListener(view -> UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                            @Override
                            public void onPreExecute() {
                                // Clears earlier results and blocks edits until the search
                                // finishes.
                                listView.clear();
                                etStyle.setEnabled(false);
                            }

                            @Override
                            public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                Response<JsonArray> res = DefRest.FACT_DOWNLOAD.getSearchStyle(
                                        spnYear.getSelectedBy(CDS.Type.CODE),
                                        spnSeason.getSelectedBy(CDS.Type.CODE),
                                        etStyle.getText()).execute();
                                if (res.isSuccessful()) {
                                    return res.body();
                                } else {
                                    // On an HTTP error the error body text is shown, and null is
                                    // returned so nothing is listed.
                                    UsToast.show(root, res.errorBody().string());
                                    return null;
                                }
                            }

                            @Override
                            public void onPostExecute(JsonArray result) {
                                if (result != null) {
                                    for (JsonElement element : result) {
                                        listView.displayObject(element);
                                    }
                                }

                                // Re-enabled and emptied whatever the result, ready for the next
                                // search.
                                etStyle.setEnabled(true);
                                etStyle.setText("");
                            }
                        }));

                        listView.setAdapter(new UsListView.OnAdapterInitialize<JsonObject>() {
                            @Override
                            public void onInitialize(UsListAdapter adapter) {
                                // The Check column lets rows be selected for the positive button.
                                adapter.addHeader(DefHeader.Check)
                                        .addHeader(DefHeader.CD_STYLE)
                                        .addHeader(DefHeader.QT)
                                        .isHaveFooter(true);
                            }

                            @Override
                            public void onNewDisplay(UsListAdapter adapter, JsonObject data) {
                                Row row = adapter.newRow();
                                // Maps the JSON keys CD_STYLE and QTY into the row.
                                row.cell(DefHeader.CD_STYLE).setText(DefRest.getString(data, "CD_STYLE"));
                                row.cell(DefHeader.QT).setIntText(DefRest.getInt(data, "QTY"));
                            }
                        });
                    }

                    @Override
                    public void onShowingDailog(AlertDialog dialog, Button btnPositive, Button btnNegative) {
                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        // Copies only the checked rows into the screen list.
                        List<Row> checkedRows = listView.getCheckedRow();
                        int listCount = checkedRows.size();
                        int totalQty = 0;
                        if (listCount > 0) {
                            // 이전 조회한 데이터를 삭제한다.
                            onCustomerDepartChanged();

                            for (Row row : checkedRows) {
                                Row newRow = mListView.newRow();
                                newRow.cell(DefHeader.CD_STYLE).setText(row.cell(DefHeader.CD_STYLE).getText());

                                int qty = row.cell(DefHeader.QT).getAsInt();
                                newRow.cell(DefHeader.QT).setIntText(qty);
                                // For example, checked quantities 3 and 5 give a total of 8, shown
                                // through formatDecimal.
                                totalQty += qty;
                            }

                            mListView.notifyDataSetChanged();
                            mTvTotalCount.setText(DefCommon.formatDecimal(totalQty));
                        } else {
                            // With nothing checked, the existing list and total stay unchanged.
                            UsToast.show(root, R.string.msg_no_selected);
                        }
                    }
                })
                .setTitle(R.string.dlg_title_select_code_product)
                .show();
    }
}
