/*
 * A store-receiving inspection screen. The user looks up box numbers in a list dialog opened from
 * the date view's button. Each box is checked against the server's master row and then its detail
 * rows, and the expected RFID UIDs are grouped into products keyed by box and product code. RFID
 * scans are then matched against those expectations. Saving deletes and re-inserts the master and
 * detail rows of each box. All of this runs through mProductList, so a scan only counts once a box
 * expecting that tag has been loaded.
 */
package com.ixmenex.common.form;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Info;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@LayoutById(R.layout.form_def_shop_enter_inspection_multi)
public class Form_Def_Shop_Enter_Inspection_Multi extends AbstAnnotationSubMenuFragment  implements DefaultForm<Form_Def_Shop_Enter_Inspection_Multi.FormListener> {
    /**
     * Per-product data for a loaded box. DT_BILL and NO_LINE come from the server lookup, PRODUCTS
     * holds the expected UIDs (the target), and YN_APPLY becomes true once the product has been
     * saved.
     */
    class Info_TransProducts<T> implements Info {
        public String DT_BILL;
        public boolean YN_APPLY;
        public String NO_LINE;
        public List<T> PRODUCTS = new ArrayList<>();
    }
    /**
     * The defaults allow editing the work date and accept any box number length. They are read
     * through onDefault() when the views are set up and on every dialog scan.
     */
    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate() {
            return true;
        }
        default boolean chkBoxLength(String boxnumber){
            return true;
        }
    }
    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt(){
        return new FormListener() {};
    }
    /**
     * The WIVIS company code gets the generic box-number title; every other company gets the
     * bill-code title.
     */
    protected int getBoxnumTitleRes() {
        return DefSetting.CD_COMPANY.equals("WIVIS")? R.string.common_no_box : R.string.form_def_shop_enter_inspection_cd_bill;
    }
    /**
     * Marked final, so subclasses keep this scanner setup: continuous reading and only-new-tag
     * mode on top of the base initialization.
     */
    @Override
    public final boolean initializeScanner(boolean isApiCall) {
        super.initializeScanner(isApiCall);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    /**
     * Nothing is read back here, and saveState writes nothing, so the loaded boxes and scans are
     * not carried over through the state object.
     */
    @Override
    protected void restoreState(JsonObject states) {}

    @Override
    protected boolean saveState(JsonObject states) { return false; }

    @ViewById(R.id.countView)      UsCountView                 mCountView;
    @ViewById(R.id.listview)       UsListView                  mListView;
    @ViewById(R.id.dv_bill)        UsDateView                  mDvBill;
    /**
     * One entry per box-and-product-code pair. In each entry, seq is the box number, INFO.PRODUCTS
     * holds the expected UIDs and the product's codes hold the UIDs actually scanned.
     */
    ProductList<Info_TransProducts<String>> mProductList = new ProductList<>();

    /**
     * Drops every loaded box and scan and redraws the main list. It is used both for customer or
     * department changes and for the clear button.
     */
    @Override
    protected void onCustomerDepartChanged() {
        mProductList.clear();
        mListView.reDraw();
    }

    @Override
    protected void onAfterViews(View view1) {
        // A confirmation is asked for only when something would be lost; an empty list is cleared
        // directly.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_clear,   v-> {
            if(mProductList.size() != 0)   UsDlgSimple.build(root, this::onCustomerDepartChanged).setMsg(R.string.msg_confirm_clear).setNegativeButton().show();
            else                        onCustomerDepartChanged();
        });      // 초기화
        // onSave runs off the UI thread. The list is redrawn on either result because saved
        // products switch to the success colour. A null result leaves the screen untouched.
        setBtnTitle(R.id.submenu_btn5, R.string.btn_save,    v-> {
            if ( mProductList.size() == 0)	UsToast.show(root, R.string.msg_no_work);
            else  UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                    return onSave();
                }
                @Override
                protected void onPostExecute(Boolean ret) {
                    if(ret != null) {
                        if(ret) {
                            UsToast.show(root, R.string.msg_save_success);
                            mListView.reDraw();
                        }
                        else {
                            mListView.reDraw();
                        }
                    }
                }
            });
        });       // 저장
        // onSave is handed over as the save action, so the close dialog can save pending work
        // before leaving.
        setBtnTitle(R.id.submenu_btn7, R.string.btn_close, v-> DefStaticDlg.showConfirmClose(root,
                mProductList,
                ()-> onSave()));
        setScannerStatusView(mCountView);
        // The box dialog rebuilds its rows from mProductList each time it opens, so boxes removed
        // or added here stay in step with the main list.
        mDvBill.setOnButtonClickListener( v -> {
            UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
                UsListView listView;
                UsEditText et;
                // A shared message dialog used only for the K2KOREA company. While it is showing,
                // scans are ignored, so the user must dismiss one error before the next box is
                // processed.
                AlertDialog dlg =  new AlertDialog.Builder(root).setCancelable(false).setPositiveButton(R.string.common_ok, (d,w)->d.dismiss()).create();
                @Override
                public boolean onScanBarcode(String barcode) {
                    if(dlg != null && dlg.isShowing()){
                        // 팝업이 출력되고 있을때는 스캔이력을 처리 할 필요 없음
                        return false;
                    }
                    // A length check that fails plays the fail sound and never reaches the server
                    // lookup.
                    if(onDefault().chkBoxLength(barcode)) {
                        searchBoxNumber(barcode);
                    }else {
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        if(StringUtils.equals(DefSetting.CD_COMPANY , "K2KOREA")) {
                            dlg.setMessage("바코드 자리수를 확인해주세요");
                            dlg.show();
                        }else {
                            UsToast.show(root, "바코드 자리수를 확인해주세요.");
                        }
                    }
                    return true;
                }
                @Override
                public void onLayoutInflated(UsDlgListView vSelf, UsListView lv) {
                    // Pressing enter triggers the side button. The button searches for the typed
                    // box number and then empties the field for the next entry.
                    et = vSelf.addView(UsEditText.class);
                    et.setTitle(getBoxnumTitleRes());
                    et.useSideButton(true);
                    et.setAllCaps(true);
                    et.setOnKeyEnterDownListener(v -> {
                        et.performButtonClick();
                    });
                    et.setOnButtonClickListener(v -> {
                        searchBoxNumber(et.getText());
                        et.setText("");
                    });
                    listView = lv;
                    listView.setAdapter(adapter -> {
                        adapter.addHeader(DefHeader.Check)
                                .addHeader(DefHeader.CD_BILL, getBoxnumTitleRes(),180)
                                .addHeader(DefHeader.QT_TARGET)
                                .addHeader(DefHeader.QT_INSP);
                    });
                    // One row per distinct box number. The target is the sum of expected UIDs over
                    // that box's products, and the inspected count comes from sizeOfCode(). For
                    // example, products expecting 3 and 2 UIDs give a target of 5. The row turns
                    // green if any product of the box is already saved, normal when the two counts
                    // match, and red otherwise.
                    for( String CD_BILL : mProductList.distinct(Product.Field.SEQ)) {
                        ProductList<Info_TransProducts<String>> distinctProducts = mProductList.findAll(Product.Field.SEQ, CD_BILL);
                        Row row = listView.newRow();
                        row.cell(DefHeader.CD_BILL).setText(CD_BILL);
                        int qtTarget = distinctProducts.size(v -> v.INFO.PRODUCTS.size() );
                        int qtInsp   = distinctProducts.sizeOfCode();
                        row.cell(DefHeader.QT_TARGET).setIntText(qtTarget);
                        row.cell(DefHeader.QT_INSP).setIntText(qtInsp);

                        if(distinctProducts.find(f-> f.INFO.YN_APPLY) != null) {
                            row.setSuccessBackgroundColor();
                        } else if(qtTarget == qtInsp) {
                            row.setNormalBackgroundColor();
                        }  else {
                            row.setErrorBackgroundColor();
                        }

                    }
                    listView.notifyDataSetChanged();
                }

                // A maximum of 20 boxes per dialog. With 20 rows already listed, the next box is
                // refused with the fail sound before any query is made.
                private void searchBoxNumber(String boxNumber) {
                    if(listView.rows().size() >= 20) {
                        if(StringUtils.equals(DefSetting.CD_COMPANY , "K2KOREA")) {
                            dlg.setMessage(getString(R.string.msg_warning_max_insp, 20));
                            dlg.show();
                        } else {
                            UsToast.show(root, R.string.msg_warning_max_insp, 20);
                        }
                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                        return;
                    }
                    // The checks run in order and stop at the first error: a duplicate in the
                    // dialog, the master row, then the detail rows. errorRes and dt_bill carry the
                    // outcome from the background step to onPostExecute.
                    UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                        Integer errorRes = null;
                        String  dt_bill;
                        @Override
                        public JsonArray doInBackground() throws UsRetrofit.ResponseException {
                            if(listView.row(DefHeader.CD_BILL, boxNumber) != null) errorRes = R.string.msg_already_added_box_it;
                            if(errorRes == null) {
                                JsonObject row = DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster(boxNumber).execute();
                                if(row != null) {
                                    // YN_SAVE is tested after YN_TRANS, so a box that is both
                                    // transferred and inspected reports the already-inspected
                                    // message.
                                    if(DefRest.getBool(row, "YN_TRANS"))  errorRes = R.string.msg_already_transed_box_it;
                                    if(DefRest.getBool(row, "YN_SAVE"))   errorRes = R.string.msg_already_inspected_box_it;
                                    dt_bill = DefRest.getString(row, "DT_BILL");
                                } else {
                                    errorRes = R.string.msg_not_found_box_number_it;
                                }
                            }
                            JsonArray array  = null;
                            if(errorRes == null) {
                                int cnt = 0;
                                // The detail rows are the expected UIDs of the box, one per row.
                                array = DefStaticQueryService.SHOP_ENTER_INSPECTION.getTargetDetail(boxNumber).execute();
                                if(StringUtils.equals(DefSetting.CD_COMPANY , "K2KOREA")) {
                                    if(array == null || array.size() == 0) {
                                        errorRes = R.string.msg_plz_contact_the_logistics;
                                        return array;
                                    }
                                }
                                // Outside K2KOREA, the first non-RFID row rejects the whole box.
                                // K2KOREA only counts such rows here and decides below. Any UID
                                // already present in mProductList rejects the box.
                                for(JsonElement rfidRow : array) {
                                    if(!DefRest.getBool(rfidRow, "YN_RFID")) {
                                        if(StringUtils.equals(DefSetting.CD_COMPANY , "K2KOREA")) {
                                            cnt++;
                                            continue;
                                        }else {
                                            errorRes = R.string.msg_isnt_only_rfid_box_it;
                                            break;
                                        }
                                    }
                                    String cdUid = DefRest.getString(rfidRow, "CD_UID");
                                    if(mProductList.find(Product.Field.CODE, cdUid) != null) {
                                        errorRes = R.string.msg_already_contains_is_at;
                                        break;
                                    }
                                }
                                // The count check overrides any earlier message. For example, 10
                                // rows that are all non-RFID give the barcode-box message, while 3
                                // of 10 give the mixed-box message.
                                if(StringUtils.equals(DefSetting.CD_COMPANY , "K2KOREA") && cnt > 0) {
                                    if(array.size() == cnt) {
                                        errorRes = R.string.msg_is_barcode_box;
                                    }else {
                                        errorRes = R.string.msg_is_mixed_box;
                                    }
                                }


                            }
                            // Other companies get a toast with the box number straight away;
                            // K2KOREA's message waits for the dialog in onPostExecute. Returning
                            // null tells onPostExecute that nothing is to be added.
                            if(errorRes != null) {
                                if(!"K2KOREA".equals(DefSetting.CD_COMPANY)) {
                                	UsToast.show(root, errorRes, boxNumber);
                                }
                                return null;
                            }
                            return array;
                        }
                        @Override
                        protected void onPostExecute(JsonArray array) {
                            // K2KOREA needs a non-empty result for the success beep; the other
                            // companies only need a non-null one.
                            if(DefSetting.CD_COMPANY.equals("K2KOREA")) {
                                if(errorRes != null) {
                                    dlg.setMessage(getString(errorRes, boxNumber));
                                    dlg.show();
                                }

                                ScannerHelper.playSound((array != null && array.size() > 0 )? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                            }else {
                                ScannerHelper.playSound((array != null)? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                            }
                            // Each detail row is converted to an RFID product tagged with the box
                            // number, with dm_read reset to 0. UIDs sharing a box and product code
                            // merge into one entry. For example, UID1 and UID2 of the same product
                            // plus UID3 of another give two entries whose PRODUCTS lists hold 2
                            // and 1 UIDs, and the new dialog row shows a target of 3.
                            if(array != null) {
                                for(JsonElement rfidRow : array) {
                                    String cdUid = DefRest.getString(rfidRow, "CD_UID");
                                    Product<Info_TransProducts<String>> prod = Product.convert(Product.Type.RFID, cdUid);
                                    prod.seq     = boxNumber;
                                    prod.dm_read = 0;
                                    Product<Info_TransProducts<String>> distinctProd = mProductList.find(Product.Field.SEQ_PRODUCT_CODE, prod.get(Product.Field.SEQ_PRODUCT_CODE));
                                    if(distinctProd == null) {
                                        // Only the first UID of a product creates INFO, so NO_LINE
                                        // is taken from that product's first detail row.
                                        prod.INFO = new Info_TransProducts<>();
                                        prod.INFO.DT_BILL = dt_bill;
                                        prod.INFO.PRODUCTS.add(cdUid);

                                        prod.INFO.NO_LINE = DefRest.getString(rfidRow, "NO_LINE");
                                        mProductList.add(prod);
                                    } else if(!distinctProd.INFO.PRODUCTS.contains(cdUid)) {
                                        distinctProd.INFO.PRODUCTS.add(cdUid);
                                    }
                                }
                                Row row = listView.newRow();
                                row.cell(DefHeader.CD_BILL).setText(boxNumber);
                                row.cell(DefHeader.QT_TARGET).setIntText(mProductList.findAll(Product.Field.SEQ, boxNumber).size(v-> v.INFO.PRODUCTS.size()));
                                // A new box starts red because nothing has been scanned yet. When
                                // the dialog is reopened, the colour is recomputed from the
                                // counts.
                                row.setErrorBackgroundColor();
                                listView.notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Removing a dialog row also removes every product of that box from mProductList,
                // scans included. This happens only after the user confirms.
                private void deleteSelection() {
                    RowList chklist = listView.getCheckedRow();
                    if(chklist.size() == 0)  UsToast.show(root, R.string.msg_no_selected);
                    else                     UsDlgSimple.build(root, ()-> {
                        for(Row row : chklist) {
                            listView.removeRow(row);
                            mProductList.removeAll(Product.Field.SEQ, row.cell(DefHeader.CD_BILL).getText());
                        }
                        listView.notifyDataSetChanged();
                    }).setMsg(R.string.msg_confirm_delete_selected).setNegativeButton().show();
                }
                @Override
                public void onShowingDailog(AlertDialog dlg, Button pos, Button neu) {
                    dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                        deleteSelection();
                    });
                }
                @Override
                public void onPositiveBtnClick(UsListView listView) {
                    ScannerHelper.Clear();
                    mCountView.clear();
                    mListView.reDraw();
                }
            }).setTitle(getString(R.string.submenu_title_shop_enter_inspection) + " " + getString(R.string.common_list))
                    .setNeutralButton(R.string.btn_delete_selection)
                    .removeNegativeButton()
                    .listenScanner()
                    .show();
        });
        // The main list shows one row per product. It is bound to mProductList and the count view.
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_TransProducts<String>>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_BILL, getBoxnumTitleRes(), 100)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(140))
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)  //출고수량
                        .addHeader(DefHeader.QTY, R.string.common_qt_insp)     // 검품수량
                        .isHaveFooter(true);
            }
            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_TransProducts<String>> prod) {
                // An existing row tagged with this product is reused; otherwise a new row is
                // created and tagged. The counts and colour are refreshed on every call. For
                // example, 4 expected and 4 scanned shows normal, 4 expected and 3 scanned shows
                // red, and a saved product shows green whatever the counts.
                Row row = adapter.row(prod);
                if(row == null) {
                    row = adapter.newRow();
                    row.setTag(prod);
                    row.cell(DefHeader.CD_BILL).setText(prod.seq);
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, prod));
                    row.setTag(prod);
                }
                row.cell(DefHeader.QT_TARGET).setIntText(prod.INFO.PRODUCTS.size());
                row.cell(DefHeader.QTY).setIntText(prod.sizeCodes());
                if(prod.INFO.YN_APPLY) {
                    row.setSuccessBackgroundColor();
                }else if(prod.INFO.PRODUCTS.size() == prod.sizeCodes()) {
                    row.setNormalBackgroundColor();
                }else {
                    row.setErrorBackgroundColor();
                }
            }
        });
        // Whether the work date can be edited is decided by the form listener.
        mDvBill.setDateEnabled(onDefault().canModifyWorkDate());
    }


    /**
     * Reached from the save button's background task and from the close dialog. It first validates
     * the parsed products, then asks the server whether any scanned UIDs are already used, listing
     * each conflict with its local box number. Any failure here stops the save before anything is
     * written.
     */
    final boolean onSave() {
        if(!mProductList.validateParsing(root, mCountView))  return false;
        if(!mProductList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.TEMP0, Properties.build(R.string.form_def_shop_enter_inspection_cd_bill, 115).setGravity(Gravity.START))
                        .addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_include_dt_bill)
                        .addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_include_cd_bill);
            }
            @Override
            public void onNewDisplay(Row row, JsonElement rfidRow) {
                String cdUid = DefRest.getString(rfidRow, "CD_UID");
                Product<Info_TransProducts<String>> prod = mProductList.find(Product.Field.CODE, cdUid);
                String seq = prod != null ? prod.seq  : null;
                row.cell(DefHeader.TEMP0).setText(seq);
                row.cell(DefHeader.DT_BILL).setText(rfidRow,"DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(rfidRow,"CD_BILL");
            }
            @Override
            public SelectExecuter.RetArray onExecute(List<String> cdUids) {
                return DefStaticQueryService.SHOP_ENTER_INSPECTION.checkIsUsedUids(null, null, cdUids);
            }
        }))  return false;
        boolean isSave = false;
        for(String seq : mProductList.distinct(Product.Field.SEQ)) {
            // Only products not yet saved are written. A box with no scanned UID at all is
            // skipped, so boxes that were loaded but never scanned are never saved.
            UsList<Product<Info_TransProducts<String>>> productList = mProductList.findAll(v-> v.seq.equals(seq) && !v.INFO.YN_APPLY);
            if(productList.size() == 0 || productList.sum(v->v.getCodes().size()) == 0)  continue;
            // All products of one box are created in the same lookup, so they carry the same
            // DT_BILL.
            String dt_bill = productList.get(0).INFO.DT_BILL;
            // 기존 검품 내역을 삭제 후 다시 저장
            DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(seq).execute();
            DefStaticQueryService.SHOP_ENTER_INSPECTION.insertMaster((param) -> {
                param.newRow().add("DT_BILL", dt_bill)
                        .add("CD_BILL", seq)
                .add("DT_WORK", mDvBill.getDateText()).insert();
            }).execute();
            DefStaticQueryService.SHOP_ENTER_INSPECTION.insertDetail((param) -> {
                // When IS_NO_LINE is set, no_line numbers every inserted row of the box in
                // sequence across all its products. Otherwise each row repeats its product's
                // NO_LINE.
                int no_line = 1;
                boolean IS_NO_LINE = StringUtils.equalsAny("NCAT", "WIVIS", "K2KOREA");
                for(Product<Info_TransProducts<String>> product : productList) {
                    // First pass: one row per scanned UID with QTY 1. QT_TARGET is 1 when the UID
                    // is expected and 0 when it is not.
                    for(String uid : product.getCodes()) {
                        param.newRow()
                                .add("DT_BILL", dt_bill)
                                .add("CD_BILL", seq)
                                .add("NO_LINE", IS_NO_LINE? no_line++ : product.INFO.NO_LINE)
                                .add("CD_STYLE", product.style)
                                .add("CD_COLOR", product.color)
                                .add("CD_SIZE", product.size)
                                .add("CD_UID", uid)
                                .add("QT_TARGET", product.INFO.PRODUCTS.contains(uid) ? 1 : 0)
                                .add("QTY", 1)
                                .add("DM_READ", product.dm_read).insert();
                    }
                    // Second pass: one row per expected UID that was never scanned, with QTY 0.
                    // For example, if A, B and C are expected and A and C were scanned, the rows
                    // are A(1,1), C(1,1) and then B(1,0).
                    for(String uid : product.INFO.PRODUCTS) {
                        if(!product.containsCode(uid)) {
                            param.newRow()
                                    .add("DT_BILL", dt_bill)
                                    .add("CD_BILL", seq)
                                    .add("NO_LINE", IS_NO_LINE? no_line++ : product.INFO.NO_LINE)
                                    .add("CD_STYLE", product.style)
                                    .add("CD_COLOR", product.color)
                                    .add("CD_SIZE", product.size)
                                    .add("CD_UID", uid)
                                    .add("QT_TARGET", 1)
                                    .add("QTY", 0)
                                    .add("DM_READ", product.dm_read > 0 ? product.dm_read : 0).insert();
                        }
                    }
                }
                // Marking the products as saved makes later saves skip them, colours them green
                // and makes further scans of their tags unmatched.
                productList.loop(v-> v.INFO.YN_APPLY = true);
            }).execute();
            isSave = true;
        }
        // True if at least one box was written. Otherwise the user is told there is no work, and
        // false is returned.
        if(isSave) {
            return true;
        }else {
            UsToast.show(root, R.string.msg_no_work);
            return false;
        }
    }
    /**
     * Matches a scanned tag to the first unsaved product that expects it and has not recorded it
     * yet. The tag is added to the product's codes and its quantity goes up by one. dm_read is
     * stamped with the current time only on the product's first read. A repeated tag, a tag of a
     * saved product or an unexpected tag returns false and changes nothing.
     */
    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        Product<Info_TransProducts<String>> product = mProductList.find(p-> {
            if(p.INFO.YN_APPLY ) return false;
            if(p.INFO.PRODUCTS.contains(rfidcode)
                && !p.getCodes().contains(rfidcode)) {
                return true;
            }
            return false;
        });
        if(product != null) {
            product.addCode(rfidcode);
            product.qty++;
            if(product.dm_read <= 0) {
                product.dm_read = System.currentTimeMillis();
            }
            mListView.displayObject(product);
            return true;
        }
        return false;
    }
}
