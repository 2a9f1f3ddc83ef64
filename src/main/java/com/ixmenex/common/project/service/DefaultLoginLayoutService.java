/*
 * Drives the login screen: onCreated wires the activity's views, restores a saved id and password
 * from DefPref, and calls login at once when auto-login was saved. login checks permissions,
 * network and input, then runs the subclass's getLoginResponse through UsAsync. On success it
 * copies the response into the static DefSetting fields and stores the credentials and checkbox
 * states. A non-master user then gets a customer depart chosen and local databases prepared before
 * opening the menu from getAbstMain; everyone else opens AdminMenuActivity. onCreated must run
 * before login, because login reads mActivity and both checkboxes.
 */
package com.ixmenex.common.project.service;

import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixmenex.R;
import com.ixmenex.common.app.AdminMenuActivity;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.DefMain;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Info;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.db.UsSQLiteHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * T is the payload type carried by LoginResponse; subclasses fix it through getLoginResponse and
 * getAbstMain.
 */
public abstract class DefaultLoginLayoutService<T extends Info> extends LoginLayoutService {

    /**
     * Assigned in onCreated; login and every callback dereference it, so they need onCreated to
     * have run first.
     */
    protected LoginActivity mActivity;
    protected UsSpinner mSpBrand;
    protected EditText mEtId;
    protected EditText mEtPassword;
    protected Button mBtnLogin;
    protected CheckBox cbSaveId;
    /**
     * Enabled only while cbSaveId is checked; both states are written to DefPref only after a
     * successful login.
     */
    protected CheckBox cbAutoLogin;

    @Override
    public final void onCreated(final LoginActivity mActivity) {
        this.mActivity = mActivity;
        this.mActivity.requestDefaultPermission();
        // The shop field, its search button and the brand spinner are all hidden; a subclass can
        // show the spinner again in onInitializeViews.
        this.mActivity.findViewById(R.id.login_et_shop).setVisibility(View.GONE);
        this.mActivity.findViewById(R.id.login_btn_popupSearchShop).setVisibility(View.GONE);

        mSpBrand = (UsSpinner)mActivity.findViewById(R.id.login_sp_brand);
        mSpBrand.setVisibility(View.GONE);

        mEtId = (EditText)this.mActivity.findViewById(R.id.login_et_id);
        // The AllCaps filter upper-cases typed text, so typing "ab1" yields "AB1" as the id.
        mEtId.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        mEtPassword = (EditText)this.mActivity.findViewById(R.id.login_et_password);

        mBtnLogin = (Button)this.mActivity.findViewById(R.id.login_btn_login);
        // Both values are trimmed, so " a1 " is sent as "a1" and a whitespace-only entry becomes
        // empty and is rejected by login.
        mBtnLogin.setOnClickListener(view -> login(mEtId.getText().toString().trim(), mEtPassword.getText().toString().trim()));

        cbSaveId = (CheckBox)this.mActivity.findViewById(R.id.login_cb_saveId);
        // The lambda reads cbAutoLogin, which is assigned a few lines later; this works because
        // the listener first fires at the setChecked call below, after that assignment.
        cbSaveId.setOnCheckedChangeListener((buttonView, checked) -> {
            cbAutoLogin.setEnabled(checked);
        });

        cbAutoLogin = (CheckBox)this.mActivity.findViewById(R.id.login_cb_autoLogin);

        // Runs before the saved values are restored, so subclass setup is in place before a
        // possible auto-login.
        onInitializeViews(mSpBrand);

        // Auto-login is honoured only when save-id was also stored as checked.
        if (DefPref.CHECK_SAVE_ID.get()) {
            cbSaveId.setChecked(true);
            String lastId = DefPref.LAST_LOGIN_ID.get();
            mEtId.setText(lastId);
            if (DefPref.CHECK_AUTO_LOGIN.get()) {
                cbAutoLogin.setChecked(true);
                String lastPassword = DefPref.LAST_LOGIN_PS.get();
                mEtPassword.setText(lastPassword);
                // Logs in immediately with the stored values, which were written by an earlier
                // successful login.
                login(lastId, lastPassword);
            }
        } else {
            // With no saved id, auto-login stays disabled until the user checks save-id.
            cbAutoLogin.setEnabled(false);
        }

        // Holding the logo for 5 seconds opens a test dialog to enter CD_DEPART / TP_CUSTOMER
        this.mActivity.findViewById(R.id.login_sub_logo).setOnTouchListener(new View.OnTouchListener() {

            // The handler and the runnable are shared by every touch event on the logo, so a later
            // ACTION_UP can cancel the callback that ACTION_DOWN posted.
            Handler handler = new Handler();
            Runnable run = () -> {
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setOrientation(LinearLayout.VERTICAL);

                final UsEditText etCdDepart = new UsEditText(mActivity);
                etCdDepart.setTitleWeight(0.3f);
                etCdDepart.setTitle("CD_DEPART");
                etCdDepart.setAllCaps(true);

                final UsEditText etTpCustomer = new UsEditText(mActivity);
                etTpCustomer.setTitleWeight(0.3f);
                etTpCustomer.setTitle("TP_CUSTOMER");
                etTpCustomer.setInputType(InputType.TYPE_CLASS_NUMBER);

                layout.addView(etCdDepart);
                layout.addView(etTpCustomer);

                UsDlgSimple.build(mActivity, new AbstDialog.OnDialogListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        // Values are copied as typed into DefSetting, without the
                        // DefSetting.clear() that login performs, before jumping to the
                        // DefMain.TEST menu.
                        DefSetting.CD_DEPART = etCdDepart.getText();
                        DefSetting.TP_CUSTOMER = etTpCustomer.getText();
                        DefCommon.finishAndNextMainMenuActivity(mActivity, DefMain.TEST);
                    }
                }).setView(layout).setNegativeButton().show();
            };

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_DOWN schedules the dialog for 5000 ms later, and ACTION_UP or
                // ACTION_CANCEL removes it, so only a press held for at least 5 s opens it.
                // Returning true consumes every event, so this view keeps getting the gesture
                // until it ends.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        handler.postDelayed(run, 5000);
                        break;
                    case MotionEvent.ACTION_CANCEL :
                        handler.removeCallbacks(run);
                        break;
                    case MotionEvent.ACTION_UP :
                        handler.removeCallbacks(run);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Hook for subclass view setup; the default does nothing.
     */
    protected void onInitializeViews(UsSpinner spinner) {
        // do nothing
    }

    /**
     * Called right before the activity is left for either the main menu or the admin menu.
     */
    protected void onFinishAndNextMainMenuActivity(LoginResponse response) {

    }

    /**
     * Sets TP_ACCESS and TP_KILL to a fixed value; an override that skips super leaves them unset
     * after DefSetting.clear(). Called only on the non-master path, after the depart fields are
     * set.
     */
    protected void onLoginSuccess(LoginResponse<T> response) {
        DefSetting.TP_ACCESS = "4B324B52";
        DefSetting.TP_KILL = "4B324B52";
    }

    /**
     * Chooses the main menu opened once database preparation finishes.
     */
    protected abstract AbstMain getAbstMain(LoginResponse<T> response);

    /**
     * Called inside UsAsync's doInBackground, so it may block on network I/O.
     */
    protected abstract Response<LoginResponse<T>> getLoginResponse(LoginRequest loginRequest) throws IOException;

    /**
     * Returning a string resource id aborts login and shows that message; null lets login go on.
     * It is consulted only when id and password are both non-empty.
     */
    protected Integer checkAndGetLoginRequestValidateStrRes() {
        return null;
    }

    protected void onBeforLogin() {
        //do nothing
    }

    public void login(String id, String password) {

        // Without permissions, a dialog is shown whose listener requests them again; login is not
        // retried afterwards.
        if (!mActivity.checkSelfDefaultPermissions()) {
            UsDlgSimple.build(mActivity, (AbstListenDialog.OnListenDialogListener) () -> {
                mActivity.requestDefaultPermission();
            })
                    .setMsg(R.string.msg_need_permission).show();
            return;
        }

        if (!DefCommon.isNetworkConnected(mActivity)) {
            UsDlgSimple.build(mActivity).setMsg(R.string.msg_network_isnt_connected).show();
            return;
        }

        // Cleared before validation, so even an attempt rejected for an empty field leaves
        // DefSetting empty.
        DefSetting.clear();
        onBeforLogin();
        Integer strRes = null;

        // An empty id is reported first, so empty id and empty password together show only
        // msg_req_id.
        if (id.length() < 1) {
            strRes = R.string.msg_req_id;
        } else if(password.length() < 1) {
            strRes = R.string.msg_req_password;
        }

        if (strRes == null) {
            strRes = checkAndGetLoginRequestValidateStrRes();
        }

        if (strRes != null) {
            UsDlgSimple.build(mActivity).setMsg(strRes).show();
        } else {
            // Final copies so the anonymous callbacks can capture them and store them after the
            // response arrives.
            final String repId = id;
            final String rePassword = password;

            UsAsync.execute(mActivity, new UsAsync.OnExecuteCallback<LoginResponse<T>>() {
                @Override
                public LoginResponse<T> doInBackground() throws IOException, UsRetrofit.ResponseException {
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.CD_USER = repId;
                    loginRequest.DS_PASSWORD = rePassword;
                    Response<LoginResponse<T>> response = getLoginResponse(loginRequest);

                    // A non-successful response shows the error body text and returns null, which
                    // makes onPostExecute do nothing.
                    if (response.isSuccessful()) {
                        return response.body();
                    } else {
                        UsDlgSimple.build(mActivity).setMsg(response.errorBody().string()).show();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(LoginResponse<T> loginResponse) {

                    if (loginResponse != null) {

                        // The two literals compared differ, so this guard stops a non-master user
                        // who has no assigned customer departs, with a toast and no navigation.
                        if(!StringUtils.equals("NCAT", "FOREST") && !loginResponse.YN_MASTER && loginResponse.ASSIGNED_CUSTOMER_DEPARTS.size() == 0) {
                            UsToast.show(mActivity, R.string.msg_no_brand_at_login);
                            return;
                        }

                        DefSetting.CD_COMPANY = "NCAT";
                        DefSetting.IS_ADMIN = loginResponse.YN_MASTER;
                        DefSetting.EQUIP_NUM = loginResponse.DS_MACHINE;
                        DefSetting.TP_CUSTOMER = loginResponse.TP_CUSTOMER;
                        DefSetting.CD_USER = repId;
                        DefSetting.DS_USER = loginResponse.DS_USER;
                        DefSetting.ASSIGNED_CUSTOMER_DEPARTS = loginResponse.ASSIGNED_CUSTOMER_DEPARTS;
                        DefSetting.DM_SERVERTIME = loginResponse.DM_SERVERTIME;
                        // The password is stored on every successful login; the checkboxes only
                        // decide whether onCreated reads it back.
                        DefPref.LAST_LOGIN_ID.set(repId);
                        DefPref.LAST_LOGIN_PS.set(rePassword);
                        DefPref.CHECK_SAVE_ID.set(cbSaveId.isChecked());
                        DefPref.CHECK_AUTO_LOGIN.set(cbAutoLogin.isChecked());

                        // With the literals differing, a non-master user whose TP_CUSTOMER is not
                        // "1" takes the depart path; masters and type "1" go to the admin menu.
                        if (StringUtils.equals("NCAT", "FOREST") || (!loginResponse.YN_MASTER && !loginResponse.TP_CUSTOMER.equals("1"))) {
                            CustomerDepart assignedCustomerDepart = null;

                            // A saved depart is reused only if an assigned entry matches both
                            // CD_CUSTOMER and CD_DEPART; otherwise index 0 is taken and saved. The
                            // guard above ensures a non-master user has at least one entry here.
                            if (DefPref.LAST_LOGIN_CUSTOMER_DEPART.exist()) {
                                CustomerDepart preAssignedCustomerDepart = DefPref.LAST_LOGIN_CUSTOMER_DEPART.get();
                                assignedCustomerDepart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.get(customerDepart ->
                                    customerDepart.CD_CUSTOMER.equals(preAssignedCustomerDepart.CD_CUSTOMER)
                                        && customerDepart.CD_DEPART.equals(preAssignedCustomerDepart.CD_DEPART));
                            }

                            if (assignedCustomerDepart == null) {
                                assignedCustomerDepart = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.get(0);
                                DefPref.LAST_LOGIN_CUSTOMER_DEPART.set(assignedCustomerDepart);
                            }

                            DefSetting.CD_DEPART = assignedCustomerDepart.CD_DEPART;
                            DefSetting.DS_DEPART = assignedCustomerDepart.DS_DEPART;
                            DefSetting.CD_CUSTOMER = assignedCustomerDepart.CD_CUSTOMER;
                            DefSetting.DS_CUSTOMER = assignedCustomerDepart.DS_CUSTOMER;

                            // Reader connection times and counters restart from empty or zero for
                            // each login.
                            DefPref.START_READER_CONNECTION_TIME.set("");
                            DefPref.END_READER_CONNECTION_TIME.set("");
                            DefPref.TRY_CONNECTION_TIMES.set(0);
                            DefPref.FAIL_CONNECTION_TIMES.set(0);
                            DefPref.DISCONNECT_TIMES.set(0);

                            onLoginSuccess(loginResponse);
                            
                            UsAsync.execute(mActivity, new UsAsync.OnExecuteCallback<Boolean>() {
                                @Override
                                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException {
                                    // master.db is downloaded when absent, otherwise initialized;
                                    // if SHOP_MST lacks table or data it is downloaded again and
                                    // initialized, then RfidCodeUtils is initialized. A null
                                    // helper skips the whole block.
                                    UsSQLiteHelper dbHelper = ProjectManager.dbHelper().findDbByDbName("master.db");

                                    if(dbHelper != null) {
                                        if(!dbHelper.exist()) dbHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
                                        else dbHelper.initialize();

                                        if(!dbHelper.isTableAndDataExist("SHOP_MST")) {
                                            dbHelper.downlaod(DefRest.DEF_USUNG_COMMON.getMasterDb());
                                            dbHelper.initialize();
                                        }

                                        RfidCodeUtils.initialize();
                                    }

                                    // info.db follows the same download-or-initialize rule,
                                    // without a table check.
                                    dbHelper = ProjectManager.dbHelper().findDbByDbName("info.db");

                                    if(dbHelper != null) {
                                        if(!dbHelper.exist()) dbHelper.downlaod(DefRest.DEF_USUNG_COMMON.getInfoDb());
                                        else dbHelper.initialize();
                                    }

                                    // stylies.db is only initialized when present and is never
                                    // downloaded here.
                                    dbHelper = ProjectManager.dbHelper().findDbByDbName("stylies.db");

                                    if(dbHelper != null) {
                                        if(dbHelper.exist()) dbHelper.initialize();
                                    }

                                    // The result is fixed at true; onPostExecute ignores it and
                                    // always navigates.
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    onFinishAndNextMainMenuActivity(loginResponse);
                                    DefCommon.finishAndNextMainMenuActivity(mActivity, getAbstMain(loginResponse));
                                }
                            });
                        } else {
                            // This path skips depart selection, onLoginSuccess and all database
                            // preparation.
                            onFinishAndNextMainMenuActivity(loginResponse);
                            DefCommon.finishAndNextActivity(mActivity, AdminMenuActivity.class);
                        }
                    }
                }
            });
        }
    }
 }
