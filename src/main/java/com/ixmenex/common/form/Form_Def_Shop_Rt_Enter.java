/*
 * Records the goods received for one bill in either barcode or RFID mode and stores them in the
 * local tables SHOP_RT_ENTER_MST and SHOP_RT_ENTER_DET. Scanning a box-number barcode calls
 * confirmSearchBill. The bill's master fields then arrive through onSearchBillMasterExist, which
 * fixes the work mode, and its target rows through onSearchBillTargetExist, which fills
 * mProductList with expected quantities. Later product scans add scanned quantities against those
 * targets. The save button runs onSave in the background, which replaces the bill's local rows.
 * The transmission callbacks read those rows back, post them to the REST service, and write each
 * server verdict into the master row through updateTrans.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.TpWork;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.AbstHeader;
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
 * 회전장입 Activity
 */
@LayoutById(R.layout.form_def_shop_rt_enter)
public class Form_Def_Shop_Rt_Enter extends AbstRegistForm_By_BoxNum<Info_ListQty<String>>
        implements OnlineCheckable, DefaultForm<Form_Def_Shop_Rt_Enter.FormListener>, ExceptionHandleable, ConfirmCloseable {
    /**
     * Work-mode selector. Its change listener switches the scanner between barcode and RFID.
     * onSearchBillMasterExist locks it to the bill's mode, and clear() unlocks it and returns it
     * to RFID.
     */
    @ViewById(R.id.rg_tp_work) protected UsRadioGroup mRgWork;
    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    /**
     * Holds the loaded bill as a code/name pair. A null getCDS() means no bill is loaded, and
     * scans, the search popup and onSave all refuse work in that state.
     */
    @ViewById(R.id.et_bill) protected UsEditText mEtBill;
    @ViewById(R.id.et_sendShop) protected UsEditText mEtSendShop;
    @ViewById(R.id.et_barcode) protected UsEditText mEtBarcode;
    /**
     * Bill date copied from the loaded master and written into every saved master and detail row.
     * Only onSearchBillMasterExist assigns it, and clear() does not reset it.
     */
    protected String DT_BILL;

    /**
     * Wires the save button, the seq assignment for converted products, mode switching, manual
     * barcode entry and the product list adapter. super.onAfterViews runs first, so mProductList,
     * mListView and mCountView are used after the base class has set them up.
     */
    @Override
    protected void onAfterViews(View view) {
        super.onAfterViews(view);
        setBtnTitle(R.id.submenu_btn5, R.string.btn_save, v -> {
            // sizeOfQty() of zero means nothing has been scanned yet, so a toast is shown instead
            // of a save.
            if(mProductList.sizeOfQty() == 0){
                UsToast.show(root, R.string.msg_no_work);
            }else{
                // Collects products whose scanned qty exceeds the target INFO.QTY. For example, a
                // product with target 2 and 3 scans lands here, and a confirmation dialog then
                // runs onTrySave only if the user accepts.
                List<Product<Info_ListQty<String>>> over = mProductList.findAll(product -> product.qty > product.INFO.QTY);
                if(over.size() == 0){
                    onTrySave();
                }else{
                    UsDlgSimple.build(root, this::onTrySave)
                            .setMsg("이동출고 수량보다 확정수량이 더 많은 상품이 존재합니다."+"\n"+"저장하시겠습니까?")
                            .setNegativeButton().show();
                }
            }
        });
        // Both conversion paths give a product the seq of an already listed product with the same
        // product code, so repeat scans share one row number. A new code gets size()+1. With three
        // products listed, this is evaluated as the int 4 and then turned into the string "4", not
        // "31".
        mProductList.setOnConvertListener(new OnConvertListener<Info_ListQty<String>>() {
            @Override public Product<Info_ListQty<String>> onConvertBarcode(String barcode, JsonObject p, Product<Info_ListQty<String>> product) {
                Product<Info_ListQty<String>> stash = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
                product.seq = stash != null ? stash.seq : mProductList.size() + 1 + "";
                return product;
            }
            @Override public Product<Info_ListQty<String>> onConvertRfid(String rfid, Product<Info_ListQty<String>> product) {
                Product<Info_ListQty<String>> stash = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
                product.seq = stash != null ? stash.seq : mProductList.size() + 1 + "";
                return product;
            }
        });
        // Each product created by the list gets an empty Info_ListQty, so displayProduct and the
        // save loops can read INFO.QTY and INFO.LIST without a null check.
        mProductList.setOnProductInfoCreateListener(object -> object.INFO = new Info_ListQty<>());
        mDvBill.setTitle(R.string.common_dt_enter);
        mEtBill.setTitle(R.string.common_pouch_num);
        mCountView.useDetailCount(false);
        mCountView.useValidateCount(false);
        // Barcode mode enables the barcode field and puts the scanner in BARCODE mode. RFID mode
        // disables the field and uses RFID. Any other id only clears the scanner.
        mRgWork.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rb_work_barcode: mEtBarcode.setEnabled(true); ScannerHelper.SetMode(MODE.BARCODE); break;
                case R.id.rb_work_rfid: mEtBarcode.setEnabled(false); ScannerHelper.SetMode(MODE.RFID); break;
            }
            // Drops scanner data buffered under the previous mode, so it is not read under the new
            // one.
            ScannerHelper.Clear();
        });
        // Pressing Enter in the barcode field sends the typed text through the same
        // onScannerBarcode path as a hardware scan.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener(v -> {
            // The search popup is only offered once a bill is loaded. Otherwise a fail sound and a
            // request for the pouch number are given.
            if(mEtBill.getCDS() == null){
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, R.string.msg_input_pouch_num);
            }else{
                // The current field text seeds the search, and an empty field passes null. Results
                // are keyed by product code.
                DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(), false, Product.Field.PRODUCT_CODE, (barcode, jsonArray) -> {
                    // Only a single chosen barcode with a null array is handled. Any other
                    // callback combination is ignored.
                    if(barcode != null && jsonArray == null) {
                        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                        // The new product starts at qty 1. If a product with the same code is
                        // already listed, that product's qty is raised instead, and the new object
                        // is only used when there is no match.
                        Product<Info_ListQty<String>> incomeProduct = new Product<>(barcode);
                        incomeProduct.INFO = new Info_ListQty<>();
                        incomeProduct.qty++;
                        Product<Info_ListQty<String>> stash = mProductList.find(Product.Field.PRODUCT_CODE, incomeProduct.get(Product.Field.PRODUCT_CODE));
                        if(stash != null){
                            stash.qty++;
                        }else{
                            // Only a new product locks the working state. Incrementing an existing
                            // one leaves it as it is.
                            mProductList.add(incomeProduct); lockWorkingState();
                        }
                        // Shows the CD_UID of the chosen search result in the barcode field.
                        mEtBarcode.setText(DefRest.getString(barcode, "CD_UID"));
                        mListView.displayObject(stash != null ? stash : incomeProduct);
                        // Selects and scrolls to whichever product object was shown, matched by
                        // the row's tag.
                        mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(stash != null ? stash : incomeProduct, row.getTag()));
                    }
                });
            }
        });
        // The columns are row index, product code, delivered (target) quantity and scanned
        // quantity. The footer and row selection are enabled.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_ListQty<String>>(mProductList, mCountView) {
            @Override public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140).setGravity(Gravity.START))
                        .addHeader(DefHeader.QT_DELI)
                        .addHeader(DefHeader.QTY, Properties.build().setTitleRes(R.string.header_qt_enter))
                        .setOnRowLongClickListener(row -> {
                            // A long press opens the modify-or-delete dialog for the row. It
                            // passes whether RFID mode is active and a predicate that is true for
                            // products carrying a nonzero target quantity.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, mRgWork.getCheckedId() == R.id.rb_work_rfid, product -> product.INFO.QTY != 0);
                            return true;
                        }).isSelectRow(true).isHaveFooter(true);
            }
            @Override public void displayProduct(UsListAdapter adapter, Product<Info_ListQty<String>> product) {
                // An existing row for the product is reused. On creation, the index, code and tag
                // are set, in barcode mode through newRow(0) and in RFID mode through newRow().
                // The two quantity cells are refreshed on every call.
                Row row = adapter.row(product);
                if(row == null){
                    row = mRgWork.getCheckedId() == R.id.rb_work_barcode ? adapter.newRow(0) : adapter.newRow();
                    row.cell(DefHeader.Index).setText(product.seq);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.setTag(product);
                }
                row.cell(DefHeader.QT_DELI).setIntText(product.INFO.QTY);
                row.cell(DefHeader.QTY).setIntText(product.qty);
                // A target with nothing scanned is shown in the normal colour, and a matching
                // count in the success colour. Everything else is shown in the error colour: for
                // example, target 3 with 1 scanned, or an unexpected product with target 0 and 2
                // scanned. Target 0 with scanned 0 counts as a match.
                if (product.INFO.QTY != 0 && product.qty == 0) {
                    row.setNormalBackgroundColor();
                }else if (product.INFO.QTY == product.qty){
                    row.setSuccessBackgroundColor();
                }else{
                    row.setErrorBackgroundColor();
                }

            }
        });
        mEtBarcode.setButtonEnabled(false);
    }
    /**
     * Adds a pouch-number field to the bill search popup and tags it with this form, so
     * getMasterList can find it again by tag. Its side button triggers the date view's own button.
     */
    @Override protected void onAfterPopupView(UsDlgListView v, UsDateView dv, UsRadioGroup rg) {
        UsEditText et = v.addView(UsEditText.class);
        et.setTitle(R.string.common_pouch_num);
        et.setTitleWeight(0.3f);
        et.useSideButton(true);
        et.setOnButtonClickListener(view -> dv.performButtonClick());
        et.setTag(this);
        dv.setTitleWeight(0.3f);dv.useSideButton(false);
    }
    /**
     * Fills one bill search row. QT_TARGET goes into the TEMP1 column. DS_BOXINFO shows DS_STYLE
     * alone when QT_STYLE is 0, and otherwise formats both DS_STYLE and QT_STYLE into one message.
     */
    @Override protected void onBillPopupDisplay(Context context, Row row, JsonElement obj) {
        row.cell(DefHeader.DT_WORK).setText(obj, "DT_WORK");
        row.cell(DefHeader.CD_FSHOP).setText(obj, "CD_FSHOP");
        row.cell(DefHeader.TEMP1).setText(obj, "QT_TARGET");
        row.cell(DefHeader.QTY).setText(obj, "QTY");
        int QT_STYLE = DefRest.getInt(obj, "QT_STYLE");
        String DS_STYLE = DefRest.getString(obj, "DS_STYLE");
        row.cell(DefHeader.DS_BOXINFO).setText(QT_STYLE == 0 ? DS_STYLE : context.getString(R.string.msg_single_and_others3, DS_STYLE, QT_STYLE));
        row.cell(DefHeader.TP_PRODUCT).setText(obj, "YN_RFID");
    }
    /**
     * Rebuilds the list from the bill's target rows. For an RFID bill, each row is one UID grouped
     * under its product code, and a repeated UID is counted once: UIDs A, B, A of one product give
     * INFO.QTY 2 and LIST [A, B]. For a barcode bill, each row becomes its own product with target
     * QT_TARGET.
     */
    @Override protected void onSearchBillTargetExist(JsonObject objMst, JsonArray array) {
        boolean YN_RFID = DefRest.getBool(objMst, "YN_RFID");
        mProductList.clear();
        for(JsonElement e : array){
            if(YN_RFID){
                String uid = DefRest.getString(e, "CD_UID");
                // convert only builds the product. It is added to the list only when no product
                // with the same code exists yet.
                Product<Info_ListQty<String>> product = mProductList.convert(Product.Type.RFID, uid);
                Product<Info_ListQty<String>> stash = mProductList.find(Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE));
                if(stash == null){
                    product.INFO.LIST.add(uid);
                    product.INFO.QTY++;
                    mProductList.add(product);
                }else{
                    if(!stash.INFO.LIST.contains(uid)){
                        stash.INFO.QTY++;
                        stash.INFO.LIST.add(uid);
                    }
                }
            }else{
                Product<Info_ListQty<String>> product = new Product<>(e);
                product.INFO = new Info_ListQty<>();
                product.INFO.QTY = DefRest.getInt(e, "QT_TARGET");
                mProductList.add(product);
            }
        }
    }
    /**
     * Loads the bill header: the date into DT_BILL, the bill and sending shop into their fields,
     * and the mode from YN_RFID. The shop button and the mode selector are then locked, so
     * onSave's YN_RFID and CD_FSHOP match the loaded bill.
     */
    @Override protected void onSearchBillMasterExist(JsonObject objMst, boolean YN_SAVE, JsonArray detailList, TpWork tpWork, JsonArray targetList) {
        DT_BILL = DefRest.getString(objMst, "DT_BILL");
        mEtBill.setCDS(DefRest.getString(objMst, "CD_BILL"), DefRest.getString(objMst, "DS_BILL"));
        mEtSendShop.setCDS(DefRest.getString(objMst, "CD_FSHOP"), DefRest.getString(objMst, "CD_FSHOP") + " : " + DefRest.getString(objMst, "DS_FSHOP"));
        mEtSendShop.setButtonEnabled(false);
        boolean YN_RFID = DefRest.getBool(objMst, "YN_RFID");
        mRgWork.check(YN_RFID ? R.id.rb_work_rfid : R.id.rb_work_barcode);
        mRgWork.setEnabled(false);
        // When YN_SAVE is set, the detailList rows are loaded back into the list: RFID rows by
        // product code, barcode rows by seq and product code.
        if(YN_SAVE){
            for(JsonElement e : detailList){
                if(YN_RFID){
                    mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, e);
                }else{
                    mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, e);
                }
            }
        }
    }
    /**
     * No form state is kept across restarts. saveState returning false and restoreState doing
     * nothing go together.
     */
    @Override protected void restoreState(JsonObject json) { }
    @Override protected boolean saveState(JsonObject json) { return false; }
    @Override protected boolean useStatusView() { return true; }

    /**
     * Returns the live product list itself, not a copy, so callers see later scans.
     */
    @NonNull @Override public Collection<Product<Info_ListQty<String>>> getCollection() {
        return mProductList;
    }
    /**
     * Resets the form for a new bill: the sending shop is emptied and made read-only, the date
     * goes to today, and RFID mode is selected and unlocked.
     */
    @Override protected void clear() {
        super.clear();
        mEtSendShop.setCDS(null);mEtSendShop.setEditEnable(false);
        mEtBarcode.clear();
        mDvBill.setToday();
        mRgWork.check(R.id.rb_work_rfid);mRgWork.setEnabled(true);
        mEtBarcode.setButtonEnabled(false);
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Accepts only box-number or product barcodes. Any other input parses to null.
        DefBarcodeSpec spec = DefBarcodeSpec.parse(barcode, DefBarcodeSpec.BOX_NUMBER_RT_ENTER, DefBarcodeSpec.PRODUCT);
        // The checks run in order. For a product barcode scanned in RFID mode before any bill is
        // loaded, the second check fails because it needs a bill, so the third gives the
        // enter-the-bill message.
        String message =
                spec == null ? getString(R.string.msg_plz_scan_product_or_box_number_barcode):
                spec == DefBarcodeSpec.PRODUCT && mRgWork.getCheckedId() == R.id.rb_work_rfid && mEtBill.getCDS() != null ? getString(R.string.msg_barcode_product_cant_scan_at_rfid_work) :
                spec == DefBarcodeSpec.PRODUCT && mEtBill.getCDS() == null ? getString(R.string.msg_input_it, getString(R.string.form_def_shop_rt_delivery_cd_bill)) : null;
        if(message != null){
            UsToast.show(root, message);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }else if(spec == DefBarcodeSpec.BOX_NUMBER_RT_ENTER){
            confirmSearchBill(barcode, true);
        }else{
            // The product lookup runs off the UI thread. A null result means no product data
            // matched, and the user is told to download product data.
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_ListQty<String>>>() {
                @Override public Product<Info_ListQty<String>> doInBackground() {
                    return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, barcode, 0);
                }
                @Override protected void onPostExecute(Product<Info_ListQty<String>> product) {
                    ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                    // The field is emptied whether or not the scan succeeded, ready for the next
                    // scan.
                    mEtBarcode.setText("");
                    if(product != null){
                        mListView.displayObject(product);
                        mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(product, row.getTag()));
                        lockWorkingState();
                    }else{
                        UsToast.show(root, R.string.msg_plz_download_becuase_product_data_is_empty);
                    }
                }
            });
        }
    }
    /**
     * RFID reads are refused in barcode mode or before a bill is loaded. The toast, fail sound and
     * scanner stop come with a false return. Otherwise the tag is added by seq and product code,
     * and the result reports whether a product was produced.
     */
    @Override public boolean onScannerRfidcode(String rfidcode) {
        Integer message =
                mRgWork.getCheckedId() == R.id.rb_work_barcode ? (Integer) R.string.msg_rfid_cant_use_at_barcode_work :
                mEtBill.getCDS() == null ? (Integer) R.string.msg_input_pouch_num : null;
        if(message != null){
            UsToast.show(root, message.intValue());
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }else{
            Product<Info_ListQty<String>> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfidcode);
            mListView.displayObject(product); lockWorkingState();
            return product != null;
        }
    }

    /**
     * Finds the pouch-number field added in onAfterPopupView by its tag. A blank entry becomes
     * "%", which lists every bill in the date range.
     */
    @Override protected SelectExecuter.RetArray getMasterList(UsDlgListView v, UsDateView dv, Boolean isInspected) {
        UsEditText et = (UsEditText)v.findViewBy(view -> view.getTag() == this);
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getTransList(dv.getFromDateText(), dv.getToDateText(), StringUtils.isBlank(et.getText()) ? "%" : et.getText(), null,isInspected);
    }
    @Override protected SelectExecuter.RetObject getMaster(String CD_BILL) { return DefStaticQueryService.SHOP_ROTATION_ENTER.getMaster(CD_BILL); }
    @Override protected SelectExecuter.RetArray getDetail(String CD_BILL) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getDetail(CD_BILL, false);
    }
    /**
     * Only the master's CD_BILL is used. The date, target code and type arguments are not passed
     * on.
     */
    @Override protected SelectExecuter.RetArray getTargetDetail(JsonObject master, String dtTarget, String cdTarget, String tpTarget) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getTargetDetail(DefRest.getString(master, "CD_BILL"));
    }
    @Override protected String getPopupTitleRes() {
        return getString(R.string.common_pouch_num)+" "+getString(R.string.common_list);
    }
    @Override public JsonObject getTransStatus(String fromDate, String toDate) {
        return DefStaticQueryService.SHOP_ROTATION_ENTER.getTransStatus(fromDate, toDate).execute();
    }

    /**
     * Columns of the bill search popup. The TP_PRODUCT cell shows the RFID label for "Y" and the
     * barcode label for any other value. TEMP1 is a summed delivered-quantity column.
     */
    @Override protected void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.DT_BILL, Properties.build().setWidth(85).setTitleRes(R.string.header_delivery_dt))
                .addHeader(DefHeader.DT_WORK, Properties.build().setTitleRes(R.string.header_dt_fix))
                .addHeader(DefHeader.CD_BILL, TextProperties.build().setWidth(85).setTitleRes(R.string.common_pouch_num).setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.CD_FSHOP, Properties.build().setWidth(85))
                .addHeader(DefHeader.TEMP1, TextProperties.build().setWidth(45).setTitleRes(R.string.common_delivery).setHeaderType(AbstHeader.Type.SUM))
                .addHeader(DefHeader.QTY)
                .addHeader(DefHeader.DS_BOXINFO, Properties.build().setWidth(120))
                .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setWidth(65).setReplace(s -> context.getString(StringUtils.equals(s, "Y") ? R.string.common_rfid : R.string.common_barcode_loc)));
    }
    /**
     * The transmission popup wraps the bill popup's columns with a check box and YN_TRANS in front
     * and the transmission date and text behind. Because of this, onBillPopupDisplay can fill the
     * middle cells.
     */
    @Override public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Check).addHeader(DefHeader.YN_TRANS);
        onBillPopupAdapterInitialize(context, adapter);
        adapter.addHeader(DefHeader.DT_TRANS).addHeader(DefHeader.DS_TRANS).isHaveFooter(true);
    }
    /**
     * YN_TRANS true lists bills already sent, taken from the server. False or null lists local
     * bills through getTransList with a "%" bill filter. The method returns false only when the
     * server request fails.
     */
    @Override public boolean onTransPopupRequestReDraw(Context context, UsListView lv, String from, String to, Boolean YN_TRANS) throws IOException {
        if(YN_TRANS != null && YN_TRANS){
            Response<List<Bill<Info_DsStyleQty>>> response = DefRest.DEF_USUNG_SHOP.rtEnter_getBillList(from, to).execute();
            if(!response.isSuccessful()) return false;
            // Server bills are always marked "Y". DT_WORK is filled from DT_TRANS because the
            // response carries no work date, and DS_TRANS is left blank.
            for(Bill<Info_DsStyleQty> bill : response.body()){
                Row row = lv.newRow();
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.DT_WORK).setText(bill.DT_TRANS);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.CD_FSHOP).setText(bill.CD_CUSTOMER);
                row.cell(DefHeader.TEMP1).setIntText(bill.INFO.QT_TARGET);
                row.cell(DefHeader.QTY).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.DS_BOXINFO).setText(bill.INFO.DS_STYLE);
                row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID.booleanValue());
                row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        }else{
            for(JsonElement e : DefStaticQueryService.SHOP_ROTATION_ENTER.getTransList(from, to, "%", YN_TRANS, true).execute()){
                Row row = lv.newRow();
                row.cell(DefHeader.YN_TRANS).setText(e, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(e, "DT_BILL");
                row.cell(DefHeader.DT_WORK).setText(e, "DT_WORK");
                row.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
                onBillPopupDisplay(context, row, e);
                row.cell(DefHeader.DT_TRANS).setText(e, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(e, "DS_TRANS");
            }
        }
        return true;
    }
    /**
     * The sent list hides the send button and turns delete into transmission cancel. Both the
     * unsent and the null selection show the normal send and delete buttons.
     */
    @Override public void onTransTypeChanged(Context context, Boolean YN_TRANS, UsButton btnSend, UsButton btnDelete) {
        if(YN_TRANS != null && YN_TRANS){
            btnSend.setVisibility(View.GONE); btnDelete.setText(R.string.btn_trans_cancel);
        }else{
            btnSend.setVisibility(View.VISIBLE); btnDelete.setText(R.string.btn_delete);
        }
    }
    /**
     * Builds one bill per selected row from the row's cells and that bill's local detail rows,
     * then posts all the bills in a single request.
     */
    @Override public boolean onTransSendButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> bills = new ArrayList<>();
        for(Row row : rows)
        {
            String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> portBill = new Bill<>(new UsList<>()); bills.add(portBill);
            portBill.DT_BILL = DT_BILL;
            portBill.CD_BILL = CD_BILL;
            portBill.DT_WORK = row.cell(DefHeader.DT_WORK).getText();
            // The RFID flag is read back from the TP_PRODUCT cell. It decides below whether UIDs
            // are attached to each entry.
            portBill.YN_RFID = row.cell(DefHeader.TP_PRODUCT).getAsBool();
            for(JsonElement e : DefStaticQueryService.SHOP_ROTATION_ENTER.getDetail(CD_BILL, false).execute())
            {
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> element = new Sscs<>(e);
                // Detail rows are merged when SEQ, style, colour and size all match, and their
                // QT_TARGET and QTY are summed. Two rows with targets 1 and 1 and quantities 1 and
                // 0 become one entry with target 2 and quantity 1.
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> targetLast = portBill.INFO.get(i -> StringUtils.equals(i.SEQ, element.SEQ) && StringUtils.equals(i.CD_STYLE, element.CD_STYLE) && StringUtils.equals(i.CD_COLOR, element.CD_COLOR) && StringUtils.equals(i.CD_SIZE, element.CD_SIZE));
                if(targetLast == null){
                    element.INFO = new Info_ListQty<>();
                    portBill.INFO.add(targetLast = element);
                }
                int QT_TARGET = DefRest.getInt(e, "QT_TARGET");
                int QTY = DefRest.getInt(e, "QTY");
                targetLast.INFO.QT_TARGET += QT_TARGET;
                targetLast.INFO.QTY += QTY;
                // For RFID bills, each detail row's UID is also kept under its merged entry with
                // its own target info, so one entry can carry several UIDs.
                if(portBill.YN_RFID){
                    targetLast.INFO.LIST.add(new Uid<>(e, new Info_QtyTarget(e)));
                }
            }
        }
        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response = DefRest.DEF_USUNG_SHOP.rtEnter_postTrans(bills).execute();
        if(response.isSuccessful()){
            boolean hasWaringMessage = false;
            for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()){
                // An applied bill is marked sent locally with the server's DT_TRANS and remark. A
                // rejected bill is marked unsent with an empty date but still keeps the server's
                // remark.
                if(bill.INFO.YN_APPLY){
                    DefStaticQueryService.SHOP_ROTATION_ENTER.updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL).execute();
                }else{
                    hasWaringMessage = true;
                    DefStaticQueryService.SHOP_ROTATION_ENTER.updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL).execute();
                }
            }
            // Any rejection opens a result dialog and makes the method return false. True is
            // returned only when every bill was applied.
            if(hasWaringMessage){
                UsDlgListView.build(context, ((dlg, billListView) -> {
                    // A lower list in the dialog shows the remark products of whichever bill row
                    // is selected above.
                    UsListView lvRemarkProducts = dlg.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                    lvRemarkProducts.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)));
                    lvRemarkProducts.setAdapter(adapter -> adapter
                            .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START))
                            .addHeader(DefHeader.CD_PROD));
                    billListView.setAdapter(adapter -> adapter
                            .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_rt_enter_dt_bill)
                            .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
                            .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(s -> context.getString(StringUtils.equals(s, "Y") ? R.string.common_rfid : R.string.common_barcode_loc)))
                            .addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START))
                            .setOnRowSelctedChangeListener((oldRow, newRow) -> {
                                lvRemarkProducts.clear();
                                // The row tag holds the response bill, so selecting a row lists
                                // that bill's PRODUCTS with their remarks.
                                for(Ds_Product product : ((Bill<Info_TransProducts<Ds_Product<Info_Remark>>>)newRow.getTag()).INFO.PRODUCTS){
                                    Row remarkRow = lvRemarkProducts.newRow();
                                    remarkRow.cell(DefHeader.DS_REMARK).setText(((Info_Remark) product.INFO).DS_REMARK);
                                    remarkRow.cell(DefHeader.CD_PROD).setText(product.DS_PRODUCT);
                                }
                                lvRemarkProducts.notifyDataSetChanged();
                            }).isSelectRow(true));
                    // Every returned bill is listed, applied ones in the success colour and
                    // rejected ones in the error colour.
                    for(Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : response.body()){
                        Row row = billListView.newRow();
                        row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                        row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                        row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID.booleanValue());
                        row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
                        row.setTag(bill);
                        if(bill.INFO.YN_APPLY){
                            row.setSuccessBackgroundColor();
                        }else{
                            row.setErrorBackgroundColor();
                        }
                    }
                    billListView.notifyDataSetChanged();
                })).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();
                return false;
            }
        }else{
            // On an HTTP failure the raw error body is shown and nothing is marked locally.
            UsDlgSimple.build(context).setMsg(response.errorBody().string()).show();
            return false;
        }
        return true;
    }
    /**
     * Unsent rows are deleted locally straight away. Sent rows are collected and sent to the
     * server as a cancel request.
     */
    @Override public boolean onTransDeleteButtonClicked(Context context, RowList rows) throws IOException {
        List<Bill> deleteBills = new ArrayList<>();
        for(Row row : rows)
        {
            if(Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y")){
                deleteBills.add(new Bill(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
            }else{
                DefStaticQueryService.SHOP_ROTATION_ENTER.delete(row.cell(DefHeader.CD_BILL).getText()).execute();
            }
        }
        // When no selected row was sent, no server call is made and the method returns true.
        if(deleteBills.size() != 0) {
            Response<List<Bill<Info_Apply>>> response = DefRest.DEF_USUNG_SHOP.rtEnter_postDeleteBillList(deleteBills).execute();
            if (response.isSuccessful()) {
                boolean hasWarningMessage = false;
                for(Bill<Info_Apply> bill : response.body()){
                    // A cancellation the server accepted marks the local bill unsent again with
                    // the server message, and its local rows are kept. A refused one only raises
                    // the warning flag.
                    if(bill.INFO.YN_APPLY){
                        DefStaticQueryService.SHOP_ROTATION_ENTER.updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL).execute();
                    }else{
                        hasWarningMessage = true;
                    }
                }
                if(hasWarningMessage){
                    UsDlgListView.build(context, ((dlg, billListView) -> {
                        billListView.setAdapter(adapter -> adapter
                                .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_rt_enter_dt_bill)
                                .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill)
                                .addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)));
                        for(Bill<Info_Apply> bill : response.body()){
                            Row row = billListView.newRow();
                            row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                            row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                            row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                            if(bill.INFO.YN_APPLY){
                                row.setSuccessBackgroundColor();
                            }else{
                                row.setErrorBackgroundColor();
                            }
                        }
                    })).setTitle(R.string.dlg_title_delete_result).removeNegativeButton().show();
                    return false;
                }
            }else{
                // On an HTTP failure the error body is shown as a toast and false is returned.
                UsToast.show(context, response.errorBody().string());
                return false;
            }
        }
        return true;
    }
    /**
     * For a selection of rows, asks the server in the background whether those bills were in fact
     * received. Each bill returned with TEMP0 "Y" is marked sent locally with a fixed remark, and
     * the success toast appears only if at least one was updated.
     */
    @Override public void onExceptionAction(Context context, Object data) {
        if(data instanceof RowList){
            UsAsync.execute(context, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    List<Bill> checkBills = new ArrayList<>();
                    for(Row row : ((RowList)data))
                    {
                        String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
                        String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
                        checkBills.add(new Bill(DT_BILL, CD_BILL));
                    }
                    Response<List<Bill>> response = DefRest.DEF_USUNG_SHOP.rtEnter_transCheck(checkBills).execute();
                    if(response.isSuccessful()){
                        int updateCount = 0;
                        for(Bill bill : response.body()){
                            if(StringUtils.equals(bill.TEMP0, "Y")){
                                updateCount++;
                                DefStaticQueryService.SHOP_ROTATION_ENTER.updateTrans(true, bill.DT_TRANS, "서버응답 없음으로 인한 전송완료", bill.CD_BILL).execute();
                            }
                        }
                        return updateCount != 0;
                    }else{
                        return false;
                    }
                }
                @Override protected void onPostExecute(Boolean result) {
                    if(result != null && result){
                        UsToast.show(context, R.string.msg_trans_success);
                    }
                }
            });
        }
    }

    /**
     * Master rows are keyed by company, department, customer, user, machine, bill date and bill
     * code. Detail rows add style, colour, size and CD_UID to that key. Barcode details leave
     * CD_UID empty. QT_TARGET and QTY are TEXT columns defaulting to 0.
     */
    @Override public void onCreateTable(SQLiteDatabase db) {
        final String CONSTRAINT_CONFIG = ",    CONSTRAINT SHOP_RT_ENTER_MST PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL )" +
                "\t)";
        db.execSQL("CREATE TABLE  IF NOT EXISTS SHOP_RT_ENTER_MST (  CD_COMPANY \t\tTEXT NOT NULL," +
                "  CD_DEPART \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER \tTEXT NOT NULL," +
                "  CD_USER   \t    TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +
                "  DT_BILL \t\tTEXT NOT NULL," +
                "  CD_BILL \t\tTEXT NOT NULL," +
                "  DT_WORK \t\tTEXT NOT NULL," +
                "  CD_FSHOP \t\tTEXT NOT NULL," +
                "  YN_RFID \t\tTEXT NOT NULL," +
                "  DT_TRANS \t\tTEXT," +
                "  YN_TRANS \t\tTEXT NOT NULL DEFAULT 'N'," +
                "  DS_TRANS        TEXT" +
                CONSTRAINT_CONFIG);
        db.execSQL("CREATE TABLE IF NOT EXISTS SHOP_RT_ENTER_DET (" +
                "  CD_COMPANY  \tTEXT NOT NULL," +
                "  CD_DEPART  \t\tTEXT NOT NULL," +
                "  CD_CUSTOMER  \tTEXT NOT NULL," +
                "  CD_USER   \t    TEXT NOT NULL," +
                "  DS_MACHINE   \tTEXT NOT NULL," +
                "  DT_BILL  \t\tTEXT NOT NULL," +
                "  CD_BILL  \t\tTEXT NOT NULL," +
                "  NO_LINE \t\tNUMBER NOT NULL," +
                "  CD_STYLE \t\tTEXT NOT NULL," +
                "  DS_DEGREE \t\tTEXT NOT NULL," +
                "  CD_COLOR \t\tTEXT NOT NULL," +
                "  CD_SIZE \t\tTEXT NOT NULL," +
                "  CD_UID\t \t\tTEXT," +
                "  QT_TARGET       TEXT NOT NULL DEFAULT 0," +
                "  QTY             TEXT NOT NULL DEFAULT 0" +
                ",    CONSTRAINT SHOP_RT_ENTER_DET PRIMARY KEY ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, CD_STYLE, CD_COLOR, CD_SIZE, CD_UID )" +
                "\t)\t");
    }
    @Override public void onDeleteLocalOldDatas(Context context, SQLiteDatabase sdb, String dt, @Nullable Boolean YN_TRANS) {
        // A null YN_TRANS becomes "%", so the LIKE matches every bill. Otherwise only sent ("Y")
        // or unsent ("N") bills are pruned. dt is compared to DT_WORK as text, so both must use
        // the same date format.
        String YN_TRANS_where =               YN_TRANS == null              ? "%" :
                YN_TRANS ? "Y" : "N";
        // Details are deleted first because the subquery picks the old bills from the master table.
        // Deleting the master rows first would leave their details unmatched. Details are matched
        // on the master's whole key.
        sdb.execSQL("DELETE FROM SHOP_RT_ENTER_DET        WHERE EXISTS  (SELECT 1                                    FROM SHOP_RT_ENTER_MST M                                   WHERE M.YN_TRANS LIKE ?"
                + "                                      AND M.DT_WORK <= ?"
                + "                                      AND M.CD_COMPANY = SHOP_RT_ENTER_DET.CD_COMPANY AND M.CD_DEPART = SHOP_RT_ENTER_DET.CD_DEPART"
                + "                                      AND M.CD_CUSTOMER = SHOP_RT_ENTER_DET.CD_CUSTOMER AND M.CD_USER = SHOP_RT_ENTER_DET.CD_USER"
                + "                                      AND M.DS_MACHINE = SHOP_RT_ENTER_DET.DS_MACHINE AND M.DT_BILL = SHOP_RT_ENTER_DET.DT_BILL"
                + "                                      AND M.CD_BILL = SHOP_RT_ENTER_DET.CD_BILL"
                + "                                  ) ", new Object[]{YN_TRANS_where, dt});
        // Removes the old master rows with the same filters used for their details above.
        sdb.execSQL("DELETE FROM SHOP_RT_ENTER_MST        WHERE YN_TRANS LIKE ?"
                + "            AND DT_WORK <= ? ", new Object[]{YN_TRANS_where, dt});
        // Records the cutoff date and both table names in the local delete log, with the current
        // time.
        sdb.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?"
                + ", 'SHOP_RT_ENTER_MST | SHOP_RT_ENTER_DET', CURRENT_TIMESTAMP)", new Object[]{dt});
    }

    /**
     * Per-form listener whose only added option lets work-date editing be switched off. It is
     * allowed by default.
     */
    public interface FormListener extends DefaultFormListener{
        default boolean canModifyWorkDate(){return true;}
    }
    /**
     * The default instance overrides nothing, so every listener method keeps its default.
     */
    @NonNull @Override public FormListener getDefaultInstatnt() {
        return new FormListener(){};
    }
    @NonNull @Override public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }
    @NonNull @Override public String getBusinessName() {
        return "SHOP_RT_ENTER";
    }
    @Override public int getWorkNameRes() {
        return R.string.submenu_title_shp_rt_enter;
    }
    /**
     * A sent bill reports a cancelled transmission, and an unsent or unspecified one reports a
     * deletion.
     */
    @Override public int getDeleteSuccessTextRes(Boolean YN_TRANS) {
        return YN_TRANS != null && YN_TRANS ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }
    @Override protected boolean canModifyWorkDate() {
        return onDefault().canModifyWorkDate();
    }
    /**
     * Removes the loaded bill's local rows. A bill must be loaded, because its code is read from
     * mEtBill.
     */
    @Override protected boolean onDelete() {
        DefStaticQueryService.SHOP_ROTATION_ENTER.delete(mEtBill.getCDS().getCode()).execute();
        return true;
    }
    /**
     * Runs onSave in the background. True shows the save toast, then calls onCustomerDepartChanged
     * and onSaveSuccess. False redraws the list. A null result does nothing.
     */
    private void onTrySave() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override public Boolean doInBackground() throws UsRetrofit.ResponseException {
                return onSave();
            }
            @Override protected void onPostExecute(Boolean result) {
                if(result != null){
                    if(result){
                        UsToast.show(root, R.string.msg_save_success);
                        onCustomerDepartChanged();
                        onSaveSuccess();
                    }else{
                        mListView.reDraw();
                    }
                }
            }
        });
    }
    /**
     * Checks the bill, and for RFID the UIDs, and then replaces the bill's local master and detail
     * rows with the current list.
     */
    @Override protected boolean onSave() {
        String localWorkDate = mDvBill.getDateText();
        String localBillCode = mEtBill.getCDS() == null ? null : mEtBill.getCDS().getCode();
        // With no bill loaded, the save stops before any database work.
        Integer message = mEtBill.getCDS() == null ? R.string.msg_plz_input_pouch_num : null;
        if(message != null){
            UsToast.show(root, message.intValue());
            return false;
        }
        // RFID saves first pass parsing validation. They then ask checkIsUsedUids, given the work
        // date and this bill code, which scanned UIDs are already stored elsewhere. Any hits are
        // listed by bill date and pouch number, and the save stops.
        if(mRgWork.getCheckedId() == R.id.rb_work_rfid){
            if(
                    !mProductList.validateParsing(root, mCountView)
                    || !mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
                        @Override public void onInitialize(UsListAdapter adapter) {
                            adapter.addHeader(DefHeader.DT_BILL)
                                    .addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_pouch_num));
                        }
                        @Override public void onNewDisplay(Row row, JsonElement e) {
                            row.cell(DefHeader.DT_BILL).setText(e, "DT_BILL");
                            row.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
                        }
                        @Override public SelectExecuter.RetArray onExecute(List<String> uids) {
                            return DefStaticQueryService.SHOP_ROTATION_ENTER.checkIsUsedUids(localWorkDate, localBillCode, uids);
                        }
                    })
            ) return false;
        }


        // Deleting before inserting makes each save a full replacement, so saving twice does not
        // duplicate rows. CD_FSHOP comes from the sending-shop field, so a loaded master is
        // needed.
        DefStaticQueryService.SHOP_ROTATION_ENTER.delete(localBillCode).execute();
        DefStaticQueryService.SHOP_ROTATION_ENTER.insertMaster(data -> data.newRow()
                .add("DT_BILL", DT_BILL)
                .add("CD_BILL", localBillCode)
                .add("DT_WORK", localWorkDate)
                .add("CD_FSHOP", mEtSendShop.getCDS().getCode())
                .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid)
                .insert()
        ).execute();
        DefStaticQueryService.SHOP_ROTATION_ENTER.insertDetail(data -> {
            // Barcode mode writes one detail row per product, with its seq as NO_LINE, its target
            // INFO.QTY and its scanned qty.
            if(mRgWork.getCheckedId() == R.id.rb_work_barcode){
                for(Product<Info_ListQty<String>> p : mProductList)
                {
                    data.newRow()
                            .add("DT_BILL", DT_BILL)
                            .add("CD_BILL", localBillCode)
                            .add("NO_LINE", p.seq)
                            .add("CD_STYLE", p.style)
                            .add("DS_DEGREE", p.degree)
                            .add("CD_COLOR", p.color)
                            .add("CD_SIZE", p.size)
                            .add("QT_TARGET", p.INFO.QTY)
                            .add("QTY", p.qty)
                            .insert();
                }
            }else{
                // RFID mode writes one row per UID, with NO_LINE counting across all products. A
                // scanned UID gets QTY 1 and a target of 1 only if it is in the target list. For
                // targets [A, B] and scans [A, C], the rows are A(1,1), C(0,1) and B(1,0), with
                // NO_LINE 1, 2 and 3.
                int NO_LINE = 1;
                for(Product<Info_ListQty<String>> p : mProductList)
                {
                    List<String> codes = p.getCodes();
                    for(String code : codes)
                    {
                        data.newRow()
                                .add("DT_BILL", DT_BILL)
                                .add("CD_BILL", localBillCode)
                                .add("NO_LINE", NO_LINE++)
                                .add("CD_STYLE", p.style)
                                .add("DS_DEGREE", p.degree)
                                .add("CD_COLOR", p.color)
                                .add("CD_SIZE", p.size)
                                .add("CD_UID", code)
                                .add("QT_TARGET", p.INFO.LIST.contains(code) ? 1 : 0)
                                .add("QTY", 1)
                                .insert();
                    }
                    // target UIDs that were not scanned are stored with QTY 0
                    for(String targetUid : p.INFO.LIST)
                    {
                        if(!p.containsCode(targetUid)){
                            data.newRow()
                                    .add("DT_BILL", DT_BILL)
                                    .add("CD_BILL", localBillCode)
                                    .add("NO_LINE", NO_LINE++)
                                    .add("CD_STYLE", p.style)
                                    .add("DS_DEGREE", p.degree)
                                    .add("CD_COLOR", p.color)
                                    .add("CD_SIZE", p.size)
                                    .add("CD_UID", targetUid)
                                    .add("QT_TARGET", 1)
                                    .add("QTY", 0)
                                    .insert();
                        }
                    }
                }
            }
        }).execute();
        // Reaching this point means both inserts ran, and onTrySave treats true as a successful
        // save.
        return true;
    }
}
