/*
 * Drives a scanning screen that records a delivery bill of products, read either as barcodes or as
 * RFID tags, and stores it in two local SQLite tables, a master and a detail. When the screen
 * opens, work types are loaded into a spinner. Picking an ORDER work type shows the target field,
 * and that field's visibility is read everywhere as the switch for order mode, in which scans must
 * match lines loaded from a target with open quantity. Scans go into mProductList through the
 * listeners installed in onAfterViews. onSave validates the list, then runs the delete for the
 * bill before inserting its master and detail rows. The transmission handlers send saved bills to
 * a REST service or cancel them there, and write each bill's outcome back into the local master
 * table.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistForm_By_BoxNum;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.InsertExecuter;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.CustomerType;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.domain.WorkType;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Each product's INFO.QTY holds the target (ordered) quantity, INFO.QT_STOCK holds the stock
 * fetched on demand, and Product.qty counts what was scanned or delivered. Lines loaded from a
 * target start with a target quantity and a scanned qty of zero. Lines scanned outside a target
 * keep a target of zero.
 */
@LayoutById(R.layout.mst_def_shop_rt_delivery)
public class Form_Def_Shop_Rt_Delivery extends AbstRegistForm_By_BoxNum<Info_InventoryQty> implements OnlineCheckable, DefaultForm<Form_Def_Shop_Rt_Delivery.FormListener> , ExceptionHandleable, ConfirmCloseable {
    @ViewById(R.id.et_barcode) protected UsEditText mEtBarcode;
    /**
     * Chooses barcode or RFID mode. Once the first item is added, lockWorkingState disables it,
     * and a loaded bill or target also fixes it.
     */
    @ViewById(R.id.rg_work) protected UsRadioGroup mRgWork;
    /**
     * The selected WorkType decides order mode (TP_WORK ORDER) or free mode (TP_WORK FREE), and
     * supplies the work-type code used as TP_BILL in free mode.
     */
    @ViewById(R.id.spn_workType) protected UsSpinner mSpnWorkType;

    /**
     * Receiving shop, saved as CD_TSHOP. It is filled from the shop search or from a loaded bill
     * or target.
     */
    @ViewById(R.id.et_customer) protected UsEditText mEtCustomer;

    /**
     * Bill type written to TP_BILL. It comes from a loaded target or master, or from the spinner
     * code when the work type is FREE. clear() resets it to null, and onSave refuses to save while
     * it is still null.
     */
    String mTpTarget;

    /**
     * Returns the live product list itself, so callers see every later scan and change.
     */
    @Override public Collection getCollection(){
        return mProductList;
    }

    /**
     * The anonymous instance keeps every default hook, so it converts nothing and passes every
     * validation.
     */
    @Override public FormListener getDefaultInstatnt() { return new FormListener(){};}
    @Override public Class<FormListener> getDefaultFormListenerClass() {  return FormListener.class; }
    /**
     * Hooks that project settings can override. onConvertBarcode may replace or reject (null) a
     * scanned product. onOrderSaveValidate can veto an order-mode save. onSaveValidate returns an
     * error message for one product, or null to accept it.
     */
    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate(){ return true; }

        default Product<Info_InventoryQty> onConvertBarcode(Context view, String request, JsonObject data, Product<Info_InventoryQty> exist){ return exist; }
        default boolean onOrderSaveValidate(Context view, UsListView listView, ProductList<Info_InventoryQty> mProductList, String workDate, String cdBill, String tpBill, String dtTarget, String cdTarget, String dsTarget){ return true; }
        default String onSaveValidate(Context view, boolean rfid, WorkType workType, Product<Info_InventoryQty> product){ return null; }
    }

    /**
     * Asks the listener whether the bill date may be edited. The default answer is true.
     */
    @Override protected boolean canModifyWorkDate(){ return onDefault().canModifyWorkDate(); }

    @Override
    protected void onInitBotButton() {
        // With an empty list this only shows the no-work toast. Otherwise it fetches the stock for
        // the listed products and writes each value into INFO.QT_STOCK, which displayProduct then
        // shows in the stock column. The button is 45dp tall, converted to pixels, with layout
        // weight 1.1.
        setBottomButton(R.string.btn_check_stock, (v) -> {
            if(mProductList.size() == 0)    UsToast.show(root, R.string.msg_no_work);
            else                            DefStaticAsync.setStockQty(root, mListView, mProductList, (product, qty)->product.INFO.QT_STOCK = qty);
        }).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()), 1.1f));
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onAfterViews(View view) {
        super.onAfterViews(view);

        // Decides whether a barcode already in the list may be counted again. Outside order mode
        // it always may. In order mode it may only while the scanned qty is below the target: with
        // a target of 3, the fourth scan of that code is refused once qty reaches 3.
        mProductList.setOnExistBarcodeAddedListener((product)->{
            return mEtTarget.getVisibility() != View.VISIBLE || product.qty < product.INFO.QTY;
        });
        // The converter first runs the project hook, and a null from that hook rejects the scan.
        // In order mode the product must also match a list line with the same product code whose
        // qty is still below its target. Its seq is then copied so the scan is counted on that
        // line.
        mProductList.setOnConvertListener(new OnConvertListener<Info_InventoryQty>() {
            @Override
            public Product<Info_InventoryQty> onConvertBarcode(String request, JsonObject data, Product<Info_InventoryQty> exist) {
                Product<Info_InventoryQty> product = onDefault().onConvertBarcode(root, request, data, exist);
                if(product == null)         return null;
                if(mEtTarget.getVisibility() == View.VISIBLE){
                    String cdProd = product.get(Product.Field.PRODUCT_CODE);
                    // The first predicate matches the product code and the second requires room
                    // under the target. Without such a line the scan is rejected with a toast
                    // naming the code.
                    Product<Info_InventoryQty> p = mProductList.find(v-> v.get(Product.Field.PRODUCT_CODE).equals(cdProd), v-> v.qty < v.INFO.QTY);
                    if(p == null) {
                        UsToast.show(root, R.string.msg_is_not_target_product, cdProd);
                        return null;
                    }
                    product.seq = p.seq;
                }
                return product;
            }
            @Override
            public Product<Info_InventoryQty> onConvertRfid(String request, Product<Info_InventoryQty> exist) {
                // RFID reads are never rejected here. In order mode an open target line with the
                // same code only lends its seq; otherwise the existing product is returned
                // unchanged.
                if(mEtTarget.getVisibility() == View.VISIBLE) {
                    Product<Info_InventoryQty> p = mProductList.find(v-> v.get(Product.Field.PRODUCT_CODE).equals(exist.get(Product.Field.PRODUCT_CODE)), v-> v.qty < v.INFO.QTY);
                    if (p != null) exist.seq = p.seq;
                }
                return exist;
            }
        });
        // Every product created by the list gets an empty Info_InventoryQty. Display and
        // validation code can therefore read INFO.QTY and INFO.QT_STOCK without a null check.
        mProductList.setOnProductInfoCreateListener(product -> product.INFO = new Info_InventoryQty<>());

        // The barcode field is enabled only in barcode mode. Calling performCurrentCheckedChange
        // applies this rule to the initially checked button too.
        mRgWork.setOnCheckedChangeListener((v, checkedId)->mEtBarcode.setEnabled(checkedId == R.id.rb_work_barcode));
        mRgWork.performCurrentCheckedChange();
        mEtBill.setAllCaps(true);
        // Enter in the bill field and in the barcode field both go to onScannerBarcode, which
        // tells box-number barcodes from product barcodes by their spec.
        mEtBill.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener(v->{

            // A product cannot be picked from the search popup until a bill number is set.
            if(mEtBill.getCDS() == null) {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, getString(R.string.msg_input_it, getString(R.string.form_def_shop_rt_delivery_cd_bill)));
            }else{
                // The popup is seeded with the typed barcode, or with null when the field is
                // empty. A result is used only when data came back with no errors. In order mode
                // it must match an open target line, just like a scanned barcode.
                DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(), false, Product.Field.PRODUCT_CODE, (data, errors)->{
                    if(data != null && errors == null){
                        Product<Info_InventoryQty> product = new Product<>(data);
                        String cdProd = product.get(Product.Field.PRODUCT_CODE);
                        if (mEtTarget.getVisibility() == View.VISIBLE) {
                            Product<Info_InventoryQty> p = mProductList.find(P -> P.get(Product.Field.PRODUCT_CODE).equals(cdProd), P -> P.qty < P.INFO.QTY);
                            if (p == null) {
                                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                UsToast.show(root, R.string.msg_is_not_target_product, cdProd);
                            } else {
                                setProductFromSearchPopup(data, product);
                            }
                        }else {
                            setProductFromSearchPopup(data, product);
                        }
                    }
                });
            }
        });

        // The search is limited to shop customers. The field stores the code and displays "code :
        // name".
        mEtCustomer.setOnButtonClickListener(v->{
            DefStaticDlg.searchCustomer(root, CustomerType.SHOP, (item)->{
                mEtCustomer.setCDS(item.getCode(), item.getCode()+" : "+item.getDisplay());
            });
        });

        // Columns are index, product code, stock, target quantity (shown under the order header)
        // and scanned quantity (shown under the delivery header), with a footer and row selection.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_InventoryQty>(mProductList, mCountView){
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter
                    .addHeader(DefHeader.Index)
                    .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140).setGravity(Gravity.START))
                    .addHeader(DefHeader.QT_STOCK)
                    .addHeader(DefHeader.QT_TARGET, R.string.header_qt_order)
                    .addHeader(DefHeader.QTY, R.string.header_qt_delivery)
                    .setOnRowLongClickListener((row)->{
                        // Long-press opens the modify-or-delete dialog for that row. It passes the
                        // current RFID mode and a predicate that is true for lines carrying a
                        // target quantity.
                        DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, mRgWork.getCheckedId() == R.id.rb_work_rfid, P->P.INFO.QTY != 0);
                        return true;
                    })
                    .isSelectRow(true).isHaveFooter(true)
                ;
            }
            @Override public void displayProduct(UsListAdapter adapter, Product<Info_InventoryQty> data) {
                Row row = adapter.row(data);
                if(row == null){
                    // A row is built only the first time a product is shown; later calls reuse it
                    // and refresh only the quantities. In barcode mode new rows go to the top
                    // (index 0), and in RFID mode they are appended.
                    row = ((mRgWork.getCheckedId() == R.id.rb_work_barcode) ? adapter.newRow(0) : adapter.newRow());
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, data));
                    row.setTag(data);
                }
                row.cell(DefHeader.QT_STOCK).setIntText(data.INFO.QT_STOCK);
                row.cell(DefHeader.QT_TARGET).setIntText(data.INFO.QTY);
                row.cell(DefHeader.QTY).setIntText(data.qty);
                // Colors show progress against the target. Outside order mode, or for a target
                // line not yet scanned (target 2, qty 0), the row stays normal. Target 2 with qty
                // 2 turns success. Target 2 with qty 1, or target 0 with qty 1 (a product not on
                // the order), turns error.
                if(mEtTarget.getVisibility() == View.GONE || (data.INFO.QTY != 0 && data.qty == 0))  row.setNormalBackgroundColor();
                else {
                    if(data.INFO.QTY == data.qty)   row.setSuccessBackgroundColor();
                    else                            row.setErrorBackgroundColor();
                }
            }
            @Override public void onReDrawAll(UsListAdapter adapter) {
                // In barcode mode the list is sorted by SEQ before every full redraw, so rows
                // follow line order.
                if(mRgWork.getCheckedId() == R.id.rb_work_barcode) mProductList.sort(Product.Field.SEQ);
                super.onReDrawAll(adapter);
            }
        });
        // A null selection is ignored. An ORDER work type shows the target field, which turns on
        // order mode for every check that reads its visibility. Any other type hides it.
        mSpnWorkType.setOnSpinnerListener((item)->{
            if (item == null) return;
            mEtTarget.setVisibility(((WorkType)item).TP_WORK == TpWork.ORDER ? View.VISIBLE : View.GONE);
        });
        // Work types load asynchronously. Each JSON element becomes a WorkType, and selecting
        // index 0 fires the spinner listener above to set the initial mode.
        DefStaticAsync.getWorkTypeList(root, this, v->{
            for(JsonElement elem : v)   mSpnWorkType.add(new WorkType(elem));
            mSpnWorkType.set(0);
        });

    }

    @SuppressWarnings("ConstantConditions")
    private void setProductFromSearchPopup(JsonObject data, Product<Info_InventoryQty> product) {
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        product.INFO = new Info_InventoryQty<>();
        product.dm_read = System.currentTimeMillis();
        ++product.qty;
        // The lookup matches on product code only, so a second pick of the same code adds to the
        // existing line even when it has a different seq.
        Product<Info_InventoryQty> p = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
        if (p != null) ++p.qty;
        else {
            mProductList.add(product);
            lockWorkingState();
        }
        // The barcode field shows the CD_UID value returned by the popup.
        mEtBarcode.setText(DefRest.getString(data, "CD_UID"));
        mListView.displayObject(p != null ? p : product);
        mListView.setSelectedAndSmoothScrollTo(v -> Objects.equals(p != null ? p : product, v.getTag()));
    }

    /**
     * Lists saved bills between the view's from and to dates, passing null for the second argument
     * and isInspected through.
     */
    @SuppressWarnings("ConstantConditions")
    @Override protected SelectExecuter.RetArray getMasterList(UsDlgListView dlgListView, UsDateView dvView, Boolean isInspected) { return DefStaticQueryService.SHOP_RT_DELIVERY.getTransList(dvView.getFromDateText(), dvView.getToDateText(), null, isInspected); }
    @Override protected SelectExecuter.RetObject getMaster(String cdBill) { return DefStaticQueryService.SHOP_RT_DELIVERY.getMaster(cdBill); }
    @Override protected SelectExecuter.RetArray getDetail(String cdBill) { return DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(cdBill, false); }
    /**
     * Target lookup is blocked until work types have been downloaded, because getTargetList casts
     * the selected spinner item without a null check.
     */
    @Override protected boolean onBeforeTargetListCall() {
        if(mSpnWorkType.getSelectedCDS() == null){
            UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).removeNegativeButton().show();
            return false;
        }
        return true;
    }
    /**
     * Targets are filtered by date range and by the selected work type's code and TP_WORK enum
     * name.
     */
    @Override protected SelectExecuter.RetArray getTargetList(UsDlgListView dlgListView, UsDateView dvView) {
        WorkType cds = (WorkType)mSpnWorkType.getSelectedCDS();
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTargetList(dvView.getFromDateText(), dvView.getToDateText(), cds.getCode(), cds.TP_WORK.name());
    }
    @Override protected SelectExecuter.RetObject getTarget(JsonObject TARGET, String dtBill, String cdBill, String tpBill) {
        // The target's shop code (CD_TSHOP) is added to the date, bill code and bill type that
        // identify the target.
        return DefStaticQueryService.SHOP_RT_DELIVERY.getTarget(dtBill, cdBill, tpBill, DefRest.getString(TARGET, "CD_TSHOP"));
    }
    @Override protected SelectExecuter.RetArray getTargetDetail(JsonObject TARGET, String dtBill, String cdBill, String tpBill) {
        // A target marked YN_SAVE takes its detail from the saved bill under the target's own
        // CD_BILL. Otherwise the detail is read by date, code, type and shop.
        return DefRest.getBool(TARGET, "YN_SAVE") ? DefStaticQueryService.SHOP_RT_DELIVERY.getTargetDetailSaved(DefRest.getString(TARGET, "CD_BILL")) : DefStaticQueryService.SHOP_RT_DELIVERY.getTargetDetail(dtBill, cdBill, tpBill, DefRest.getString(TARGET, "CD_TSHOP"));
    }
    /**
     * Applies a chosen target. Mode, work type and shop come from the target and are then locked.
     * The product list is rebuilt from the target lines, each carrying QT_TARGET as INFO.QTY with
     * a scanned qty left at its initial value.
     */
    @Override protected void onSearchBillTargetExist(JsonObject TARGET, JsonArray PRODS) {
        mRgWork.check(DefRest.getBool(TARGET, "YN_RFID") ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        mRgWork.setEnabled(false);
        mSpnWorkType.setEnabled(false);
        mTpTarget  = DefRest.getStringIfNotNull(TARGET, "TP_TARGET");
        mEtCustomer.setCDS(new CDS(TARGET, "CD_TSHOP", "DS_TSHOP"));
        mEtCustomer.setButtonEnabled(false);
        // Clearing first means any earlier scans are dropped when a target is loaded.
        mProductList.clear();
        for(JsonElement elem : PRODS) {
            Product<Info_InventoryQty> product = new Product<>(elem);
            product.INFO = new Info_InventoryQty<>();
            product.INFO.QTY = DefRest.getInt(elem, "QT_TARGET");
            mProductList.add(product);
        }
    }
    /**
     * Applies an opened bill. When it has no detail, only the bill code is set, and for a FREE
     * work type mTpTarget is taken from the spinner. With detail, the saved mode, date, work type
     * (matched by the CD_GROUP code), bill type and shop are restored and locked, and each detail
     * row is added back to the list.
     */
    @Override protected void onSearchBillMasterExist(JsonObject MASTER, boolean isExistDetail, JsonArray DETAIL, TpWork tpWork, JsonArray TARGT_DETAIL) {
        mEtBill.setCDS(new CDS(DefRest.getString(MASTER, "CD_BILL")));
        if (!isExistDetail) {
            WorkType cds =(WorkType) mSpnWorkType.getSelectedCDS();
            if(cds.TP_WORK == TpWork.FREE)  mTpTarget = cds.getCode();
            return;
        }
        boolean isRfid = DefRest.getBool(MASTER, "YN_RFID");
        mRgWork.check(isRfid ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        mRgWork.setEnabled(false);
        mDvBill.setDate(DefRest.getString(MASTER, "DT_BILL"));
        mSpnWorkType.setBy(CDS.Type.CODE, DefRest.getString(MASTER, "CD_GROUP"));
        mSpnWorkType.setEnabled(false);
        mTpTarget = DefRest.getStringIfNotNull(MASTER, "TP_BILL");
        mEtCustomer.setCDS(new CDS(MASTER, "CD_TSHOP", "DS_TSHOP"));
        mEtCustomer.setButtonEnabled(false);
        for(JsonElement elem : DETAIL) {
            // RFID rows are keyed by product code. Barcode rows are keyed by seq plus product
            // code, so separate lines of the same product stay apart.
            if(isRfid)  mProductList.add(Product.Type.RFID,    Product.Field.PRODUCT_CODE,         elem);
            else        mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, elem);
        }
    }

    /**
     * The popup's radio group is hidden for this screen.
     */
    @Override protected void onAfterPopupView(UsDlgListView dvList, UsDateView dvView, UsRadioGroup rg) { rg.setVisibility(View.GONE); }
    @SuppressWarnings({"ConstantConditions", "EmptyMethod"})
    @Override public void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        // TP, CD_TSHOP, DT_TARGET and CD_TARGET are hidden columns that still hold values.
        // onTransSendButtonClicked reads them back from the transmission list, which reuses these
        // headers. TEMP0 shows the shop name under the shop header, and TP_PRODUCT turns the
        // YN_RFID flag into display text.
        adapter
                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_rt_delivery_dt_bill)
                .addHeader(DefHeader.CD_BILL, R.string.common_pouch_num, 300)
                .addHeader(DefHeader.TP, Properties.build().setVisible(false))
                .addHeader(DefHeader.QT_TARGET, R.string.header_qt_order)
                .addHeader(DefHeader.QT, R.string.header_qt_delivery)
                .addHeader(DefHeader.CD_TSHOP, Properties.build().setVisible(false))
                .addHeader(DefHeader.TEMP0, Properties.build(R.string.header_cd_tshop, 150))
                .addHeader(DefHeader.DT_TARGET, Properties.build().setVisible(false))
                .addHeader(DefHeader.CD_TARGET, Properties.build().setVisible(false))
                .addHeader(DefHeader.DS_TARGET)
                .addHeader(DefHeader.DS_PROD_INFO)
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
        ;
    }
    @SuppressWarnings("ConstantConditions")
    @Override protected void onBillPopupDisplay(Context context, Row row, JsonElement data) {
        row.cell(DefHeader.TP).setText(data, "TP_BILL");
        row.cell(DefHeader.QT_TARGET).setText(data, "QT_TARGET");
        row.cell(DefHeader.QT).setText(data, "QTY");
        row.cell(DefHeader.CD_TSHOP).setText(data, "CD_TSHOP");
        row.cell(DefHeader.TEMP0).setText(data, "DS_TSHOP");
        row.cell(DefHeader.DT_TARGET).setText(data, "DT_TARGET");
        row.cell(DefHeader.CD_TARGET).setText(data, "CD_TARGET");
        row.cell(DefHeader.DS_TARGET).setText(data, "DS_TARGET");
        row.cell(DefHeader.DS_PROD_INFO).setTextOfStyleInfo(data);
        row.cell(DefHeader.TP_PRODUCT).setText(data, "YN_RFID");
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected void onTargetPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter
                .addHeader(DefHeader.DT_TARGET, Properties.build().setVisible(false))
                .addHeader(DefHeader.CD_TARGET, Properties.build().setVisible(false))
                .addHeader(DefHeader.DS_TARGET)
                .addHeader(DefHeader.QT_TARGET, R.string.header_qt_order)
                .addHeader(DefHeader.CD_TSHOP, Properties.build().setVisible(false))
                .addHeader(DefHeader.TEMP0, Properties.build(R.string.header_cd_tshop, 150))
                .addHeader(DefHeader.DS_PROD_INFO)
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
        ;
    }
    @SuppressWarnings("ConstantConditions")
    @Override protected void onTargetPopupDisplay(Context context, Row row, JsonElement data) {
        row.cell(DefHeader.DT_TARGET).setText(data, "DT_TARGET");
        row.cell(DefHeader.CD_TARGET).setText(data, "CD_TARGET");
        row.cell(DefHeader.DS_TARGET).setText(data, "DS_TARGET");
        row.cell(DefHeader.QT_TARGET).setText(data, "QT_TARGET");
        row.cell(DefHeader.CD_TSHOP).setText(data, "CD_TSHOP");
        row.cell(DefHeader.TEMP0).setText(data, "DS_TSHOP");
        row.cell(DefHeader.DS_PROD_INFO).setTextOfStyleInfo(data);
        row.cell(DefHeader.TP_PRODUCT).setText(data, "YN_RFID");
    }
    /**
     * Deletes the local bill under the current bill code. This needs a bill to be set, because
     * getCDS() is dereferenced directly.
     */
    @Override protected boolean onDelete() {
        DefStaticQueryService.SHOP_RT_DELIVERY.delete(mEtBill.getCDS().getCode()).execute();
        return true;
    }
    @SuppressWarnings("ConstantConditions")


    @Override protected boolean onSave() {
        WorkType item = (WorkType)mSpnWorkType.getSelectedCDS();
        CDS target = mEtTarget.getCDS();
        CDS receiveShop = mEtCustomer.getCDS();
        // In FREE mode the bill type is always the work-type code, which overrides a value loaded
        // from a bill.
        if(item != null && item.TP_WORK == TpWork.FREE)     mTpTarget = mSpnWorkType.getSelectedCDS().getCode();

        // Holds the label of the first empty field, checked in order: bill, work type or bill
        // type, target (ORDER only), receiving shop. Only that first one is reported in the toast.
        Integer stringResId = null;
        if(mEtBill.getCDS() == null)                                                                                    stringResId = R.string.form_def_shop_rt_delivery_cd_bill;
        else if(mSpnWorkType.getSelectedCDS() == null || mTpTarget == null)                                                 stringResId = R.string.form_def_shop_rt_delivery_tp;
        else if(item.TP_WORK == TpWork.ORDER && target == null)                     stringResId = R.string.form_def_shop_rt_delivery_cd_target;
        else if(receiveShop == null)                                                                    stringResId = R.string.common_receive_shop;
        if(stringResId != null) { UsToast.show(root, getString(R.string.msg_input_it, getString(stringResId))); return false; }
        String dtBill = mDvBill.getDateText();
        String cdBill = mEtBill.getCDS().getCode();


        // In order mode the project hook sees the whole list, the bill keys and the target's date
        // (the inherited DT_TARGET), code and name, and can cancel the save.
        if(item.TP_WORK == TpWork.ORDER){
            if(!onDefault().onOrderSaveValidate(root, mListView, mProductList, dtBill, cdBill, mTpTarget, DT_TARGET, target.getCode(), target.getDisplay()))
                return false;
        }
        // In barcode mode a product fails when the project hook returns a message. In order mode
        // it also fails when its target is 0, meaning it was scanned but is not on the order.
        if(mRgWork.getCheckedId() == R.id.rb_work_barcode){
            if(!mProductList.validate(root, mCountView, Product.Field.PRODUCT_CODE, (context, P)->{
                String msg = onDefault().onSaveValidate(context, false, item, P);
                return (msg != null) ? msg : (item.TP_WORK == TpWork.ORDER && P.INFO.QTY == 0) ? context.getString(R.string.msg_not_target_product) : null;
            })) return false;
        }else{
            if(StringUtils.equals("NCAT", "K2KOREA")) {  if(!validateStyleIsRFID(mProductList.distinct(Product.Field.STYLE)))     return false; }
            // RFID saves add two checks around the per-product validation: parsing must succeed,
            // and any UID already used by another bill is shown with its date and bill code before
            // the save stops.
            if(!mProductList.validateParsing(root, mCountView))                                                                             return false;
            if(!mProductList.validate(root, mCountView, Product.Field.PRODUCT_CODE, (context, p)->{
                String msg = onDefault().onSaveValidate(context, true, item, p);
                return (msg != null)            ? msg :
                       (item.TP_WORK == TpWork.ORDER && p.INFO.QTY == 0) ? context.getString(R.string.msg_not_target_product) :
                       null;
            }))                                                                                                                             return false;
            if(!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
                @SuppressWarnings("RedundantThrows") @Override public void onInitialize(UsListAdapter adapter) {
                    adapter.addHeader(DefHeader.DT_BILL).addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.form_def_shop_rt_delivery_cd_bill));
                }
                @SuppressWarnings("RedundantThrows") @Override public void onNewDisplay(Row row, JsonElement elem) {
                    row.cell(DefHeader.DT_BILL).setText(elem, "DT_BILL");
                    row.cell(DefHeader.CD_BILL).setText(elem, "CD_BILL");
                }
                // Queries the given UIDs together with the current bill's date and code.
                @Override public SelectExecuter.RetArray onExecute(List<String> uids) {
                    return DefStaticQueryService.SHOP_RT_DELIVERY.checkIsUsedUids(dtBill, cdBill, DefSetting.CD_COMPANY.equals("K2KOREA") ? new ArrayList<>() : uids);
                }
            }))                                                                                                                                                                                                     return false;
        }
        // Runs the delete for this bill code before inserting, so the inserts below write a fresh
        // set of master and detail rows for it.
        DefStaticQueryService.SHOP_RT_DELIVERY.delete(cdBill).execute();
        DefStaticQueryService.SHOP_RT_DELIVERY.insertMaster((insertExecuter)->{
            InsertExecuter.InsertRow row = insertExecuter.newRow()
                        .add("DT_BILL", dtBill)
                        .add("CD_BILL", cdBill)
                        .add("TP_BILL", mTpTarget)
                        .add("CD_TSHOP", receiveShop.getCode())
                        .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid)
                    ;
            // Target date, code and name are written only for ORDER bills. Otherwise these
            // nullable columns stay empty.
            if(item.TP_WORK == TpWork.ORDER)    row.add("DT_TARGET", DT_TARGET).add("CD_TARGET", target.getCode()).add("DS_TARGET", target.getDisplay());
            row.insert();
        }).execute();
        DefStaticQueryService.SHOP_RT_DELIVERY.insertDetail((insertExecuter) -> {
            // Barcode mode writes one detail row per product line, with its seq, target quantity,
            // scanned qty and read time.
            if(mRgWork.getCheckedId() == R.id.rb_work_barcode){
                for(Product<Info_InventoryQty> P : mProductList){
                    insertExecuter.newRow()
                            .add("DT_BILL",    dtBill)
                            .add("CD_BILL",    cdBill)
                            .add("NO_LINE",    P.seq)
                            .add("CD_STYLE",   P.style)
                            .add("CD_COLOR",   P.color)
                            .add("CD_SIZE",    P.size)
                            .add("QT_TARGET",  P.INFO.QTY)
                            .add("QTY",        P.qty)
                            .add("DM_READ",    P.dm_read)
                            .insert()
                    ;
                }
            }else{
                // RFID mode writes one row per UID with QTY 1. QT_TARGET is 1 for the first
                // INFO.QTY UIDs and 0 after that. With a target of 3 and two UIDs read (qty 2),
                // both UID rows get 1, and the row below adds a UID-less row with target 1 and qty
                // 0.
                for(Product<Info_InventoryQty> P : mProductList){
                    for (int i = 0; i < P.getCodes().size(); ++i){
                        String cdUid = P.getCodes().get(i);
                        insertExecuter.newRow()
                                .add("DT_BILL",     dtBill)
                                .add("CD_BILL",     cdBill)
                                .add("NO_LINE",     P.seq)
                                .add("CD_STYLE",    P.style)
                                .add("CD_COLOR",    P.color)
                                .add("CD_SIZE",     P.size)
                                .add("CD_UID",      cdUid)
                                .add("QT_TARGET",   i < P.INFO.QTY ? 1 : 0)
                                .add("QTY",         1)
                                .add("DM_READ",     P.dm_read)
                                .insert()
                        ;
                    }
                    // Row for the remaining target quantity that was not scanned
                    if(P.qty < P.INFO.QTY){
                        insertExecuter.newRow()
                                .add("DT_BILL",     dtBill)
                                .add("CD_BILL",     cdBill)
                                .add("NO_LINE",     P.seq)
                                .add("CD_STYLE",    P.style)
                                .add("CD_COLOR",    P.color)
                                .add("CD_SIZE",     P.size)
                                .add("CD_UID",      null)
                                .add("QT_TARGET",   P.INFO.QTY - P.qty)
                                .add("QTY",         0)
                                .add("DM_READ",     null)
                                .insert()
                        ;
                    }
                }
            }
        }).execute();
        return true;
    }
    /**
     * String resource used as this screen's work name.
     */
    @Override public int getWorkNameRes() { return R.string.submenu_title_shop_rt_delivery; }

    @Override
    public void onCreateTable(SQLiteDatabase database) {
        // Master rows are keyed by company, department, customer, user, machine, date and bill
        // code. YN_TRANS defaults to 'N' until a transmission marks it. DT_TRANS and DS_TRANS hold
        // the result written by updateTrans.
        database.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_RT_DELIVERY_MST ( " +
                " CD_COMPANY 		TEXT NOT NULL, " +
                " CD_DEPART 		TEXT NOT NULL, " +
                " CD_CUSTOMER 		TEXT NOT NULL, " +
                " CD_USER   	    TEXT NOT NULL, " +
                " DS_MACHINE   	    TEXT NOT NULL, " +
                " DT_BILL 		    TEXT NOT NULL, " +
                " CD_BILL 		    TEXT NOT NULL, " +
                " TP_BILL 		    TEXT NOT NULL, " +
                " CD_TSHOP 		    TEXT NOT NULL, " +
                " DT_TARGET 		TEXT, " +
                " CD_TARGET 		TEXT, " +
                " DS_TARGET 		TEXT, " +
                " YN_RFID 		    TEXT NOT NULL, " +
                " DT_TRANS 		    TEXT, " +
                " YN_TRANS 		    TEXT NOT NULL DEFAULT 'N', " +
                " DS_TRANS          TEXT,  " +
                " CONSTRAINT SHOP_RT_DELIVERY_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                ")"
        );
        // Detail rows add style, color, size and CD_UID to the master key. This lets RFID saves
        // keep one row per UID, while barcode rows and the remainder row leave CD_UID null.
        // Quantities are declared TEXT with a default of 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RT_DELIVERY_DET ( " +
                " CD_COMPANY  	    TEXT NOT NULL, " +
                " CD_DEPART  		TEXT NOT NULL, " +
                " CD_CUSTOMER  	    TEXT NOT NULL, " +
                " CD_USER   	    TEXT NOT NULL, " +
                " DS_MACHINE   	    TEXT NOT NULL, " +
                " DT_BILL  		    TEXT NOT NULL, " +
                " CD_BILL  		    TEXT NOT NULL, " +
                " CD_STYLE 		    TEXT NOT NULL, " +
                " CD_COLOR 		    TEXT NOT NULL, " +
                " CD_SIZE 		    TEXT NOT NULL, " +
                " CD_UID	 		TEXT, " +
                " QT_TARGET	        TEXT NOT NULL DEFAULT 0, " +
                " QTY 		        TEXT NOT NULL DEFAULT 0, " +
                " NO_LINE 		    TEXT, " +
                " DM_READ 		    NUMBER,  " +
                " CONSTRAINT SHOP_RT_DELIVERY_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL , CD_STYLE, CD_COLOR, CD_SIZE, CD_UID)" +
                ")	"
        );
    }
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override public void onDeleteLocalOldDatas(Context context, SQLiteDatabase database, String dtBill, Boolean ynTrans) {

        // The value is used with LIKE: null gives "%", which matches every state, true gives "Y"
        // and false gives "N".
        String transState = ynTrans == null ? "%" : ynTrans ?  "Y" : "N";
        database.execSQL("DELETE FROM SHOP_RT_DELIVERY_DET WHERE CD_BILL IN (" +
                " SELECT CD_BILL " +
                " FROM SHOP_RT_DELIVERY_MST " +
                " WHERE YN_TRANS LIKE ? " +
                " AND DT_BILL <= ? " +
                ")  " +
                " AND DT_BILL <= ? ", new Object[]{transState, dtBill, dtBill});
        database.execSQL("DELETE FROM SHOP_RT_DELIVERY_MST WHERE YN_TRANS LIKE ? " + " AND DT_BILL <= ? ", new Object[]{transState, dtBill});
        // Records the cut-off date and the two table names with the current timestamp.
        database.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'SHOP_RT_DELIVERY_MST | SHOP_RT_DELIVERY_DET', CURRENT_TIMESTAMP)", new Object[]{dtBill});
    }
    /**
     * Returns the screen to a fresh entry. Mode and work type are unlocked and the barcode, target
     * and bill type are reset. The shop text is cleared only when the target field is visible,
     * while its search button is re-enabled in every case.
     */
    @Override protected void clear() {
        super.clear();
        mRgWork.setEnabled(true);
        mEtBarcode.setText("");
        mSpnWorkType.setEnabled(true);
        if(mEtTarget.getVisibility() == View.VISIBLE)  mEtCustomer.setText("");
        mEtCustomer.setButtonEnabled(true);
        mEtTarget.setCDS(null);
        mEtTarget.setButtonEnabled(true);
        mTpTarget = null;
    }
    /**
     * Once an item is added, mode and work type are locked too, so one bill cannot mix barcode and
     * RFID lines or work types.
     */
    @Override protected void lockWorkingState() {
        super.lockWorkingState();
        mRgWork.setEnabled(false);
        mSpnWorkType.setEnabled(false);
    }
    /**
     * No screen state is kept: restore ignores its data and save reports false.
     */
    @Override protected void restoreState(JsonObject data) { }
    @Override protected boolean saveState(JsonObject data) { return false; }
    @Override
    public void onScannerBarcode(String barcode) {
        DefBarcodeSpec spec = DefBarcodeSpec.parse(barcode, DefBarcodeSpec.BOX_NUMBER_RT_DELIVERY, DefBarcodeSpec.PRODUCT);
        String msg =
                spec == null
                                ? getString(R.string.msg_plz_scan_product_or_box_number_barcode)
                                : (mSpnWorkType.size() == 0
                                        ? getString(R.string.msg_plz_download_becuase_work_data_is_empty)
                                        : (spec == DefBarcodeSpec.PRODUCT && mRgWork.getCheckedId() == R.id.rb_work_rfid
                                                    ? getString(R.string.msg_barcode_product_cant_scan_at_rfid_work)
                                                    : (spec == DefBarcodeSpec.PRODUCT && mEtBill.getCDS() == null
                                                            ? getString(R.string.msg_input_it, getString(R.string.form_def_shop_rt_delivery_cd_bill))
                                                            : null
                                                      )
                                        )
                                );
        // Any check failure shows its message and plays the fail sound, and nothing is added.
        if(msg != null) { UsToast.show(root, msg);                              ScannerHelper.playSound(SoundHelper.Type.FAIL); }
        else if(spec == DefBarcodeSpec.BOX_NUMBER_RT_DELIVERY)  confirmSearchBill(barcode, true);
        else{
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_InventoryQty>>(){
                // A null result means the list refused the barcode, for example because the
                // converter rejected it or the duplicate rule above refused it.
                @Override public Product<Info_InventoryQty> doInBackground() { return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, barcode); }
                @SuppressWarnings("ConstantConditions")
                @Override protected void onPostExecute(Product<Info_InventoryQty> t) {
                    // The barcode field is cleared whether the scan succeeded or failed. Only a
                    // success shows the row, scrolls to it and locks the mode and work type.
                    ScannerHelper.playSound(t != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    mEtBarcode.setText("");
                    if(t != null){
                        mListView.displayObject(t);
                        mListView.setSelectedAndSmoothScrollTo(P -> Objects.equals(t, P.getTag()));
                        lockWorkingState();
                    }
                }
            });
        }
    }
    /**
     * Checks run in order: barcode mode, no work types, an ORDER type with no target chosen, and
     * no bill. On a failure the scanner is also stopped and false is returned. Otherwise the tag
     * is added by seq plus product code, and the method returns whether a product came back.
     */
    @Override public boolean onScannerRfidcode(String rfid) {
        String msg =
                        mRgWork.getCheckedId() == R.id.rb_work_barcode
                        ? getString(R.string.msg_rfid_cant_use_at_barcode_work)
                        :    mSpnWorkType.size() == 0
                        ? getString(R.string.msg_plz_download_becuase_work_data_is_empty)
                        :      ((WorkType)mSpnWorkType.getSelectedCDS()).TP_WORK == TpWork.ORDER && mEtTarget.getCDS() == null
                        ? getString(R.string.msg_input_it, getString(R.string.form_def_shop_rt_delivery_cd_target))
                        :       mEtBill.getCDS() == null
                        ? getString(R.string.msg_input_it, getString(R.string.form_def_shop_rt_delivery_cd_bill))
                        : null;
        if(msg != null) {
            UsToast.show(root, msg);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }
        Product<Info_InventoryQty> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfid);
        mListView.displayObject(product);
        lockWorkingState();
        return product != null;
    }

    /**
     * Asks for the RFID flag of each distinct style. A query exception shows the download-needed
     * message and returns false.
     */
    private boolean validateStyleIsRFID(List<String> styles) {
        try {
            JsonArray array = DefStaticQueryService.CMN.getYNRFID(styles).execute();
            // Valid only when at least one style was returned and none of them is a non-RFID style
            boolean yn = false;
            // Worked cases: results [Y, Y] return true; [Y, N] show a dialog naming the N style
            // and return false; an empty result returns false because the loop never runs.
            for(JsonElement elem : array) {
                if(StringUtils.equals(DefRest.getString(elem, "YN_RFID"), "N")) {
                    yn = false;
                    String msg = DefRest.getString(elem, "CD_STYLE")+"은 RFID가 아닙니다.\n바코드상품으로 진행해주세요.";
                    UsDlgSimple.build(root).setMsg(msg).removeNegativeButton().show();
                    break;
                }
                yn = true;
            }
            return yn;
        }catch(Exception e) {
            UsDlgSimple.build(root).setMsg(R.string.msg_plz_download_becuase_work_data_is_empty).removeNegativeButton().show();
        }
        return false;
    }


    /* TRANS 처리 */


    @Override
    public JsonObject getTransStatus(String fromDate, String toDate) { return DefStaticQueryService.SHOP_RT_DELIVERY.getTransStatus(fromDate, toDate).execute(); }

    /**
     * When transmitted bills are listed (true), sending is hidden and the delete button becomes a
     * transmission cancel. For null or false, send is shown with a plain delete.
     */
    @Override public void onTransTypeChanged(Context context, Boolean isTransTypeYN, UsButton btnSend, UsButton btnDelete) {
        if(isTransTypeYN == null || !isTransTypeYN) {
            btnSend.setVisibility(View.VISIBLE);
            btnDelete.setText(R.string.btn_delete);
        }else {
            btnSend.setVisibility(View.GONE);
            btnDelete.setText(R.string.btn_trans_cancel);
        }
    }

    /**
     * Adds the check and YN_TRANS columns, then every bill-popup column (including the hidden ones
     * the send reads back), then the transmission date and message columns and a footer.
     */
    @Override public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter
                .addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
        ;
        onBillPopupAdapterInitialize(context, adapter);
        adapter
            .addHeader(DefHeader.DT_TRANS)
            .addHeader(DefHeader.DS_TRANS)
            .isHaveFooter(true)
        ;
    }

    /**
     * For true, rows come from the server's bill list and are marked YN_TRANS "Y"; an unsuccessful
     * response returns false. Server rows fill only the visible fields and leave the hidden TP,
     * shop and target columns empty. Otherwise local bills filtered by ynTrans are listed through
     * onBillPopupDisplay.
     */
    @Override public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String fromDate, String toDate, Boolean ynTrans) throws IOException {
        if(ynTrans != null && ynTrans){
            Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.rtDelivery_getBillList(fromDate, toDate).execute();
            if(!response.isSuccessful()) return false;
            for(Bill<Info_DsStyleQty> item : response.body()){
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(item.DT_BILL);
                row.cell(DefHeader.CD_BILL).setText(item.CD_BILL);
                row.cell(DefHeader.DS_TARGET).setText(item.DS_TARGET);
                row.cell(DefHeader.TEMP0).setText(item.CD_CUSTOMER);
                row.cell(DefHeader.QT_TARGET).setIntText(item.INFO.QT_TARGET);
                row.cell(DefHeader.QT).setIntText(item.INFO.QTY);
                row.cell(DefHeader.DS_PROD_INFO).setText(item.INFO.DS_STYLE);
                row.cell(DefHeader.DT_TRANS).setText(item.DT_TRANS);
                row.cell(DefHeader.TP_PRODUCT).setText(item.YN_RFID);
                row.cell(DefHeader.DS_TRANS).setText("");

            }
        }else {
            JsonArray array = DefStaticQueryService.SHOP_RT_DELIVERY.getTransList(fromDate, toDate, ynTrans, true).execute();
            for (JsonElement elem : array) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(elem, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(elem, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(elem, "CD_BILL");
                onBillPopupDisplay(context, row, elem);
                row.cell(DefHeader.DT_TRANS).setText(elem, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(elem, "DS_TRANS");
            }
        }
        return true;
    }

    /**
     * A transmitted list deletes by cancelling, so it reports the cancel message; anything else
     * reports the delete message.
     */
    @Override public int getDeleteSuccessTextRes(Boolean ynTrans) { return ynTrans != null && ynTrans ? R.string.msg_trans_canceled : R.string.msg_deleted; }

    /**
     * Builds one request bill per selected row, taking type, RFID flag, shop and target from the
     * row's hidden and visible cells. It then reads the bill's local detail and folds rows with
     * the same seq, style, color and size into one entry.
     */
    @Override public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> request = new ArrayList<>();
        for (Row row : rows) {
            String dtBill = row.cell(DefHeader.DT_BILL).getText();
            String cdBill = row.cell(DefHeader.CD_BILL).getText();
            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> obj = new Bill<>(new UsList<>());
            obj.DT_BILL         = dtBill;
            obj.CD_BILL         = cdBill;
            obj.TP_BILL         = row.cell(DefHeader.TP).getText();
            obj.YN_RFID         = row.cell(DefHeader.TP_PRODUCT).getAsBool();
            obj.CD_CUSTOMER     = row.cell(DefHeader.CD_TSHOP).getText();
            obj.DT_TARGET       = row.cell(DefHeader.DT_TARGET).getText();
            obj.CD_TARGET       = row.cell(DefHeader.CD_TARGET).getText();
            obj.DS_TARGET       = row.cell(DefHeader.DS_TARGET).getText();
            JsonArray array = DefStaticQueryService.SHOP_RT_DELIVERY.getDetail(cdBill, true).execute();
            for(JsonElement elem : array){
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> newSscs = new Sscs<>(elem);
                // Merge detail lines of the same seq/style/color/size into one entry
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> s = obj.INFO.get(item -> StringUtils.equals(item.SEQ, newSscs.SEQ) && StringUtils.equals(item.CD_STYLE, newSscs.CD_STYLE) && StringUtils.equals(item.CD_COLOR, newSscs.CD_COLOR) && StringUtils.equals(item.CD_SIZE, newSscs.CD_SIZE));
                if(s == null) {
                    newSscs.INFO = new Info_ListQty<>();
                    obj.INFO.add(newSscs);
                    s = newSscs;
                }
                // Example: RFID rows uidA (target 1, qty 1), uidB (target 0, qty 1) and a UID-less
                // remainder (target 1, qty 0) under one key fold into QT_TARGET 2 and QTY 2, with
                // all three rows, the remainder included, in LIST.
                int qtTarget = DefRest.getInt(elem, "QT_TARGET");
                int qty = DefRest.getInt(elem, "QTY");
                s.INFO.QT_TARGET += qtTarget;
                s.INFO.QTY += qty;
                if(obj.YN_RFID) s.INFO.LIST.add(new Uid<>(elem, new Info_QtyTarget(elem)));
            }
            request.add(obj);
        }
        // On a successful response each bill's outcome is written locally. Applied bills are
        // marked transmitted with the server date and remark; the others are marked untransmitted
        // with an empty date and the remark. With no failures it returns true. Otherwise it shows
        // a result dialog and returns false. An HTTP failure shows the error body and returns
        // false.
        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.rtDelivery_postTrans(request).execute();
        if(response.isSuccessful()){
            boolean hasError = false;
            for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body())
                if(bill.INFO.YN_APPLY)    DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
                else {
                    hasError = true;
                    DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
                }
            if(!hasError) return true;
            // The result dialog lists every bill, colored by outcome. Selecting a bill fills the
            // lower list with its per-product remarks, read from the Bill object stored as the row
            // tag.
            UsDlgListView.build(context, (dlg, billListView)->{
                UsListView productListView = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                productListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)));
                productListView .setAdapter((adapter)->
                        adapter
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                                .addHeader(DefHeader.CD_PROD)
                );
                billListView.setAdapter((adapter)->
                        adapter
                                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_rt_delivery_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_rt_delivery_cd_bill)
                                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(context)))
                                .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                                .setOnRowSelctedChangeListener((oldRow, row)->{
                                    productListView.clear();
                                    Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) row.getTag();
                                    for(Ds_Product prod : bill.INFO.PRODUCTS){
                                        Row r = productListView.newRow();
                                        r.cell(DefHeader.DS_REMARK).setText(((Info_Remark) prod.INFO).DS_REMARK);
                                        r.cell(DefHeader.CD_PROD).setText(prod.DS_PRODUCT);
                                    }
                                    productListView.notifyDataSetChanged();
                                })
                                .isSelectRow(true)
                );
                for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()){
                    Row row = billListView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
                    row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
                    row.setTag(bill);
                    if(bill.INFO.YN_APPLY)    row.setSuccessBackgroundColor();
                    else                      row.setErrorBackgroundColor();
                }
                billListView.notifyDataSetChanged();
            })
                    .setTitle(R.string.dlg_title_trans_result)
                    .removeNegativeButton()
                    .show()
            ;
            return false;
        }else{
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }


    }

    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {
        // Selected rows marked YN_TRANS "Y" are sent to the server for cancellation. Any other row
        // is deleted locally right away, so a list with only local rows returns true without a
        // request.
        List<Bill> request = new ArrayList<>();
        for (Row row : rows) {
            if(Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y"))
                request.add(new Bill(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
            else
                DefStaticQueryService.SHOP_RT_DELIVERY.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
        }
        if(request.size() == 0) return true;
        Response<List<Bill<Info_Apply>>> response = DefRest.DEF_USUNG_SHOP.rtDelivery_postDeleteBillList(request).execute();
        if(response.isSuccessful()){
            boolean hasError = false;
            for(Bill<Info_Apply> bill : response.body()){
                // A cancelled bill is marked untransmitted locally with the server message. A
                // refused one leaves local data unchanged and triggers the result dialog, after
                // which false is returned. An unsuccessful HTTP response also returns false,
                // without a message.
                if(bill.INFO.YN_APPLY)      DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
                else                        hasError = true;
            }
            if(!hasError) return true;
            UsDlgListView.build(context, (dlg, billListView)->{
                billListView.setAdapter((adapter)->
                        adapter
                                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_rt_delivery_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_rt_delivery_cd_bill)
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                );
                for(Bill<Info_Apply> bill : response.body()){
                    Row row = billListView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                    row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                    if(bill.INFO.YN_APPLY)    row.setSuccessBackgroundColor();
                    else                      row.setErrorBackgroundColor();
                }
            })
                    .setTitle(R.string.dlg_title_delete_result)
                    .removeNegativeButton()
                    .show()
            ;
            return false;
        }
        return false;
    }

    /**
     * Returns "SHOP_RT_DELIVERY", the same prefix the local table names use.
     */
    @Override public String getBusinessName() { return "SHOP_RT_DELIVERY"; }

    @Override
    public void onExceptionAction(Context context, Object data) {
        if(data instanceof RowList) {
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    List<Bill> request = new ArrayList<>();
                    for (Row row : ((RowList)data)) {
                        Bill<Info_InventoryQty> bill = new Bill<>();
                        bill.DT_BILL = row.cell(DefHeader.DT_BILL).getText();
                        bill.CD_BILL = row.cell(DefHeader.CD_BILL).getText();
                        request.add(bill);
                    }
                    Response<List<Bill>> response = DefRest.DEF_USUNG_SHOP.rtDelivery_transCheck(request).execute();
                    if(response.isSuccessful()){
                        int count = 0;
                        for(Bill<String> bill : response.body()){
                            if(StringUtils.equals(bill.TEMP0, "Y")){
                                DefStaticQueryService.SHOP_RT_DELIVERY.updateTrans(true, bill.DT_TRANS, "서버 응답 없음으로 인한 전송완료", bill.CD_BILL).execute();
                                ++count;
                            }
                        }
                        // Returns false when no bill was flagged, and also when the response is
                        // unsuccessful, so no toast is shown in either case.
                        return count != 0;
                    }
                    return false;
                }

                @Override protected void onPostExecute(Boolean result) {
                    if (result != null && result)
                        UsToast.show(context, R.string.msg_trans_success);
                }
            });
        }
    }

    @Override
    protected String onConfirmSearchBill(Context context, String dtBill, String cdBill) {
        return null;
    }
}
