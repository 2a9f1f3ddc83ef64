/*
 * Base fragment for sub-menu screens. It inflates a shared frame with a top bar, a scrolling
 * content area that the subclass fills through getContentView, and a bottom row of buttons built
 * at run time. onCreate reads the FormSub from the arguments. onCreateView then wires the top bar
 * to the global DefSetting values and calls onAfterViews, and onStart sets up the scanner before
 * calling onStartView. Helper methods add bottom buttons that run REST calls through UsAsync and
 * show result dialogs, clear the form through onCustomerDepartChanged, or confirm closing, while
 * scanner callbacks keep an optional status view in step with the reading state.
 */
package com.ixmenex.common.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixmenex.R;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuState;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsCountTextView;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstSubMenuFragment extends Fragment implements View.OnClickListener, OnScannerListener {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Host activity, set in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException. It is the context for the toasts and dialogs shown from this class.
     */
    public MenuActivity root;
    /**
     * Menu descriptor read from the fragment arguments in onCreate; its state decides whether the
     * subclass content or a placeholder layout is shown.
     */
    private FormSub mManutype;
    protected TextView mTvTopCustomer, mTvTopBrand;
    protected LinearLayout mBottomButtonLayout;
    protected View mBaseView;
    private View mTopBar;

    /**
     * Optional view that mirrors the scanner reading state; it stays null until
     * setScannerStatusView is called, and reading-state updates are skipped while it is null.
     */
    private View mStatusView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        root = (MenuActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold a FormSub under the MenuType class name key; if the
        // arguments or that entry are absent, this line or the next throws NullPointerException.
        mManutype = (FormSub) getArguments().getSerializable(MenuType.class.getName());
        // Publishes this menu's sub-menu value globally in DefSetting, so the most recently
        // created sub-menu fragment determines it.
        DefSetting.DS_SUBMENU = mManutype.getSubmenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forms that implement DefaultForm must supply a non-null listener from onDefault;
        // otherwise a toast is shown and no view is created.
        if (this instanceof DefaultForm) {
            if (((DefaultForm) this).onDefault() == null) {
                UsToast.show(root, "DefaultFormListener is null.");
                return null;
            }
        }
        mBaseView = inflater.inflate(R.layout.fragment_base_submenu, container, false);
        mBottomButtonLayout = (LinearLayout) mBaseView.findViewById(R.id.submenu_bottom_btn_layout);
        mTopBar = mBaseView.findViewById(R.id.include);
        View contentView = null;
        try {
            // Menus in DEBUG state show a fixed placeholder layout instead of the subclass
            // content.
            if (mManutype.state() == MenuState.DEBUG) {
                contentView = inflater.inflate(R.layout.sub_not_releaseed, null, false);
            } else {
                contentView = getContentView(inflater);
            }
            // A null content view leaves the scroll area empty. Any exception while building the
            // content is printed and swallowed, so the frame, top bar and buttons still appear.
            if (contentView != null)
                ((ScrollView) mBaseView.findViewById(R.id.submenu_content)).addView(contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTvTopCustomer = mBaseView.findViewById(R.id.top_store_title);
        mTvTopBrand = mBaseView.findViewById(R.id.top_brand_title);
        // The top-bar selectors are wired only when the assigned customer/department list is null
        // or has more than one entry.
        if (DefSetting.ASSIGNED_CUSTOMER_DEPARTS == null || DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() > 1) {

            // Customer type "2" lets both labels open the change dialog, typed DEPART for the
            // brand label and CUSTOMER for the customer label. After a change, the top bar is
            // refreshed and the subclass form is reset.
            if ("2".equals(DefSetting.TP_CUSTOMER)) {
                mTvTopBrand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
                mTvTopBrand.setOnClickListener(v -> DefStaticDlg.changeCustomerDepart(root, CustomerDepart.Type.DEPART, () -> {
                    updateTopbar();
                    onCustomerDepartChanged();
                }));
                mTvTopCustomer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
                mTvTopCustomer.setOnClickListener(v -> DefStaticDlg.changeCustomerDepart(root, CustomerDepart.Type.CUSTOMER, () -> {
                    updateTopbar();
                    onCustomerDepartChanged();
                }));

            } else {
                // Other customer types get only the brand selector, with no type filter. The
                // customer label becomes a shop search only for one specific company code combined
                // with customer type "9".
                mTvTopBrand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
                mTvTopBrand.setOnClickListener(v -> DefStaticDlg.changeCustomerDepart(root, null, () -> {
                    updateTopbar();
                    onCustomerDepartChanged();
                }));
                if (DefSetting.CD_COMPANY.equals("K2KOREA") && "9".equals(DefSetting.TP_CUSTOMER)) {
                    mTvTopCustomer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_us_date_view, 0);
                    // The search lists each shop as its CD_SHOP code and display name. Picking one
                    // stores the code and display in DefSetting and updates only the customer
                    // label, not the whole top bar.
                    mTvTopCustomer.setOnClickListener(v ->
                            DefStaticDlg.searchCustomer(root, CustomerType.SHOP,
                                    p -> DefRest.getString(p.second, "CD_SHOP") + " : " + p.first.getDisplay(),
                                    cds -> {
                                        DefSetting.CD_CUSTOMER = cds.getCode();
                                        DefSetting.DS_CUSTOMER = cds.getDisplay();
                                        mTvTopCustomer.setText(DefSetting.DS_CUSTOMER);
                                        onCustomerDepartChanged();
                                    }));
                }
            }
        }
        // Fills both labels even when the bar is hidden right after.
        updateTopbar();
        // Null or single-entry assignment lists hide the bar. A list with several entries keeps
        // the bar visible with selectors, and an empty list keeps it visible but without
        // selectors.
        if(DefSetting.ASSIGNED_CUSTOMER_DEPARTS == null || DefSetting.ASSIGNED_CUSTOMER_DEPARTS.size() == 1) {
            useTopbar(false);
        }
        // The subclass hook runs after the frame, the top bar and the content exist, so it can
        // look up any of their views in mBaseView.
        onAfterViews(mBaseView);

        // Runs on every view creation, so the warning repeats each time the fragment's view is
        // rebuilt.
        alertPdaOperationHour();
        return mBaseView;
    }

    // Warns when an EF4/EF5 device has been running for more than 500 hours since boot
    protected final void alertPdaOperationHour() {
        // Uptime excludes deep sleep. The cast truncates, so 500 hours 59 minutes gives 500 and
        // shows no warning, while 501 hours does.
        int time = (int) TimeUnit.MILLISECONDS.toHours(SystemClock.uptimeMillis());
        if (time > 500 && (Build.MODEL.startsWith("EF5") || StringUtils.startsWithAny(Build.MODEL, "EF4", "EF5"))) {
            UsDlgSimple.build(root, () -> {
            }).setMsg(getString(R.string.msg_warning_operate_hour, time)).show();
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    protected void useTopbar(boolean use) {
        mTopBar.setVisibility(use ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the status view to not-reading before any scanner setup.
        isScannerReading(false);
        // initializeScanner receives whether a scanner is already connected. A reconnect to the
        // last saved scanner is requested only when the subclass returns true, and it is skipped
        // when none is saved or for one stored model name.
        if (initializeScanner(ScannerHelper.IsConnected()))
            if (DefPref.LAST_CONNECTED_SCANNER.get() != null
                    && !DefPref.LAST_CONNECTED_SCANNER.get().getDisplay().equals("KDC280")) {
                ScannerHelper.requestConnectLastScanner();
            }
        // The subclass hook runs on every start, after the scanner setup.
        onStartView();
    }

    protected void onAfterViews(View view) {

    }

    protected void onStartView() {

    }

    /**
     * Called at the end of each updateTopbar, so subclasses can restyle the bar after the labels
     * are set.
     */
    protected void onHandleTopbar(View topView, TextView brandView, TextView customerView) {
    }

    public FormSub getManutype() {
        return mManutype;
    }

    /**
     * Returns the subclass layout that is placed inside the scroll view; null leaves the area
     * empty.
     */
    public abstract View getContentView(LayoutInflater inflater);

    /**
     * Chooses the customer label from DefSetting. With no main menu it shows DS_CUSTOMER, or
     * DS_USER when that is empty. Main menu "M" shows the shop, "S" the supplier warehouse, and
     * any other value the user. The brand label shows DS_BRAND, or DS_DEPART when DS_BRAND is
     * empty.
     */
    public void updateTopbar() {
        String customer;
        if (StringUtils.isEmpty(DefSetting.DS_MAINMENU)) {
            customer = StringUtils.isEmpty(DefSetting.DS_CUSTOMER) ? DefSetting.DS_USER : DefSetting.DS_CUSTOMER;
        } else {
            switch (DefSetting.DS_MAINMENU) {
                case "M":
                    customer = DefSetting.DS_SHOP;
                    break;
                case "S":
                    customer = DefSetting.DS_SUPPLIER_WH;
                    break;
                default:
                    customer = DefSetting.DS_USER;
                    break;
            }
        }
        mTvTopCustomer.setText(customer);
        mTvTopBrand.setText(StringUtils.isEmpty(DefSetting.DS_BRAND) ? DefSetting.DS_DEPART : DefSetting.DS_BRAND);
        onHandleTopbar(mTopBar, mTvTopBrand, mTvTopCustomer);
    }

    @Deprecated
    public Button findBottomBtn(@IdRes int btnId) {
        // Searches the whole base view, not only the bottom row.
        return (Button) mBaseView.findViewById(btnId);
    }

    @Deprecated
    public Button setBtnTitle(Integer btnId, int strResId) {
        return setBtnTitle(btnId, strResId, this);
    }

    @Deprecated
    public Button setBtnTitle(Integer btnId, int strResId, View.OnClickListener listener) {
        // A null id skips the lookup, so each call adds a new button. An id already present in the
        // bottom row reuses that button and relabels it.
        Button btn = btnId != null ? (Button) mBottomButtonLayout.findViewById(btnId) : null;
        if (btn == null) {
            btn = new Button(getActivity());
            if (btnId != null) {
                btn.setId(btnId);
            }
            btn.setBackgroundResource(R.drawable.sel_bottom_background);
            btn.setTextColor(getResources().getColorStateList(R.color.below_button_text_color));
            // Text is 80% of the default font dimension in pixels; for example, a 30 px dimension
            // gives 24 px text.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * getResources().getDimensionPixelSize(R.dimen.font_kor_size_def));
            btn.setGravity(Gravity.CENTER);
            // Zero width with weight 1 shares the row equally among the buttons. The height is 45
            // dp converted to pixels, for example 90 px at density 2.
            btn.setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, getResources().getDisplayMetrics()), 1));
            mBottomButtonLayout.addView(btn);
        }
        btn.setText(strResId);
        // Replaces any earlier listener on a reused button.
        btn.setOnClickListener(listener);
        return btn;
    }

    public Button setBottomButton(int strResId, View.OnClickListener listener) {
        // Passes a null id, so every call appends a new button.
        return setBtnTitle(null, strResId, listener);
    }

    /**
     * Resets the form after a customer or department change; the clear button also uses it as its
     * reset step.
     */
    protected abstract void onCustomerDepartChanged();

    protected void clear() {
    }

    /**
     * Adds a button that runs onCall as a REST request inside UsToast.showIfError, using the admin
     * key function. An applied result clears the form and toasts the server message. Otherwise a
     * dialog titled with that message lists each product's remark and code on error-coloured rows.
     */
    public Button setBottomButtonWithApplyProductCall(@StringRes int strResId,
                                                      Function.P1<Context, String> adminApiKeyFunc,
                                                      @NonNull final UsAsync.OnCall<Apply<List<Ds_Product<Info_Remark>>>> onCall) {
        return setBottomButton(strResId, v -> UsToast.showIfError(root, adminApiKeyFunc, context -> {
                UsAsync.executeRest(context, onCall, (Apply<List<Ds_Product<Info_Remark>>> o) -> {
                    if (o.YN_APPLY) {
                        clear();
                        UsToast.show(context, o.DS_MSG);
                    } else {
                        UsDlgListView.build(context, (dialog, lv) -> {
                            lv.setAdapter(it -> it
                                    .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                    .addHeader(DefHeader.CD_PROD));
                            for (Ds_Product<Info_Remark> info : o.INFO) {
                                Row row = lv.newRow();
                                row.cell(DefHeader.DS_REMARK).setText(info.INFO.DS_REMARK);
                                row.cell(DefHeader.CD_PROD).setText(info.DS_PRODUCT);
                                row.setErrorBackgroundColor();
                            }
                            lv.notifyDataSetChanged();
                        }).setTitle(o.DS_MSG).removeNegativeButton().show();
                    }
                });
                return true;
        }));
    }

    public Button setBottomButtonWithMultiBill(@StringRes int strResId,
                                               Function.P1<Context, String> adminApiKeyFunc,
                                               @NonNull final UsAsync.OnCall<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> onCall) {
        return setBottomButtonWithMultiBill(strResId, adminApiKeyFunc, onCall, null, false);
    }


    /**
     * Adds a button that sends onCall and reports the result for each bill. onSuccess, when given,
     * runs first for every response. successShowOneMessage picks a single bill list with
     * spaced-out remarks instead of the bill/product master-detail view.
     */
    public Button setBottomButtonWithMultiBill(@StringRes int strResId,
                                               Function.P1<Context, String> adminApiKeyFunc,
                                               @NonNull final UsAsync.OnCall<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> onCall,
                                               @Nullable final Action.P2<Context, UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> onSuccess,
                                               boolean successShowOneMessage) {
        return setBottomButton(strResId, v -> UsToast.showIfError(root, adminApiKeyFunc, context -> {
                UsAsync.executeRest(context, onCall, (UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> list) -> {
                    if (onSuccess != null) {
                        onSuccess.apply(context, list);
                    }
                    // A dialog appears only if at least one bill was not applied. When every bill
                    // applied, nothing more is shown here, so any feedback must come from
                    // onSuccess.
                    if (list.contains(o -> !o.INFO.YN_APPLY)) {
                        if (!successShowOneMessage) {
                            UsDlgListView.build(context, (dialog, billListView) -> {

                                        // Master-detail layout: a second list below the bills
                                        // shows the products of the selected bill.
                                        UsListView detailListView = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                                        // Zero height with weight 1 makes the detail list take the
                                        // remaining height.
                                        detailListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)));
                                        detailListView.setAdapter(it -> it
                                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                                .addHeader(DefHeader.CD_PROD));
                                        billListView.setAdapter(it -> it
                                                .addHeader(DefHeader.DT_BILL, R.string.common_dt_work)
                                                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_return_regist_cd_bill))
                                                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
                                                .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                                .setOnRowSelctedChangeListener((oldRow, newRow) -> {
                                                    // Cleared on every selection change, so only the
                                                    // newly selected bill's products remain.
                                                    detailListView.clear();
                                                    // Relies on the bill tag set on each row below.
                                                    for (Ds_Product<Info_Remark> product : ((Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) newRow.getTag()).INFO.PRODUCTS) {
                                                        Row row = detailListView.newRow();
                                                        row.cell(DefHeader.DS_REMARK).setText(product.INFO.DS_REMARK);
                                                        row.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                                                    }
                                                    detailListView.notifyDataSetChanged();
                                                })
                                                .isSelectRow(true)
                                        );

                                        for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : list) {
                                            Row row = billListView.newRow();
                                            row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                            row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                            // The raw RFID flag is shown through the YN_RFID
                                            // replace listener set on this column.
                                            row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID.booleanValue());
                                            row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
                                            row.setTag(bill);
                                            // Each row is coloured by its own bill's result, so
                                            // applied bills appear next to failed ones.
                                            if (bill.INFO.YN_APPLY) {
                                                row.setSuccessBackgroundColor();
                                            } else {
                                                row.setErrorBackgroundColor();
                                            }
                                        }
                                        billListView.notifyDataSetChanged();
                                    }
                            ).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
                        } else {
                            // This variant builds the dialog on root rather than on the callback
                            // context, and it has no detail list.
                            UsDlgListView.build(root, (dialog, billListView) -> {
                                        billListView.setAdapter(it -> it.addHeader(DefHeader.DT_BILL, R.string.common_dt_work)
                                                .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_return_regist_cd_bill).setGravity(Gravity.CENTER))
                                                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
                                                .addHeader(DefHeader.DS_TRANS));
                                        for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : list) {
                                            Row row = billListView.newRow();
                                            row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                            row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                            row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID.booleanValue());
                                            // Doubles each line break in the remark, so "a\nb"
                                            // becomes "a\n\nb", which spaces the lines apart in
                                            // the single list.
                                            row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK.replaceAll("\n", "\n\n"));
                                            row.setTag(bill);
                                            if (bill.INFO.YN_APPLY) {
                                                row.setSuccessBackgroundColor();
                                            } else {
                                                row.setErrorBackgroundColor();
                                            }
                                        }
                                        billListView.notifyDataSetChanged();
                                    }
                            ).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
                        }
                    }
                });
                return true;
        }));
    }

    public Button setBottomButtonToClear(Function.P0<Boolean> needConfirmFunc) {
        return setBottomButtonToClear(needConfirmFunc, null);
    }

    public Button setBottomButtonToClear(Function.P0<Boolean> needConfirmFunc, Action.P0 afterClear) {
        // needConfirmFunc is evaluated on each click, so whether to ask for confirmation can
        // follow the current form state.
        return setBottomButton(R.string.btn_clear, v -> {
            // Without a confirm function, or when it returns false, the form resets at once and
            // afterClear runs. Otherwise both run after confirmation.
            if (needConfirmFunc == null || !needConfirmFunc.apply()) {
                onCustomerDepartChanged();
                if (afterClear != null) {
                    afterClear.apply();
                }
            } else
                UsDlgSimple.build(root, () -> {
                    onCustomerDepartChanged();
                    if (afterClear != null) {
                        afterClear.apply();
                    }
                })
                        .setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
        });
    }

    public Button setBottomButtonToClose(Collection collection) {
        // Hands the collection to showConfirmClose with no save callback.
        return setBottomButton(R.string.btn_close, v -> DefStaticDlg.showConfirmClose(root, collection, null));
    }

    public Button setBottomButtonToClose(Collection collection, DefStaticDlg.OnSave onSave) {
        return setBottomButton(R.string.btn_close, v -> DefStaticDlg.showConfirmClose(root, collection, onSave));
    }

    public void clearBottomBtnAll() {
        // Removes every bottom button, including those added through the id-based helpers.
        mBottomButtonLayout.removeAllViews();
    }

    public void setScannerStatusView(View statusView) {
        mStatusView = statusView;
    }

    private void isScannerReading(boolean isRead) {
        if (mStatusView != null) {
            // Count views get their own reading flag; any other view shows reading through its
            // selected state.
            if (mStatusView instanceof UsCountView) {
                ((UsCountView) mStatusView).isReading(isRead);
            } else if (mStatusView instanceof UsCountTextView) {
                ((UsCountTextView) mStatusView).isReading(isRead);
            } else {
                mStatusView.setSelected(isRead);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /*
    Scanner implement
     */

    public boolean initializeScanner(boolean onlyRegister) {
        // The base returns false, so onStart requests no reconnect unless a subclass overrides
        // this.
        return false;
    }

    @Override
    public void onInitialize() {
        // Runs after a successful connection: it resets the status view and re-registers with
        // onlyRegister true.
        isScannerReading(false);
        initializeScanner(true);
    }

    @Override
    public void onScannerConnect(Context context, boolean connected) {
        if (connected) {
            UsToast.show(context, R.string.msg_scan_connected);
            ScannerHelper.applyCustomSettings();
            // Stores the connection time as a formatted date and restarts the read counter for
            // this connection.
            DefPref.START_READER_CONNECTION_TIME.set(new SimpleDateFormat("yyyy\ub144 MM\ub144 dd\uc77c HH\uc2dcmm\ubd84ss\ucd08").format(new Date()));
            DefSetting.TOTAL_READ_TIMES = 0;
            onInitialize();
        } else {
            UsToast.show(context, R.string.msg_scan_conn_failed);
            // Counts failed connection attempts persistently in preferences.
            DefPref.FAIL_CONNECTION_TIMES.set(DefPref.FAIL_CONNECTION_TIMES.get() + 1);
        }
    }

    @Override
    public void onScannerLost() {
        isScannerReading(false);
        // root is null before attach; in that case only the status view is reset.
        if (root != null) {
            UsToast.show(root, R.string.msg_scan_disconnected);
        }
    }

    @Override
    public void onScannerBarcode(String barcode) {
    }

    @Override
    public void onScannerWrite(boolean success, String msg) {
    }

    @Override
    public void onScannerMode(MODE mode) {
    }

    @Override
    public void onScannerClear() {
    }

    @Override
    public void onScannerStart() {
        isScannerReading(true);
    }

    @Override
    public void onScannerStop() {
        isScannerReading(false);
    }

    public void onScannerStartStop(View statusView) {
        // A selected view means the scanner is reading, so the click stops it; otherwise the click
        // starts it.
        if (statusView.isSelected()) {
            ScannerHelper.Stop();
        } else {
            ScannerHelper.Start();
        }
    }
}
