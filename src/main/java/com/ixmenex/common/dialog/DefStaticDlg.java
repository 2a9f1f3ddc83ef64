package com.ixmenex.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.LoginActivity;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.CDSList;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Customer;
import com.ixmenex.common.model.CustomerDepart;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Static entry points for the shared dialogs: customer/department switching, product quantity
 * editing, product and customer pickers, close and logout confirmations, and the style/color/size
 * popup.
 */
public class DefStaticDlg {
    /**
     * Set by CustomerSearchListener and ScsPopupListener when their layouts inflate, so it holds
     * the most recently inflated of those dialogs.
     */
    public static UsDlgListView dlgListView;
    /**
     * The lower list of the style/color/size popup, set by ScsPopupListener. The stock lookup in
     * showPopupSearchProduct redraws it after the request.
     */
    public static UsListView popUpListView;
    /**
     * Input of the customer search dialog, set in CustomerSearchListener.onShowingDailog. The
     * neutral button in searchCustomer clicks it, so it must be assigned before that button is
     * pressed.
     */
    public static UsEditText et;

    public enum DataType {
        DB,
        API
    }

    public enum DisplayType {
        STYLE_COLOR_SIZE,
        STYLE_COLOR,
        STYLE,
    }

    /**
     * Hooks used by searchProduct. onExecute runs on a background thread from
     * ProductSearchCallback and must return the result rows. onInitialize runs after the CD_PROD
     * header is added, so it can append columns. onDrawRow runs for each result after the product
     * code cell is set. onClick(JsonObject) gets a single pick, and onClick(JsonArray) gets the
     * checked rows in multi-select mode.
     */
    public interface OnSearchListener {
        default void onInitialize(UsDlgListView dlg, UsListAdapter adapter){}

        JsonArray onExecute(Product.Field field, String searchStyle);

        default void onClick(JsonObject jo){}

        default void onClick(JsonArray jsonArray){}

        default public void onDrawRow(Row row, JsonObject jo){}
    }

    /**
     * Lets the user switch the active department/customer pair among
     * DefSetting.ASSIGNED_CUSTOMER_DEPARTS. A null type lists every pair. DEPART lists only pairs
     * of the current customer. CUSTOMER lists one pair per customer.
     */
    public static void changeCustomerDepart(Context context, CustomerDepart.Type customerDepartType, Action.P0 onAfterChange){
        UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener(){
                    @Override
                    public void onLayoutInflated(UsDlgListView dlgListView, UsListView listView) {
                        listView.setAdapter(adapter->{
                            // Column titles switch to brand and warehouse when TP_CUSTOMER is "2".
                            // The department column shows for a null or DEPART type. The customer
                            // column shows for type CUSTOMER, or when the assigned pairs span more
                            // than one customer name.
                            adapter.addHeader(DefHeader.DS_DEPART, Properties.build().setTitleRes("2".equals(DefSetting.TP_CUSTOMER) ? R.string.common_brand : R.string.header_ds_depart).setVisible(customerDepartType == null || customerDepartType == CustomerDepart.Type.DEPART))
                                    .addHeader(DefHeader.DS_CUSTOMER, Properties.build().setTitleRes("2".equals(DefSetting.TP_CUSTOMER) ? R.string.common_warehouse : R.string.common_customer).setVisible(customerDepartType == CustomerDepart.Type.CUSTOMER || DefSetting.ASSIGNED_CUSTOMER_DEPARTS.distinct(customerDepart -> customerDepart.DS_CUSTOMER).size()  > 1))
                                    .isSelectRow(true);
                        });


                        // The filters below remove entries from customerDeparts, the new UsList
                        // built here.
                        UsList<CustomerDepart> customerDeparts = new UsList<>(DefSetting.ASSIGNED_CUSTOMER_DEPARTS);
                        if(customerDepartType != null){
                            switch (customerDepartType){
                                case DEPART :
                                    customerDeparts.forEachIterator((iterator, customerDepart)->{
                                        if(!DefSetting.CD_CUSTOMER.equals(customerDepart.CD_CUSTOMER)){
                                            iterator.remove();
                                        }
                                    });
                                    break;
                                case CUSTOMER :
                                    customerDeparts.forEachIterator((iterator, customerDepart)->{
                                        // Each pair is dropped while another pair with the same
                                        // customer code is still in the list, which leaves one per
                                        // customer. For example, (A,d1), (A,d2), (B,d1) keeps
                                        // (A,d2) and (B,d1).
                                        if(customerDeparts.contains(other -> other != customerDepart && other.CD_CUSTOMER.equals(customerDepart.CD_CUSTOMER))){
                                            iterator.remove();
                                        }
                                    });

                                    // For each remaining customer, the assigned pair that has the
                                    // current department takes its place. For example, with
                                    // current department d1, (A,d2) is replaced by (A,d1) when
                                    // that pair is assigned.
                                    for(int i = 0 ; i < customerDeparts.size() ; i++){
                                        CustomerDepart customerDepart = customerDeparts.get(i);
                                        CustomerDepart match = DefSetting.ASSIGNED_CUSTOMER_DEPARTS.get(other -> other != customerDepart && other.CD_DEPART.equals(DefSetting.CD_DEPART) && other.CD_CUSTOMER.equals(customerDepart.CD_CUSTOMER));
                                        if(match != null){
                                            customerDeparts.set(i, match);
                                        }
                                    }

                                    break;
                            }
                        }


                        // In DEPART mode pairs of other customers are skipped here as well.
                        for(CustomerDepart customerDepart : customerDeparts){
                            if(customerDepartType == CustomerDepart.Type.DEPART && !customerDepart.CD_CUSTOMER.equals(DefSetting.CD_CUSTOMER)){
                                continue;
                            }

                            Row row = listView.newRow();
                            row.cell(DefHeader.DS_DEPART).setText(customerDepart.DS_DEPART);
                            row.cell(DefHeader.DS_CUSTOMER).setText(customerDepart.DS_CUSTOMER);
                            row.setTag(customerDepart);

                            // The pair in use now is preselected.
                            if(customerDepart.CD_DEPART.equals(DefSetting.CD_DEPART) && customerDepart.CD_CUSTOMER.equals(DefSetting.CD_CUSTOMER)){
                                listView.setSelectedRow(row);
                            }
                        }

                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        Row selected = listView.getSelectedRow();
                        if(selected == null){
                            UsToast.show(context, R.string.msg_no_selected);
                            return;
                        }

                        CustomerDepart tag = (CustomerDepart) selected.getTag();
                        // Picking the pair already in use only shows a warning; no confirmation or
                        // reload happens.
                        if(tag.CD_DEPART.equals(DefSetting.CD_DEPART) && tag.CD_CUSTOMER.equals(DefSetting.CD_CUSTOMER)){
                            UsToast.show(context, R.string.msg_is_equals_current_using_depart_and_customer);
                            return;
                        }

                        // After confirmation the choice is saved as the last login pair and
                        // written into DefSetting. Only then are RfidCodeUtils and the project
                        // listener called, so they read the new values.
                        UsDlgSimple.build(context, ()->{
                            DefPref.LAST_LOGIN_CUSTOMER_DEPART.set(tag);
                            DefSetting.CD_DEPART = tag.CD_DEPART;
                            DefSetting.DS_DEPART = tag.DS_DEPART;

                            // The customer code is left as it is when the company code is "NCAT";
                            // the customer name is updated in every case.
                            if(!DefSetting.CD_COMPANY.equals("NCAT")){
                                DefSetting.CD_CUSTOMER = tag.CD_CUSTOMER;
                            }



                            DefSetting.DS_CUSTOMER = tag.DS_CUSTOMER;

                            RfidCodeUtils.initialize();
                            ProjectManager.onProjectListener().onCustomerDepartsChanged(tag);
                            if(onAfterChange != null){
                                onAfterChange.apply();
                            }
                        })
                         .setMsg(R.string.msg_would_you_change_select_it, tag.DS_DEPART + " - " + tag.DS_CUSTOMER)
                         .setNegativeButton()
                         .show();
                    }
                })
         .setNegativeButton()
         .show();
    }

    public static <T> void modifyOrDeleteRowProductTag(Context context, UsListView listView, Row row, ProductList<T> productList, boolean clearMode){
        modifyOrDeleteRowProductTag(context, listView, row, productList, clearMode, null);
    }

    /**
     * Opens either a clear menu (clearMode) or a quantity editor for the product in row.
     * canNotDelete marks products that must stay in productList; those are reset instead of
     * removed.
     */
    public static <T> void modifyOrDeleteRowProductTag(Context context, UsListView listView, Row row, ProductList<T> productList,  boolean clearMode, Function.P1<Product<T>, Boolean> canNotDelete){
        // The row is selected and the list refreshed first, so the user sees which product the
        // dialog concerns.
        listView.setSelectedRow(row);
        listView.notifyDataSetChanged();
        Product pd = (Product) row.getTag();
        if(clearMode){
            UsDlgSimple.build(context).setItems(new UsDlgSimple.OnItemClickListener(){
                @Override
                protected int[] res() {
                    return new int[]{R.string.common_clear_it, R.string.common_clear_all};
                }

                // Only the single-clear entry takes an argument: the row's product code, shown in
                // its title.
                @Override
                protected Object[] getTitleResArgs(int title) {
                    switch(title){
                        case R.string.common_clear_it :
                            return new Object[]{row.cell(DefHeader.CD_PROD).getText()};
                        default :
                            return null;
                    }
                }

                @Override
                protected void onItemClick(int which, String title) {
                    // which holds the string resource id listed in res(), so it is compared
                    // against those ids.
                    switch (which){
                        case R.string.common_clear_all :
                            // Clear-all walks the whole list: protected products stay with zeroed
                            // state, and the rest are removed.
                            productList.forEachIterator((iterator, product) -> {
                                if(!modifyOrDelete(product)){
                                    iterator.remove();
                                }
                            });
                            break;
                        case R.string.common_clear_it :
                            if(!modifyOrDelete(pd)){
                                productList.remove(pd);
                            }
                            break;
                    }

                    // ScannerHelper is cleared and the list redrawn after either action.
                    ScannerHelper.Clear();
                    listView.reDraw();
                }

                // Products that may not be deleted are reset instead of removed
                private boolean modifyOrDelete(Product<T> product){
                    // A product is protected only when canNotDelete is given and returns true. It
                    // keeps its entry but loses its read time, quantity and codes.
                    if(canNotDelete != null && canNotDelete.apply(product)){
                        product.dm_read = 0;
                        product.qty = 0;
                        product.getCodes().clear();
                        return true;
                    } else {
                        return false;
                    }
                }
            })
                    .setNegativeButton()
                    .show();
        } else {
            UsDlgModify modify = UsDlgModify.build(context,
                    new UsDlgModify.OnModifyListener() {
                        UsEditText et_qt;

                        @Override
                        public void onInitializeModifyViews(UsDlgModify dlg, Context context) {
                            dlg.newDisplayView(row, DefHeader.CD_PROD);

                            // The target quantity is also shown, but only when the row has a
                            // QT_TARGET header.
                            for(Map.Entry entry : row.getHeaders()){
                                if(entry.getKey() == DefHeader.QT_TARGET) {
                                    dlg.newDisplayView(row, DefHeader.QT_TARGET);
                                    break;
                                }
                            }


                            et_qt = dlg.addModifyView(UsEditText.class, row, DefHeader.QTY);
                            // Any int is accepted, negative values included.
                            et_qt.setMinMaxValue(Integer.MIN_VALUE, Integer.MAX_VALUE);
                        }

                        @Override
                        public void onShowingDailog(AlertDialog dlg, Button ok, Button negative) {
                            et_qt.setSelectAll();
                            et_qt.requestFocusText();
                        }

                        @Override
                        public void onOkButtonClick(UsDlgModify dlg) {
                            int qty;
                            try {
                                // Non-numeric input such as "" or "abc" selects the text again for
                                // correction and applies nothing.
                                qty = Integer.parseInt(et_qt.getText());
                            } catch (NumberFormatException e) {
                                et_qt.setSelectAll();
                                et_qt.requestFocusText();
                                return;
                            }
                            // A non-zero quantity, or any quantity on a protected product, is
                            // stored; zero on a deletable product goes to the delete confirmation
                            // instead. For example, 0 on an unprotected row asks to delete, while
                            // 3 on a row with dm_read 0 sets qty to 3 and stamps dm_read with the
                            // current time.
                            if((canNotDelete != null && canNotDelete.apply(pd)) || qty != 0) {
                                pd.qty = qty;
                                // dm_read follows qty: zero clears it, and the first non-zero
                                // quantity sets it, while an existing positive time is kept.
                                if(pd.qty == 0){
                                    pd.dm_read = 0;
                                } else if(pd.dm_read <= 0){
                                    pd.dm_read = System.currentTimeMillis();
                                }

                                listView.reDraw();
                            } else {
                                onNeutralButtonClick(dlg);
                            }
                        }

                        @Override
                        public void onNeutralButtonClick(UsDlgModify dlg) {
                            // The product is removed only after the user confirms.
                            UsDlgSimple.build(context, ()->{
                                        productList.remove(pd);

                                        listView.reDraw();
                                    })
                                    .setMsg(R.string.msg_confim_delete)
                                    .setNegativeButton()
                                    .show();
                        }
                    }
            )
                    .setPositiveButtonTitle(R.string.common_modify);

            // Protected products get no delete button.
            if(!(canNotDelete != null && canNotDelete.apply(pd))){
                modify.setNeutralButton(R.string.common_delete);
            }

            modify.show();
        }
    }

    public static void selectProduct(Context context, Product.Field field, JsonArray productJa, OnButtonClickListener<JsonObject> listener){
        selectProduct(context, field,productJa, listener, true);
    }

    /**
     * Resolves a product lookup result to a single product. An empty array prompts to download
     * product data, one element goes straight to listener, and several open a chooser. When
     * playSound is true, each outcome plays a matching fail or beep sound.
     */
    public static void selectProduct(Context context, Product.Field field, JsonArray productJa, OnButtonClickListener<JsonObject> listener, boolean playSound){
        if(productJa.size() == 0){
            UsToast.show(context, R.string.msg_plz_download_becuase_product_data_is_empty);

            if(playSound){
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
            }
        } else if(productJa.size() == 1){
            listener.onClick(productJa.get(0).getAsJsonObject());

            if(playSound){
                ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            }
        } else {
            UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener(){
                @Override
                public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                    listView.setAdapter(adapter-> adapter.addHeader(DefHeader.CD_PROD).setOnRowLongClickListener(clickRow->{
                        dlg.dismiss();

                        listener.onClick((JsonObject) clickRow.getTag());

                        if(playSound){
                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        }

                        return true;
                    }).isSelectRow(true));

                    // Tags hold each JsonElement so the pick can be cast back to JsonObject for
                    // listener.
                    for(JsonElement je : productJa){
                        Row row = listView.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, new Product<>(je)));
                        row.setTag(je);
                    }

                    listView.notifyDataSetChanged();
                }

                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    if(listView.getSelectedRow() != null) {
                        listener.onClick((JsonObject) listView.getSelectedRow().getTag());

                        if(playSound){
                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        }
                    } else {
                        UsToast.show(context, R.string.msg_no_selected);

                        if(playSound){
                            ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        }
                    }
                }
            })
                    .listenScanner()
                    .setTitle(R.string.dlg_title_select_product)
                    .show();
        }
    }

    public interface OnClickListener {
        void onClick(UsListView listView);
    }

    /**
     * Customer picker that downloads the whole customer list for customerType from the REST
     * service on the first search, then filters it locally on later presses. The positive button
     * passes the list view itself to onClickListener.
     */
    @Deprecated
    public static void searchCustomer(final Context context, String customerType, OnClickListener onClickListener, DefHeader... invisibleHeader) {
        UsDlgListView.build(context, new UsDlgListView.OnLayoutInflateListener(){
            UsEditText popEtInput;
            @Override
            public void onLayoutInflated(UsDlgListView dlg, UsListView listView) {
                listView.setAdapter(adapter -> {
                    // Headers named in invisibleHeader are still added, but hidden.
                    List<DefHeader> excludes = Arrays.asList(invisibleHeader);

                    adapter.addHeader(DefHeader.CODE, Properties.build().setVisible(!excludes.contains(DefHeader.CODE)).setGravity(Gravity.START))
                            .addHeader(DefHeader.DISPLAY, Properties.build().setVisible(!excludes.contains(DefHeader.DISPLAY)).setGravity(Gravity.START)).isSelectRow(true);
                });

                popEtInput = dlg.addView(new UsEditText(context));
                popEtInput.useSideButton(true);
                popEtInput.setTitle(R.string.common_search);
                popEtInput.setOnKeyEnterDownListener((v)-> popEtInput.performButtonClick());
                popEtInput.setAllCaps(true);
                popEtInput.setOnButtonClickListener(new View.OnClickListener() {
                    // The downloaded list lives in this button listener, so it lasts as long as
                    // the dialog.
                    boolean isInitialized = false;
                    CDSList cdsList = new CDSList();

                    @Override
                    public void onClick(View v) {
                        // The first press only loads the list. When the load yields customers it
                        // marks itself initialized and presses the button again to run the filter.
                        // An empty or unsuccessful load leaves it uninitialized, so the next press
                        // loads again.
                        if (!isInitialized) {
                            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Response<List<Customer>>>() {

                                @Override
                                protected void onPreExecute() {
                                    // The input is disabled while loading and enabled again at the
                                    // end of onPostExecute.
                                    popEtInput.setEnabled(false);
                                }

                                @Override
                                public Response<List<Customer>> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                    return DefRest.DEF_USUNG_COMMON.getCustomers(customerType).execute();
                                }

                                @Override
                                public void onPostExecute(Response<List<Customer>> response) {
                                    if (response == null) {
                                        return;
                                    }

                                    if (response.isSuccessful()) {
                                        for (Customer customer : response.body()) {
                                            cdsList.add(new CDS(customer.CD_CUSTOMER, customer.DS_CUSTOMER));
                                        }
                                    }

                                    if (!cdsList.isEmpty()) {
                                        isInitialized = true;
                                        popEtInput.performButtonClick();
                                    }

                                    popEtInput.setEnabled(true);
                                }
                            });
                        } else {
                            listView.clear();

                            String input = popEtInput.getText();
                            for (CDS cds : cdsList) {
                                String code = cds.getCode().toUpperCase();
                                String display = cds.getDisplay().toUpperCase();

                                // A customer is skipped when the input is non-empty and found in
                                // neither its upper-cased code nor its upper-cased name; the
                                // current customer is skipped in every case. For example, input
                                // "ST" keeps a customer named "Store 1" (upper-cased "STORE 1")
                                // but drops code "C02" named "Mall".
                                if ((!input.isEmpty() && (!code.contains(input) && !display.contains(input))) || StringUtils.equals(DefSetting.CD_CUSTOMER, cds.getCode())) {
                                    continue;
                                }
                                // Rows get no tag, so the caller reads the CODE and DISPLAY cells
                                // of the list passed to onClickListener.
                                Row row = listView.newRow();
                                row.cell(DefHeader.DISPLAY).setText(cds.getDisplay());
                                row.cell(DefHeader.CODE).setText(cds.getCode());
                            }
                            listView.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onShowingDailog(AlertDialog dlg, Button ok, Button negative) {
                // The customer download starts as soon as the dialog shows.
                popEtInput.performButtonClick();
            }

            @Override
            public void onPositiveBtnClick(UsListView listView) {
                if (onClickListener != null) {
                    onClickListener.onClick(listView);
                }
            }
        })
                .setTitle(R.string.dialog_title_search_customer)
                .show();
    }

    public static void searchCustomer(Context context, CustomerType type, Action.P1<CDS> listener){
        searchCustomer(context, type, null, listener);
    }

    /**
     * Opens the customer picker built by CustomerSearchListener. displayTextReplacer may be null,
     * which gives the default "code : display" text.
     */
    public static void searchCustomer(Context context, CustomerType type, Function.P1<Pair<CDS, JsonElement>, String> displayTextReplacer, Action.P1<CDS> listener){
        UsDlgListView.build(context, new CustomerSearchListener(type, displayTextReplacer, listener, context))
                     .listenScanner()
                     .setNeutralButton(R.string.btn_search)
                     .setTitle(context.getString(type.dsHeaderTitleRes) + " " + context.getString(R.string.common_search))
                     .show()
                     .getButton(AlertDialog.BUTTON_NEUTRAL)
                     .setOnClickListener(v->{
                         // The neutral button reruns the search through the input that
                         // CustomerSearchListener published in et.
                         et.performButtonClick();
                     })
        ;
    }

    /**
     * Without a search string the dialog opens in style mode; otherwise it opens in barcode mode
     * with that string prefilled.
     */
    private static void displaySearchPopup(Context context, String search, boolean multiSelect, Product.Field field, Action.P2<JsonObject, JsonArray> listener){
        UsDlgListView.build(context, new BarcodeSearchListener(multiSelect, listener, search, context, field))
                .listenScanner()
                .setTitle(search == null ? R.string.dlg_title_search_product : R.string.common_search_barcode)
                .show();
    }

    /**
     * With a barcode, an exact lookup is tried first, and listener is called at once when the
     * product found has a non-null CD_STYLE. Otherwise, or with no barcode, the search popup
     * opens.
     */
    public static void searchBarcodePopup(Context context, String search, boolean multiSelect, Product.Field field, Action.P2<JsonObject, JsonArray> listener){
        if(search != null){
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<JsonObject>() {
                @Override
                public JsonObject doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    return DefStaticQueryService.CMN.getProductByBarcode(search).execute();
                }

                @Override
                protected void onPostExecute(JsonObject jo) {
                    // A null object and a JSON-null CD_STYLE both mean there is no usable product,
                    // so the popup opens with the barcode prefilled.
                    if(jo == null || jo.get("CD_STYLE").isJsonNull()){
                        displaySearchPopup(context, search, multiSelect, field, listener);
                    } else {
                        listener.apply(jo, null);
                    }
                }
            });
        } else {
            displaySearchPopup(context, search, multiSelect, field, listener);
        }
    }


    /**
     * Opens the product search with style and barcode columns added, and hands only the CD_UID of
     * the single picked row to listener.
     */
    public static void searchBarcode(Context context, Product.Field field, Action.P1<String> listener){
        DefStaticDlg.searchProduct(context, null, field, false, new OnSearchListener() {
            @Override
            public final void onInitialize(UsDlgListView dlg, UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_STYLE)
                        .addHeader(DefHeader.DS_BARCODE);
            }

            @Override
            public final void onDrawRow(Row row, JsonObject jo) {
                if(!jo.get("DS_STYLE").isJsonNull()){
                    row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(jo, "DS_STYLE"));
                }
                row.cell(DefHeader.DS_BARCODE).setText(DefRest.getString(jo, "CD_UID"));
            }


            @Override
            public JsonArray onExecute(Product.Field field, String searchStyle) {
                // Lists the barcodes of the entered style; this runs on the background thread of
                // ProductSearchCallback.
                return DefStaticQueryService.CMN.searchBarcodeByStyle(searchStyle).execute();
            }

            @Override
            public void onClick(JsonObject jsonObject) {
                listener.apply(DefRest.getString(jsonObject, "CD_UID"));
            }
        });
    }

    public static void searchProduct(Context context, String style, Product.Field field, OnSearchListener onSearchListener){
        searchProduct(context, style, field, false, onSearchListener);
    }

    /**
     * multiSelect true adds a check column and delivers the checked rows through
     * onSearchListener.onClick(JsonArray).
     */
    public static void searchProduct(Context context, String search, Product.Field field, boolean multiSelect, OnSearchListener onSearchListener){
        UsDlgListView.build(context, new ProductSearchListener(context, multiSelect, onSearchListener, search, field))
                .listenScanner()
                .setTitle(R.string.dlg_title_search_product)
                .show();
    }


    /**
     * Asks before logging out; the timeout version has no cancel button, so the only choice is to
     * confirm. On confirm, auto-login is turned off, CREATE_TABLES_AND_CHECK_OLD_DATAS is reset
     * and the scanner released, and then LoginActivity replaces the current activity.
     */
    public static void logout(Context context, boolean isTimeOut){
        UsDlgSimple simple = UsDlgSimple.build(context, ()->{
                    DefPref.CHECK_AUTO_LOGIN.set(false);
                    DefConst.CREATE_TABLES_AND_CHECK_OLD_DATAS = false;
                    ScannerHelper.Release(true);
                    DefCommon.finishAndNextActivity(context, LoginActivity.class);
                })
                .setMsg(isTimeOut ? R.string.msg_expire_login_session : R.string.msg_exit_msg3);

        if(!isTimeOut){
            simple.setNegativeButton();
        }

        simple.show();
    }


    public static void confirm(Context context, String msg, Function.P0<Boolean> function, Action.P2<Context, Boolean> result){
        confirm(context, msg, function, result, null);
    }

    /**
     * Evaluates function first. When it returns true, the user is asked with msg, and result gets
     * true on the positive button; the negative button only calls onConfirmDlgNegativeBtnClick
     * when one is given. When it returns false, result is called at once with false and no dialog
     * shows.
     */
    public static void confirm(Context context, String msg, Function.P0<Boolean> function, Action.P2<Context, Boolean> result, Action.P1<Context> onConfirmDlgNegativeBtnClick){
        Boolean isTrue = function.apply();
        if(isTrue){
            UsDlgSimple.build(context, new AbstDialog.OnDialogListener(){
                        @Override
                        public void onPositiveBtnClick() {
                            result.apply(context, isTrue);
                        }

                        @Override
                        public void onNegativeBtnClick() {
                            if(onConfirmDlgNegativeBtnClick != null) {
                                onConfirmDlgNegativeBtnClick.apply(context);
                            }
                        }
                    })
                    .setMsg(msg)
                    .setNegativeButton()
                    .show();
        } else {
            result.apply(context, isTrue);
        }
    }

    @Deprecated
    public static void showConfirmClose(MenuActivity menuActivity){
        showConfirmClose(menuActivity, null);
    }

    /**
     * Closes the screen at once when there is no listener or it reports nothing to confirm;
     * otherwise it asks before calling replaceInitFragment.
     */
    public static void showConfirmClose(MenuActivity menuActivity, OnConfirm onConfirmListener){
        if(onConfirmListener == null || !onConfirmListener.onConfirm()) {
            menuActivity.replaceInitFragment();
        } else {
            UsDlgSimple.build(menuActivity, ()-> { menuActivity.replaceInitFragment(); })
                    .setMsg(R.string.msg_confirm_close)
                    .setNegativeButton()
                    .show();
        }
    }


    public interface OnConfirm {
        boolean onConfirm();
    }

    /**
     * onSave runs on a background thread in showConfirmClose and returns whether saving succeeded.
     */
    public interface OnSave {
        public boolean onSave() throws IOException;
    }

    /**
     * Closes at once when collection is null or counts zero, and asks before closing otherwise.
     */
    public static void showConfirmClose(MenuActivity menuActivity, Collection collection, OnSave onSave) {
        if(collection == null){
            menuActivity.replaceInitFragment();
            return;
        }
        // A ProductList is counted by sizeOfQty and any other collection by its element count; for
        // example, a plain list with 2 elements counts 2 and brings up the question.
        int qty = collection instanceof ProductList ? ((ProductList) collection).sizeOfQty() : collection.size();
        if(qty == 0){
            menuActivity.replaceInitFragment();
        } else {
            UsDlgSimple usDlgSimple = UsDlgSimple.build(menuActivity)
                                                 .setMsg(R.string.msg_close_yn)
                                                 .setNegativeButton();

            // Without onSave the positive button just closes. With onSave, the neutral button
            // closes without saving and the positive button saves first.
            if(onSave == null) {
                usDlgSimple.setPositiveButtonListener(R.string.btn_close, (dialog, which) -> menuActivity.replaceInitFragment());
            } else {
                usDlgSimple.setNeutralButtonListener(R.string.btn_close, (dialog, which) -> menuActivity.replaceInitFragment())
                            .setPositiveButtonListener(R.string.btn_close_after_save, (dialog, which) ->
                                            UsAsync.execute(menuActivity, new UsAsync.OnExecuteCallback<Boolean>() {
                                                        @Override
                                                        public Boolean doInBackground() throws IOException {
                                                            return onSave.onSave();
                                                        }

                                                        @Override
                                                        protected void onPostExecute(Boolean saved) {
                                                            // Only a true result shows the success message,
                                                            // whose confirmation closes the screen; false or
                                                            // null keeps the screen open.
                                                            if(saved != null && saved){
                                                                UsDlgSimple.build(menuActivity, ()-> menuActivity.replaceInitFragment())
                                                                           .setMsg(R.string.msg_save_success)
                                                                           .show();
                                                            }
                                                        }
                                                    }
                                            )
                            );
            }

            usDlgSimple.show();
        }
    }

    /**
     * Opens the style/color/size picker built by ScsPopupListener. isIntegrated turns on its
     * brand/year/season/item filters, and targetScsList collects the chosen entries. useStockQt
     * adds a stock column and a neutral button that fetches stock for every chosen entry.
     */
    public static void showPopupSearchProduct(Context context, UsList<StyleColorSize> targetScsList, boolean isIntegrated, boolean useStockQt){

        // The dialog is built with its negative button removed.
        UsDlgListView dlg = UsDlgListView.build(context, new ScsPopupListener(isIntegrated, context, targetScsList, useStockQt)).removeNegativeButton();
        dlg.listenScanner();
        if(useStockQt){
            dlg.setNeutralButton(R.string.dlg_title_stock_select)
                    .show()
                    .getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(v->{
                        // With nothing chosen there is nothing to ask about, so only a toast
                        // appears.
                        if(targetScsList.size() != 0){
                            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>(){
                                        @Override
                                        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                            // Only style, color and size are sent for each chosen
                                            // entry.
                                            List<Scs> body = new ArrayList<>();
                                            for(StyleColorSize scs : targetScsList){
                                                Scs requestScs = new Scs();

                                                requestScs.CD_STYLE = scs.CD_STYLE;
                                                requestScs.CD_COLOR = scs.CD_COLOR;
                                                requestScs.CD_SIZE = scs.CD_SIZE;
                                                body.add(requestScs);
                                            }

                                            Response<List<Scs<Integer>>> response = DefRest.DEF_USUNG_COMMON.postStockQty(body).execute();
                                            if(response.isSuccessful()){
                                                for(Scs<Integer> scs : response.body()){
                                                    // Each returned quantity goes into the chosen entry
                                                    // with the same style, color and size; replies with
                                                    // no match are ignored.
                                                    StyleColorSize target = targetScsList.find(item -> Objects.equals(scs.CD_STYLE, item.CD_STYLE) && Objects.equals(scs.CD_COLOR, item.CD_COLOR) && Objects.equals(scs.CD_SIZE, item.CD_SIZE));
                                                    if(target != null){
                                                        target.QT_STOCK = scs.INFO;
                                                    }
                                                }
                                            } else {
                                                // An unsuccessful response shows its error body text
                                                // as a toast.
                                                UsToast.show(context, response.errorBody().string());
                                            }

                                            // Returns false on every path that completes, so
                                            // onPostExecute skips notifyDataSetChanged and the
                                            // list is refreshed through reDraw.
                                            return false;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean success) {
                                            if(success != null && success){
                                                popUpListView.notifyDataSetChanged();
                                            }
                                            popUpListView.reDraw();
                                        }
                                    }
                            );
                        } else {
                            UsToast.show(context, R.string.msg_no_work);
                        }

                    });
        } else {
            dlg.show();
        }
    }

    /**
     * Shows the hours since device boot, not counting deep sleep, as SystemClock.uptimeMillis
     * truncated to whole hours; for example, 9,000,000 ms shows 2. The confirm action does
     * nothing.
     */
    public static void viewOperationHour(Context context){
        UsDlgSimple.build(context, ()->{

        })
                .setMsg(context.getString(R.string.submenu_title_cmn_pda_operation_time) + " : " + TimeUnit.MILLISECONDS.toHours(SystemClock.uptimeMillis()) + " " + context.getString(R.string.common_hour))
                .show();
    }
}
