/*
 * Configures the app at startup by handing its own services and listeners to a
 * ProjectManagerBuilder and then calling create(). The login service shows a warehouse spinner
 * that is filled from the server, and each successful login stores the chosen warehouse in
 * UsPref.LAST_SELECT_WAREHOUSE. That stored choice is read back to preselect the spinner on later
 * logins and to refresh the user display names when the customer department changes. The remaining
 * pieces set the version check, the update and stale-data dialogs, barcode lookup and product
 * display, the two SQLite databases with session-bound query parameters, and the download form's
 * options.
 */
package com.ixmenex.ncat.app;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.database.ParamSetter;
import com.ixmenex.common.dialog.AbstDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.Form_Def_Cmn_Download;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Info_Null;
import com.ixmenex.common.model.LoginRequest;
import com.ixmenex.common.model.LoginResponse;
import com.ixmenex.common.model.WareHouse;
import com.ixmenex.common.project.ProjectManagerBuilder;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.db.DefaultSQLiteHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.listener.OnUpdateListener;
import com.ixmenex.common.project.service.DefaultIntroLayoutService;
import com.ixmenex.common.project.service.DefaultLoginLayoutService;
import com.ixmenex.common.scanner.EQUIPMENT;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.app.menu.Main;
import com.ixmenex.ncat.app.menu.Sub;
import com.ixmenex.ncat.database.SQLiteHelper;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.scanner.FormScannerOption;
import com.ixmenex.ncat.utils.Setting;
import com.ixmenex.ncat.utils.UsCommon;
import com.ixmenex.ncat.utils.UsPref;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

public class UsApp extends AbstApp {

    @Override
    protected void init() {
        // Every setter returns the builder, so the whole configuration is one chain. Nothing takes
        // effect until create() runs at the end of init().
        ProjectManagerBuilder builder = new ProjectManagerBuilder(this)
                .setExceptionReportUrl("http://pda.scanner-app.example/base/reportError")
                .setIntroLayoutService(new DefaultIntroLayoutService() {
                    @Override
                    public Response getVersionCheckResponse() throws IOException {
                        // This is a blocking execute() call, so the framework must invoke it off
                        // the main thread. The raw Response is returned unchanged for the
                        // framework to interpret.
                        return Rest.USUNG.common_version().execute();
                    }
                })
                .setLoginLayoutService(new DefaultLoginLayoutService<Info_Null>() {
                    // The spinner is kept in a field because validation and onLoginSuccess must
                    // read its selection after the views have been initialised.
                    private UsSpinner mSpinner1;

                    @Override
                    protected void onInitializeViews(UsSpinner mSpinner1) {
                        this.mSpinner1 = mSpinner1;

                        mSpinner1.setVisibility(View.VISIBLE);
                        mSpinner1.setHint(R.string.common_warehouse);
                        // The callback fetches warehouses synchronously and adds each one as a
                        // code and display pair. Returning true reports that items were loaded. On
                        // an HTTP error it toasts the error body and returns false.
                        mSpinner1.setOnInitializeTouchListener((context, mSpinner) -> {
                            Response<List<WareHouse>> response = Rest.USUNG.common_warehouse().execute();
                            if (response.isSuccessful()) {
                                for (WareHouse item : response.body()) {
                                    mSpinner.add(new CDS(item.CD_WAREHOUSE, item.DS_WAREHOUSE));
                                }
                                return true;
                            } else {
                                UsToast.show(context, response.errorBody().string());
                                return false;
                            }
                        });

                        CDS cds = UsPref.LAST_SELECT_WAREHOUSE.get();
                        if (cds != null) {
                            mSpinner1.setTempCds(cds);
                        }
                    }

                    @Override
                    protected Integer checkAndGetLoginRequestValidateStrRes() {
                        // Returns a string resource id as the validation error, or null to let the
                        // login proceed. The only rule is that a warehouse must be selected.
                        if (mSpinner1.getSelectedCDS() == null) return R.string.msg_input_warehouse;
                        return null;
                    }

                    @Override
                    protected Response<LoginResponse<Info_Null>> getLoginResponse(LoginRequest request) throws IOException {
                        return Rest.USUNG.auth_login(request).execute();
                    }

                    @Override
                    protected void onLoginSuccess(LoginResponse<Info_Null> response) {
                        CDS selectedCDS = mSpinner1.getSelectedCDS();
                        UsPref.LAST_SELECT_WAREHOUSE.set(selectedCDS);
                        DefSetting.CD_CUSTOMER = selectedCDS.getCode();
                        // The chained assignment sets DS_CUSTOMER first and then DS_USER, both to
                        // the warehouse's display text.
                        Setting.DS_USER = Setting.DS_CUSTOMER = selectedCDS.getDisplay();
                    }

                    @Override
                    protected AbstMain getAbstMain(LoginResponse<Info_Null> response) {
                        // Every login lands on the same main menu, whatever the response contains.
                        return Main.COMMON;
                    }
                })
                .setOnProjectListener(new OnProjectListener() {
                    @Override
                    public void checkOldDatas(Context context) {
                        if (UsPref.LAST_UPDATE.get() != null) {
                            // Both timestamps are stripped of dashes and cut to eight characters,
                            // so only the day part is compared. A download earlier the same day
                            // never triggers the prompt, and any earlier day does.
                            if (!ObjectUtils.equals(UsPref.LAST_UPDATE.get().replace("-", "").substring(0, 8), UsCommon.getDetailDisplayDate(null).replace("-", "").substring(0, 8))) {
                                UsDlgSimple.build(context, new AbstDialog.OnDialogListener() {
                                    @Override
                                    public void onPositiveBtnClick() {
                                        ((MenuActivity) context).replaceFragment(Sub.CMN_DOWNLOAD);
                                    }

                                    @Override
                                    public void onNegativeBtnClick() { }
                                }).setMsg(R.string.msg_need_download, UsPref.LAST_UPDATE.get().substring(0, 10)).setPositiveButtonListener(R.string.common_ok).show();
                            }
                        }
                    }

                    @Override
                    public void onNeedUpdate(Context context, UsRetrofit.NeedUpdateException e, OnUpdateListener onUpdateListener) {
                        UsDlgSimple.build(context, new AbstDialog.OnDialogListener() {
                            @Override
                            public void onPositiveBtnClick() {
                                // The context must be an Activity, because it is cast before the
                                // download and install of the APK from the exception's URL.
                                UsCommon.updateAPK(((Activity) context), e.getUpdateUrl());
                            }

                            @Override
                            public void onNegativeBtnClick() {
                                // A listener may be absent, so cancelling without one just closes
                                // the dialog.
                                if (onUpdateListener != null) onUpdateListener.onUserCancel();
                            }
                        }).setMsg(R.string.msg_update).setPositiveButtonListener(R.string.common_update).setNegativeButton().show();
                    }

                    @Override
                    public void setBrandLogo(Context context, ImageView imageView) {
                        imageView.setImageResource(R.drawable.menu_bot_logo);
                    }

                    @Override
                    public void onCustomerDepartsChanged(CustomerDepart customerDepart) {
                        DefSetting.DS_USER = DefSetting.DS_CUSTOMER = UsPref.LAST_SELECT_WAREHOUSE.get().getDisplay();
                    }

                    @Override
                    public void createTables(Context context) {

                    }

                    @Override
                    public boolean initReadingResource(Context context) {
                        // Returning false tells the framework that this app has no reading
                        // resources to initialise.
                        return false;
                    }
                })
                .setOnScannerSettingListener(new OnScannerSettingListener() {
                    @Override
                    public Class<? extends AbstFormScannerOption> getAbstFormScannerOptionImpl() {
                        return FormScannerOption.class;
                    }

                    @Override
                    public EQUIPMENT[] useScanner() {
                        // Only one scanner type is enabled.
                        return new EQUIPMENT[]{EQUIPMENT.BLUEBIRD_BARCODE};
                    }

                    @Override
                    public JsonObject onConvertBarcodeToProduct(String code) {
                        // The scanned code is looked up synchronously through the static query
                        // service, and the product is returned as raw JSON.
                        return StaticQueryService.CMN.getProduct(code).execute();
                    }

                    @Override
                    public String displayProduct(Product.Field key, Product item) {
                        switch (key) {
                            case PRODUCT_CODE:
                                // Style, color and size are joined with dashes. Any field that is
                                // null is printed as the text "null".
                                return item.style + "-" + item.color  + "-" + item.size;
                            case PRODUCT_DEGREE_CODE:
                                // The degree is left-padded to two digits inside parentheses. For
                                // example, style AB, degree "3", color BK and size 95 gives
                                // "AB(03)-BK-95". A degree longer than two characters is kept
                                // whole.
                                return item.style + "(" + StringUtils.leftPad(item.degree, 2, "0") + ")-" + item.color  + "-" + item.size;
                        }
                        // Any other Field value has no display form and yields null.
                        return null;
                    }

                    @Override
                    public List<CodeOption> getCodeOptionList() {
                        // No code options are configured, so the list is empty.
                        return new ArrayList<>();
                    }
                })
                .setDbHelper(new DbHelper(this, builder1 -> builder1
                            // Query parameters filled in from the current session
                            .setDefaultParamSetter(new ParamSetter.Fixed(new ParamSetter.Fixed.OnApplyListener() {
                                // The three names must match the cases in value(). A key listed
                                // here but missing from the switch would resolve to null.
                                private final List keys = new ArrayList<String>() {
                                    {
                                        add("CD_COMPANY");
                                        add("CD_DEPART");
                                        add("DS_MACHINE");
                                    }
                                };

                                @Override
                                public String value(String key) {
                                    // Each value is read from Setting at the time it is requested,
                                    // so the parameters follow the current session.
                                    // Setting.EQUIP_NUM is what fills DS_MACHINE.
                                    switch (key) {
                                        case "CD_COMPANY":
                                            return Setting.CD_COMPANY;
                                        case "CD_DEPART":
                                            return Setting.CD_DEPART;
                                        case "DS_MACHINE":
                                            return Setting.EQUIP_NUM;
                                    }
                                    return null;
                                }

                                @Override
                                public List<String> keys() {
                                    return keys;
                                }
                            }))
                            .addHelper(new DefaultSQLiteHelper(this, "master.db", 1))
                            .addHelper(new SQLiteHelper(this, "data.db", 1){
                                @Override
                                public void onCreate(SQLiteDatabase db) {
                                    // This is the stock-registration header table. Its key is
                                    // company, department, work date and bill, and YN_TRANS
                                    // defaults to 'N' until a row is transmitted.
                                    db.execSQL("CREATE TABLE WMS_REGIST_STOCK_MST(" +
                                            "            CD_COMPANY\t\t    VARCHAR NOT NULL,             CD_DEPART\t\t\tVARCHAR NOT NULL,             DT_WORK\t\t\tDATETIME NOT NULL,            CD_BILL            VARCHAR NOT NULL,             DS_REMARK\t\t\tVARCHAR ,                     DT_TRANS\t\t    DATETIME,                     YN_TRANS\t\t\tCHAR(1) NOT NULL DEFAULT 'N', " +
                                            "\t\tCONSTRAINT PK_WMS_REGIST_STOCK_MST_01 PRIMARY KEY (CD_COMPANY, CD_DEPART, DT_WORK, CD_BILL) " +
                                            "\t);\t");
                                    // This index covers the same columns, in the same order, as
                                    // the primary key.
                                    db.execSQL(" CREATE INDEX IDX_WMS_REGIST_STOCK_MST_01 ON WMS_REGIST_STOCK_MST (CD_COMPANY, CD_DEPART, DT_WORK, CD_BILL) ");
                                    // Detail rows share the header's four key columns and add
                                    // style, color and size. Each bill can therefore hold one
                                    // quantity row per product variant.
                                    db.execSQL("CREATE TABLE WMS_REGIST_STOCK_DET( CD_COMPANY\t\t    VARCHAR NOT NULL,  CD_DEPART\t\t\tVARCHAR NOT NULL,  DT_WORK\t\t    DATETIME NOT NULL, CD_BILL\t\t    VARCHAR NOT NULL,  CD_STYLE\t\t\tVARCHAR NOT NULL,  CD_COLOR\t\t\tVARCHAR NOT NULL,  CD_SIZE\t\t\tVARCHAR NOT NULL,  QT_REAL\t\t\tNUMERIC NOT NULL,  " +
                                            "\t\tCONSTRAINT PK_WMS_REGIST_STOCK_DET_01 PRIMARY KEY (CD_COMPANY, CD_DEPART, DT_WORK, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE) " +
                                            "\t);\t");
                                    // Unlike the header index, this one also includes QT_REAL
                                    // after the full key.
                                    db.execSQL(" CREATE INDEX IDX_WMS_REGIST_STOCK_DET_01 ON WMS_REGIST_STOCK_DET (CD_COMPANY, CD_DEPART, DT_WORK, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, QT_REAL) ");
                                }
                            })))
                .addDefaultFormListener(new Form_Def_Cmn_Download.FormListener() {
                    // Returning false switches off the download form's base-day option.
                    @Override
                    public boolean useDownloadBaseDay() {
                        return false;
                    }
                });

        // This must be the last step, after every setter in the chain has run.
        builder.create();
    }
}
