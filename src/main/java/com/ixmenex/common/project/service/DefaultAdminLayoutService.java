/*
 * Builds the admin menu, and a work-department spinner that loads departments from the server and
 * stores the chosen one in DefSetting and preferences. Subclasses register each menu through
 * MenuInitializer, which fills both the button map and a per-menu pair of customer type and
 * customer-list URL. A click on a menu with no pair goes straight to it as the current user. A
 * click on a menu with a pair first opens a customer search dialog, then switches to that menu for
 * the picked customer.
 */
package com.ixmenex.common.project.service;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.util.Pair;

import com.ixmenex.R;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.Depart;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public abstract class DefaultAdminLayoutService extends AdminLayoutService {

    /**
     * Per-menu pair of customer type (first) and URL passed to getCustomers (second); a menu with
     * no entry needs no customer choice.
     */
    Map<MenuType, Pair<String, String>> mMenuSettingMap;

    public DefaultAdminLayoutService() {
        // Created here rather than in onCreated so it already exists when the inherited onCreated
        // calls setDisplayButtons, which writes into it.
        mMenuSettingMap = new HashMap<>();
    }

    @Override
    public void onCreated(AdminMenuActivity context, UsSpinner spn_work) {
        spn_work.setListViewHeight(UsDlgListView.ListViewHeight.WRAP_CONTENT);

        // Fills the spinner on touch with a blocking call; returning true only on a successful
        // response, otherwise the error body is shown as a toast.
        spn_work.setOnInitializeTouchListener((act, spn) -> {
            Response<List<Depart>> res = DefRest.DEF_USUNG_COMMON.getDeparts().execute();
            if(res.isSuccessful()) {
                for(Depart depart : res.body()) {
                    spn_work.add(new CDS(depart.CD_DEPART, depart.DS_DEPART));
                }
                return true;
            }
            else {
                UsToast.showErrorBody(act, res);
            }
            return false;
        });

        spn_work.setOnSpinnerListener(cds -> {
            if(cds != null) {
                // Saves the choice so it can be restored on the next start (see the end of this
                // method).
                DefPref.LAST_SELECTED_DEPART.set(cds);
                DefSetting.CD_DEPART = cds.getCode();
                DefSetting.DS_DEPART = cds.getDisplay();

                // The logo is reset when none is loaded yet or the loaded one belongs to another
                // department, for example after switching from department A to B.
                if(DefSetting.BRAND_LOGO == null ||
                        !DefSetting.CD_DOWNLOADED_DEPART_LOGO.equals(DefSetting.CD_DEPART)) {
                    ProjectManager.onProjectListener().setBrandLogo(context, null);
                }
            }
        });

        // Hands the spinner the last saved department and fires the selection listener, so
        // DefSetting and the logo are set before the user touches the spinner.
        spn_work.setTempCds(DefPref.LAST_SELECTED_DEPART.get());
        spn_work.performCdsSelectedListener();
    }

    @Override
    protected void setDisplayButtons(Map<MenuType, Integer> addedMenus) {
        // 선택된 고객 초기화
        DefSetting.CD_CUSTOMER = "";

        // MenuInitializer writes into mMenuMap directly, which is the same map passed in as
        // addedMenus.
        setMainMenu(new MenuInitializer());
    }

    @Override
    public void onClick(MenuType menu, Context context) {

        Pair<String, String> setting = mMenuSettingMap.get(menu);
        // No registered pair: the user acts as their own customer.
        if(setting == null) {
            DefSetting.CD_CUSTOMER = DefSetting.CD_USER;
            DefSetting.DS_CUSTOMER = DefSetting.DS_USER;
            DefCommon.finishAndNextMainMenuActivity(context, menu);
        }
        else {
            UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener() {

                UsEditText etInput;
                @Override
                public void onLayoutInflated(UsDlgListView dialog, UsListView listView) {

                    listView.setAdapter(l -> l
                            .addHeader(DefHeader.CD_CUSTOMER)
                            .addHeader(DefHeader.DS_CUSTOMER)
                            .setOnRowLongClickListener(row -> {
                                dialog.dismiss();
                                replaceActivity((CDS) row.getTag());
                                return true;
                            })
                            .isSelectRow(true));

                    etInput = dialog.addView(UsEditText.class);
                    etInput.useSideButton(true);
                    etInput.setTitle(R.string.common_customer);
                    etInput.setOnKeyEnterDownListener(text -> etInput.performButtonClick());
                    etInput.setAllCaps(true);
                    // The first click loads the customer list from the server into cdsList; each
                    // later click only filters that cached list.
                    etInput.setOnButtonClickListener(new View.OnClickListener() {

                        boolean isInitialized = false;
                        CDSList cdsList = new CDSList();

                        @Override
                        public void onClick(View v) {

                            // isInitialized stays false after a failed call or an empty result, so
                            // the next click asks the server again.
                            if(!isInitialized) {
                                UsAsync.execute(etInput.getContext(), new UsAsync.OnExecuteCallback<List<Customer>>() {

                                    @Override
                                    protected void onPreExecute() {
                                        listView.clear();
                                    }

                                    @Override
                                    public List<Customer> doInBackground() throws UsRetrofit.ResponseException, IOException {
                                        Response<List<Customer>> res = DefRest.DEF_USUNG_COMMON.getCustomers(setting.second).execute();
                                        if(res.isSuccessful()) {
                                            return res.body();
                                        }
                                        UsToast.showErrorBody(context, res);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(List<Customer> customers) {
                                        if(customers != null) {

                                            if(customers.size() == 0) {
                                                UsToast.show(context, R.string.msg_empty_found);
                                            }
                                            else {
                                                for(Customer customer : customers) {
                                                    cdsList.add(new CDS(customer.CD_CUSTOMER, customer.DS_CUSTOMER));
                                                }

                                                if(!cdsList.isEmpty()) {
                                                    isInitialized = true;
                                                    // Clicks again now that isInitialized is true, so
                                                    // the fresh list is shown through the filter branch
                                                    // below.
                                                    etInput.performButtonClick();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            else {
                                listView.clear();
                                String keyword = etInput.getText();
                                for (CDS cds : cdsList) {
                                    // Code and name are uppercased before the match, but the
                                    // keyword is used as typed; an empty keyword lists every
                                    // cached customer.
                                    String cd = cds.getCode().toUpperCase();
                                    String ds = cds.getDisplay().toUpperCase();

                                    if (keyword.isEmpty() || cd.contains(keyword) || ds.contains(keyword)) {

                                        // The customer already in DefSetting.CD_CUSTOMER is left
                                        // out, compared by its original code.
                                        if (StringUtils.equals(DefSetting.CD_CUSTOMER, cds.getCode())) {
                                            continue;
                                        }
                                        Row row = listView.newRow();
                                        row.setTag(cds);
                                        row.cell(DefHeader.DS_CUSTOMER).setText(cds.getDisplay());
                                        row.cell(DefHeader.CD_CUSTOMER).setText(cds.getCode());
                                    }
                                }
                                // Rows are added first and the adapter is told once, after the
                                // loop.
                                listView.notifyDataSetChanged();
                            }
                        }

                    });
                }

                @Override
                public void onShowingDailog(AlertDialog dialog, Button btn_positive, Button btn_negative) {
                    // Runs the first click as soon as the dialog shows, so the list loads without
                    // user input.
                    etInput.performButtonClick();
                }

                private void replaceActivity(CDS cds) {
                    // Resets master.db, info.db and stylies.db on a separate thread; each is
                    // skipped when not found or not existing.
                    new Thread(() -> {
                        try {
                            UsSQLiteHelper sqLiteHelper = ProjectManager.dbHelper().findDbByDbName("master.db");
                            if(sqLiteHelper != null && sqLiteHelper.exist()) {
                                sqLiteHelper.initialize();
                            }
                            sqLiteHelper = ProjectManager.dbHelper().findDbByDbName("info.db");
                            if(sqLiteHelper != null && sqLiteHelper.exist()) {
                                sqLiteHelper.initialize();
                            }
                            sqLiteHelper = ProjectManager.dbHelper().findDbByDbName("stylies.db");
                            if(sqLiteHelper != null && sqLiteHelper.exist()) {
                                sqLiteHelper.initialize();
                            }
                        }
                        catch (UsRetrofit.ResponseException e) {
                            // 초기화 실패는 무시
                        }
                    }).start();

                    // These run at once without waiting for the database thread above to finish.
                    DefSetting.CD_CUSTOMER = cds.getCode();
                    DefSetting.DS_CUSTOMER = cds.getDisplay();
                    // The customer type comes from the pair registered for this menu.
                    DefSetting.TP_CUSTOMER = setting.first;

                    DefCommon.finishAndNextMainMenuActivity(context, menu);
                }

                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    // Needs a row chosen first; selection is on through isSelectRow(true).
                    if(listView.getSelectedRow() == null) {
                        UsToast.show(context, R.string.msg_no_selected);
                    }
                    else {
                        replaceActivity((CDS) listView.getSelectedRow().getTag());
                    }
                }
            })
            .listenScanner()
            .setTitle(context.getString(R.string.common_customer) + " " + context.getString(R.string.common_search))
            .show();
        }
    }

    @Override
    public String getTitleRes(Context context) {
        // A fixed title; the context is not used.
        return "NCAT RFID ADMIN";
    }

    protected abstract void setMainMenu(MenuInitializer addMenu);

    public class MenuInitializer {
        /**
         * Registers one menu: its button in display order and its customer type and URL pair;
         * adding the same menu twice overwrites both, and returning this allows chained calls.
         */
        public MenuInitializer add(AbstMain mainMenu, int btnRes, String customerType, String httpMethodUrl) {
            mMenuMap.put(mainMenu, btnRes);

            mMenuSettingMap.put(mainMenu, Pair.create(customerType, httpMethodUrl));

            return this;
        }
    }
}
