/*
 * Downloads the master database, and the info database when one is registered, from the common
 * REST service, and shows when the last download happened. The user picks a base period of 1 to
 * 180 days in a spinner; the choice is stored as a preference and sent with the info database
 * request. A form listener can hide that spinner and the customer top bar. Through UsAsync the
 * label is cleared first, then the downloads and RfidCodeUtils.initialize() run in the background.
 * Afterwards, success records the download, while failure deletes the database files and removes
 * the download record.
 */
package com.ixmenex.common.form;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class Form_Def_Cmn_Download extends AbstSubMenuFragment implements DefaultForm<Form_Def_Cmn_Download.FormListener> {

    private UsSpinner mSpnDownloadBaseDay;
    private TextView tvDownloadBtn;
    private TextView tvLastUpdate;

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // The default options keep both the base-day spinner and the customer and brand top bar
        // visible.
        return new FormListener(){};
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.fragment_download, null, false);
        tvDownloadBtn = view.findViewById(R.id.tvDownloadBtn);
        tvLastUpdate = view.findViewById(R.id.tvLastUpdate);
        mSpnDownloadBaseDay = view.findViewById(R.id.spn_download_base_day);
        tvDownloadBtn.setOnClickListener(v -> download());

        final String day = getString(R.string.common_day);
        // Spinner codes run from 1 to 180 with a localized day suffix, for example code "30"
        // labelled "30 " followed by the common_day string.
        for (int i = 1 ; i <= 180 ; i++)
            mSpnDownloadBaseDay.add(new CDS(String.valueOf(i), String.valueOf(i) + " " + day));
        mSpnDownloadBaseDay.set(DefPref.LAST_DOWNLOAD_BASE_DATE.get());
        // The preference holds one less than the chosen day count: picking code 30 stores 29, and
        // download adds 1 back when it builds the info request.
        mSpnDownloadBaseDay.setOnSpinnerListener(cds -> { if (cds != null) DefPref.LAST_DOWNLOAD_BASE_DATE.set(cds.getIntCode()-1); });

        // When the listener turns the base day off, the spinner is hidden, and download uses the
        // preference's default value instead of the stored one.
        if (!onDefault().useDownloadBaseDay())
            mSpnDownloadBaseDay.setVisibility(View.GONE);

        useTopbar(onDefault().useShownCustomerBrand());
        // This runs after the views are bound, because it writes to tvLastUpdate.
        onCustomerDepartChanged();
        return view;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // The last update time is shown only when the stored download belongs to the current user;
        // otherwise the label is blank.
        if (DefPref.isLastDownloadUserSame())
            tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
        else
            tvLastUpdate.setText("");
    }

    private void download() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>(){
            // Both helpers are looked up when download() builds the callback, before any
            // background work starts, and info.db may be absent, hence its null checks.
            UsSQLiteHelper masterHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
            UsSQLiteHelper infoHelper = ProjectManager.dbHelper().findDbByDbName("info.db");

            @Override
            protected void onPreExecute() {
                // Blanking the label up front means it stays empty after a failure and shows a
                // fresh time only on success.
                tvLastUpdate.setText("");
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                try {
                    masterHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
                    if (infoHelper!=null) {
                        // With the spinner on 30, the preference holds 29 and the request asks for
                        // 30 days. With the spinner disabled, the preference's default value plus
                        // 1 is sent.
                        infoHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb((onDefault().useDownloadBaseDay() ? DefPref.LAST_DOWNLOAD_BASE_DATE.get() : DefPref.LAST_DOWNLOAD_BASE_DATE.getDefValue()) + 1));
                    }
                    // The result is true when RfidCodeUtils.initialize() returns true or the
                    // company code equals "NCAT". A false result sends onPostExecute to the
                    // cleanup branch.
                    if(StringUtils.equals("NCAT", "FOREST") || RfidCodeUtils.initialize() || DefSetting.CD_COMPANY.equals("NCAT"))
                        return true;
                    else
                        return false;
                } catch(IllegalStateException e){
                    // An IllegalStateException from a download or from the setup is shown as a
                    // toast and turned into a failure.
                    UsToast.show(root, e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null result is treated as failure, the same as false.
                if (result != null && result) {
                    DefPref.setDownload();
                    tvLastUpdate.setText(DefPref.LAST_UPDATE.get());
                    UsToast.show(root, R.string.msg_download_completed);
                }
                else {
                    // Failure deletes the master file, and the info file if there is one, by path
                    // while ignoring delete errors. It then clears the download record so no stale
                    // time is shown.
                    FileUtils.deleteQuietly(new File(masterHelper.getPath()));
                    if(infoHelper != null)
                        FileUtils.deleteQuietly(new File(infoHelper.getPath()));
                    DefPref.removeDownload();
                    UsToast.show(root, R.string.msg_failed_download);
                }
            }
        });
    }

    @Override
    protected void onHandleTopbar(View layoutCustomer, TextView tvBrand, @Nullable TextView tvDepart) {
        if (StringUtils.equals("NCAT", "FOREST"))
            layoutCustomer.setVisibility(View.GONE);
    }

    /**
     * These are options a host form can override. Both default to true, as in the instance
     * getDefaultInstatnt returns.
     */
    public interface FormListener extends DefaultFormListener {
        default boolean useDownloadBaseDay() {return true;}
        default boolean useShownCustomerBrand() {return true;}
    }
}
