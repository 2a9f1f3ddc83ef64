/*
 * Runs a shop receipt inspection against a box number (bill). Picking a bill loads its expected
 * products into mProductList: onSearchBillTargetExist builds target quantities and expected RFID
 * UID lists, and onSearchBillMasterExist restores the bill date and any detail lines saved
 * earlier. Barcode and RFID scans then raise scanned quantities, and displayProduct colours each
 * row by comparing scanned quantity with target quantity. onSave replaces the bill's local master
 * and detail rows. The transfer popup later reads those rows, groups them per product, posts them
 * to the REST service and records each bill's send result. DT_BILL is shared state: set when a
 * master loads, required by onSave, and reset by clear.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstRegistForm_By_BoxNum;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.database.SelectExecuter;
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
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_DsStyleQty;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.model.Info_ListQtyTargetRfid;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefBarcodeSpec;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Each product's Info_ListQtyTargetRfid<String> carries the target QTY, a LIST of expected RFID
 * UIDs and a YN_RFID flag that separates RFID-grouped lines from barcode lines.
 */
@LayoutById(R.layout.mst_def_shop_enter_inspection)
public class Form_Def_Shop_Enter_Inspection extends AbstRegistForm_By_BoxNum<Info_ListQtyTargetRfid<String>> implements OnlineCheckableLocalWork_Shop_Enter_Inspection, DefaultForm<Form_Def_Shop_Enter_Inspection.FormListener>, ExceptionHandleable{

    /**
     * Bill date copied from the loaded master; onSave refuses to save while it is blank, and clear
     * sets it back to null.
     */
    String DT_BILL;

    /**
     * Manual product entry: Enter runs the same path as a scanned product barcode, and the field's
     * button opens a product search popup.
     */
    @ViewById(R.id.et_productBarcode)
    UsEditText mEtProductBarcode;

    /**************************************************************
     * Online Work
     **************************************************************/
    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView listView, String pFromDate, String pToDate, Boolean pYnTrans) throws IOException {
        // Only an explicit TRUE takes the server branch; both null and FALSE list bills from the
        // local store, with pYnTrans passed through as the filter.
        if(pYnTrans != null && pYnTrans){
            // The call runs synchronously; an unsuccessful HTTP response returns false before any
            // row is added.
            Response<List<Bill<Info_DsStyleQty>>> res = DefRest.DEF_USUNG_SHOP.enter_getBillList(pFromDate, pToDate).execute();
            if(!res.isSuccessful()) return false;

            for (Bill<Info_DsStyleQty> bill : res.body()) {
                Row row = listView.newRow();
                // Server bills are shown as already sent, with an empty transfer message.
                row.cell(DefHeader.YN_TRANS).setText("Y");
                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                row.cell(DefHeader.DT_WORK).setText(bill.DT_WORK);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                row.cell(DefHeader.QT_TARGET).setIntText(bill.INFO.QT_TARGET);
                row.cell(DefHeader.QT).setIntText(bill.INFO.QTY);
                row.cell(DefHeader.DS_PROD_INFO).setText(bill.INFO.DS_STYLE);
                row.cell(DefHeader.DT_TRANS).setText(bill.DT_TRANS);
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        }else{
            for (JsonElement element : DefStaticQueryService.SHOP_ENTER_INSPECTION.getTransList(pFromDate, pToDate, pYnTrans, true).execute()) {
                Row row = listView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                onPopupDisplay(context, row , element);
                row.cell(DefHeader.DT_TRANS).setText(element, "DT_TRANS");
                row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
            }
        }
        return true;
    }


    @Override
    public boolean onTransSendButtonClicked(Context context, RowList selectedRowList) throws IOException {
        // One Bill per selected row; its INFO lists products keyed by SEQ, style, colour and size,
        // each with summed target and scanned counts plus one Uid entry per RFID line.
        List<Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>>> postParamList = new ArrayList<>();

        for (Row row : selectedRowList) {
            final String DT_BILL = row.cell(DefHeader.DT_BILL).getText();
            final String CD_BILL = row.cell(DefHeader.CD_BILL).getText();
            Bill<UsList<Sscs<Info_ListQty<Uid<Info_QtyTarget>>>>> postParam = new Bill<>(new UsList<>());
            postParam.DT_BILL = DT_BILL;
            postParam.CD_BILL = CD_BILL;
            postParam.DT_WORK = row.cell(DefHeader.DT_WORK).getText();

            // Detail lines are read with true here, whereas getDetail below passes false when
            // lines are loaded back into the form.
            for (JsonElement detail : DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(CD_BILL, true).execute()) {
                final Sscs postProd = new Sscs<>(detail);
                // Lines sharing SEQ, style, colour and size merge into one entry; e.g. line u1
                // (QT_TARGET 1, QTY 1) and line u2 (QT_TARGET 1, QTY 0) give one product with
                // QT_TARGET 2, QTY 1 and two Uid entries.
                Sscs<Info_ListQty<Uid<Info_QtyTarget>>> findPostProd = postParam.INFO.get(curPostProd -> StringUtils.equals(curPostProd.SEQ, postProd.SEQ) && StringUtils.equals(curPostProd.CD_STYLE, postProd.CD_STYLE) && StringUtils.equals(curPostProd.CD_COLOR, postProd.CD_COLOR) && StringUtils.equals(curPostProd.CD_SIZE, postProd.CD_SIZE));
                if(findPostProd == null){
                    findPostProd = postProd;
                    findPostProd.INFO = new Info_ListQty<>();
                    postParam.INFO.add(findPostProd);
                }

                int QT_TARGET = DefRest.getInt(detail, "QT_TARGET");
                int QTY = DefRest.getInt(detail, "QTY");

                findPostProd.INFO.QT_TARGET += QT_TARGET;
                findPostProd.INFO.QTY += QTY;

                // Only lines with a non-empty CD_UID add a Uid entry; barcode lines add only to
                // the summed quantities.
                if(!DefRest.getString(detail, "CD_UID").isEmpty()){
                    findPostProd.INFO.LIST.add(new Uid<>(detail, new Info_QtyTarget(detail)));
                }
            }
            postParamList.add(postParam);
        }

        // All selected bills go in a single request, and the response holds one result per bill.
        Response<List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> transRes = DefRest.DEF_USUNG_SHOP.enter_postTrans(postParamList).execute();
        if (transRes.isSuccessful()) {
            boolean hasError = false;
            for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> result : transRes.body()) {
                // Applied bills are stored as sent with the server's DT_TRANS; rejected bills are
                // stored as unsent with an empty date. Both keep the server remark so the local
                // list can show it.
                if(result.INFO.YN_APPLY){
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(true, result.DT_TRANS, result.INFO.DS_REMARK, result.CD_BILL).execute();
                }else{
                    hasError = true;
                    DefStaticQueryService.SHOP_ENTER_INSPECTION.updateTrans(false, StringUtils.EMPTY, result.INFO.DS_REMARK, result.CD_BILL).execute();
                }
            }

            // True only when every bill was applied; any rejection shows the result dialog and
            // returns false, even though the applied bills were already marked as sent.
            if(!hasError) return true;

            // The top list shows one row per bill, coloured by YN_APPLY; selecting a row fills the
            // bottom list with that bill's per-product remarks.
            UsDlgListView.build(context, (dialog, resultListView) -> {

                UsListView remarkListView = dialog.addView(UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class);
                // Height 0 with weight 1 lets the remark list take the space left in the dialog.
                remarkListView.setLayoutParams(new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)));
                remarkListView.setAdapter(adapter -> adapter.addHeader(DefHeader.DS_REMARK, Properties.build().setGravity(Gravity.START)).addHeader(DefHeader.CD_PROD));

                resultListView.setAdapter(adapter -> adapter.addHeader(DefHeader.DT_BILL, R.string.form_def_shop_enter_inspection_dt_bill).addHeader(DefHeader.CD_BILL, R.string.form_def_shop_enter_inspection_cd_bill).addHeader(DefHeader.DS_TRANS, Properties.build().setGravity(Gravity.START)).setOnRowSelctedChangeListener((oldRow, curRow) ->{
                    remarkListView.clear();
                    // The row tag is the Bill result set when the rows are built below, so this
                    // cast depends on that setTag.
                    for (Ds_Product prod : ((Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) curRow.getTag()).INFO.PRODUCTS) {
                        Row row = remarkListView.newRow();
                        row.cell(DefHeader.DS_REMARK).setText(((Info_Remark) prod.INFO).DS_REMARK);
                        row.cell(DefHeader.CD_PROD).setText(prod.DS_PRODUCT);
                    }
                    remarkListView.notifyDataSetChanged();
                }).isSelectRow(true));

                for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> result : transRes.body()) {
                    Row row = resultListView.newRow();
                    row.cell(DefHeader.DT_BILL).setText(result.DT_BILL);
                    row.cell(DefHeader.CD_BILL).setText(result.CD_BILL);
                    row.cell(DefHeader.DS_TRANS).setText(result.INFO.DS_REMARK);
                    row.setTag(result);

                    if(result.INFO.YN_APPLY){
                        row.setSuccessBackgroundColor();
                    }else{
                        row.setErrorBackgroundColor();
                    }
                }

                resultListView.notifyDataSetChanged();
            }).setTitle(R.string.dlg_title_trans_result).removeNegativeButton().show();

            return false;
        } else {
            // On a non-2xx status the error body text is shown as a message; reading it can throw
            // IOException, which the method declares.
            UsDlgSimple.build(context).setMsg(transRes.errorBody().string()).show();
        }

        return false;
    }


    /*************************************************
     * OnlineForm Method
     **************************************************/
    @Override
    public FormListener getDefaultInstatnt() {
        // An anonymous listener with no overrides, so every default applies, e.g.
        // canModifyWorkDate returns true.
        return new FormListener() {
        };
    }

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }


    /*************************************************
     * Local Work Parameter
     **************************************************/

    @Override
    protected boolean canModifyWorkDate() {
        // Delegates to the form listener, whose default allows the work date to be changed.
        return onDefault().canModifyWorkDate();
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onAfterViews(View activityRoot) {
        super.onAfterViews(activityRoot);

        // Predicate applied when a scanned barcode matches a listed product: it holds only while
        // that product's scanned qty is below its target QTY.
        mProductList.setOnExistBarcodeAddedListener(prod -> prod.qty < prod.INFO.QTY);

        mProductList.setOnConvertListener(new OnConvertListener<Info_ListQtyTargetRfid<String>>() {
            @Override
            public Product<Info_ListQtyTargetRfid<String>> onConvertBarcode(String barcode, JsonObject jo, Product<Info_ListQtyTargetRfid<String>> targetParsing) {
                // Looks for a listed product with the same product code, giving qty below target
                // as the second predicate. When one is found its seq is copied, so the scan counts
                // against that line instead of starting a new one.
                Product<Info_ListQtyTargetRfid<String>> find = mProductList.find(compProd -> compProd.get(Product.Field.PRODUCT_CODE).equals(targetParsing.get(Product.Field.PRODUCT_CODE)), prod -> prod.qty < prod.INFO.QTY);
                if(find != null){
                    targetParsing.seq = find.seq;
                }
                return targetParsing;
            }

            @Override
            public Product<Info_ListQtyTargetRfid<String>> onConvertRfid(String rfid, Product<Info_ListQtyTargetRfid<String>> targetParsing) {
                // A tag that is in no product's expected UID LIST is rejected by returning null,
                // so unexpected RFID tags never enter the list.
                if(!mProductList.contains(prod -> prod.INFO.LIST.contains(rfid))) return null;
                // An expected tag joins the product of the same code whose LIST holds it. If none
                // qualifies, the parsed product is flagged YN_RFID and keeps its own seq.
                Product<Info_ListQtyTargetRfid<String>> find = mProductList.find(compProd -> compProd.get(Product.Field.PRODUCT_CODE).equals(targetParsing.get(Product.Field.PRODUCT_CODE)) && compProd.INFO.LIST.contains(rfid), prod -> prod.qty < prod.INFO.QTY);
                if(find != null){
                    targetParsing.seq = find.seq;
                }else{
                    targetParsing.INFO.YN_RFID = true;
                }
                return targetParsing;
            }
        });

        // Every product created by the list gets an empty info holder, so the lambdas here can
        // read INFO.QTY and INFO.LIST without a null check.
        mProductList.setOnProductInfoCreateListener(param -> param.INFO = new Info_ListQtyTargetRfid<>());

        // Box numbers are typed in upper case.
        this.mEtBill.setAllCaps(true);

        mEtProductBarcode.setOnKeyEnterDownListener(this::onScannerProductBarcode);
        mEtProductBarcode.setOnButtonClickListener(view -> {
            // Searching needs a bill first; without one the form plays the fail sound and asks for
            // the box number.
            if(mEtBill.getCDS() == null){
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, R.string.msg_input_box_num);
                return;
            }
            DefStaticDlg.searchBarcodePopup(root, StringUtils.isEmpty(mEtProductBarcode.getText()) ? null : mEtProductBarcode.getText(),  false, Product.Field.PRODUCT_CODE, (ret, addedProdList) -> {
                // Acts only when the popup returns a single result and no added list; a repeat
                // code raises that product's qty, and a new code is added with qty 1.
                if (ret != null && addedProdList == null) {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                    Product<Info_ListQtyTargetRfid<String>> param = new Product<>(ret);
                    param.INFO = new Info_ListQtyTargetRfid<>();
                    param.dm_read = System.currentTimeMillis();
                    param.qty++;

                    // Matches on product code alone, so seq and the target-capacity check used by
                    // the scan path play no part here.
                    Product<Info_ListQtyTargetRfid<String>> find = mProductList.find(Product.Field.PRODUCT_CODE, param.get(Product.Field.PRODUCT_CODE));

                    if (find != null) {
                        find.qty++;
                    } else {
                        mProductList.add(param);
                        // The working state is locked only when a new product is added, not when a
                        // quantity is raised.
                        lockWorkingState();
                    }

                    mEtProductBarcode.setText(DefRest.getString(ret, "CD_UID"));
                    mListView.displayObject(find != null ? find : param);

                    // Selection and scrolling go to whichever product actually received the count.
                    mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(find != null ? find : param, row.getTag()));
                }
            });
        });

        // UsListView.setAdapter
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_ListQtyTargetRfid<String>>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // The TP_PRODUCT column shows the YN_RFID flag through a replace listener instead
                // of the raw boolean.
                adapter.addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(120).setGravity(Gravity.START))
                        .addHeader(DefHeader.QT_TARGET, R.string.header_qt_delivery)
                        .addHeader(DefHeader.QTY, R.string.common_qt_insp)
                        .addHeader(DefHeader.TP_PRODUCT, TextProperties.build().setReplace(new TextProperties.OnReplaceListener.YN_RFID(root)))
                        .setOnRowLongClickListener(row -> {
                            adapter.setSelectedRow(row);
                            adapter.notifyDataSetChanged();
                            // Long press selects the row and opens the modify/delete dialog,
                            // passing the row's YN_RFID flag and a predicate that holds for
                            // products with a positive target quantity.
                            DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, ((Product<Info_ListQtyTargetRfid<String>>) row.getTag()).INFO.YN_RFID, prod -> prod.INFO.QTY > 0);
                            return true;
                        }).isSelectRow(true).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_ListQtyTargetRfid<String>> product) {
                Row row = adapter.row(product);
                if (row == null) {
                    // New barcode rows are inserted at the top, while RFID rows are appended at
                    // the bottom.
                    row = !product.INFO.YN_RFID ? adapter.newRow(0) : adapter.newRow();
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.cell(DefHeader.TP_PRODUCT).setText(product.INFO.YN_RFID);
                    row.setTag(product);
                }

                row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.QTY);
                row.cell(DefHeader.QTY).setIntText(product.qty);

                // 동기화전 설정
                if (product.INFO.QTY != 0 && product.qty == 0) {
                    row.setNormalBackgroundColor();
                }
                // 동기화후
                else if (product.INFO.QTY == product.qty) {
                    row.setSuccessBackgroundColor();
                } else {
                    row.setErrorBackgroundColor();
                }
            }
        });

        mEtBill.setTitle(getBoxnumTitleRes());

        // The local schema check runs only for one company code, on every call of onAfterViews.
        if (DefSetting.CD_COMPANY.equals("WIVIS")) {
            checkLocalDatabase();
        }
    }

    /**
     * When the stored CREATE statement of SHOP_ENTER_INSPECTION_MST mentions YN_RFID, the table is
     * rebuilt. It is renamed aside, recreated through onCreateTable, the listed columns are copied
     * back and the old copy is dropped. Columns outside that list are not carried over.
     */
    private void checkLocalDatabase(){
        SQLiteDatabase db = ProjectManager.dbHelper().findDbByDbName("data.db").getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE name = 'SHOP_ENTER_INSPECTION_MST' AND sql LIKE '%YN_RFID%'", null);
        // COUNT(*) always yields one row, so the else branch is the normal path, and a count of 0
        // leaves the table as it is.
        if(!cursor.moveToFirst()){
            cursor.close();
        }else{
            if(cursor.getInt(0) != 0) {
                db.execSQL("ALTER TABLE SHOP_ENTER_INSPECTION_MST RENAME TO EX_SHOP_ENTER_INSPECTION_MST");
                onCreateTable(db);
                db.execSQL("INSERT INTO SHOP_ENTER_INSPECTION_MST  ( CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS )  SELECT  CD_COMPANY, CD_DEPART, CD_CUSTOMER, CD_USER, DS_MACHINE, DT_BILL, CD_BILL, DT_WORK, DT_TRANS, YN_TRANS, DS_TRANS  FROM EX_SHOP_ENTER_INSPECTION_MST ");
                db.execSQL("DROP TABLE EX_SHOP_ENTER_INSPECTION_MST ");
            }
            cursor.close();
        }
        // The writable database is closed after the check, whether or not the table was rebuilt.
        db.close();

    }

    @Override
    protected SelectExecuter.RetArray getMasterList(UsDlgListView usDlgListView, UsDateView curView, Boolean pIsInspected) {
        // Null is passed as the YN_TRANS flag; only pIsInspected filters the list.
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getTransList(curView.getFromDateText(), curView.getToDateText(), null, pIsInspected);
    }

    @Override
    protected SelectExecuter.RetObject getMaster(String pCdBill) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getMaster(pCdBill);
    }

    @Override
    protected SelectExecuter.RetArray getDetail(String pCdBill) {
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getDetail(pCdBill, false);
    }

    /**
     * Only the master's CD_BILL is used; the date, target code and target type parameters are
     * ignored.
     */
    @Override
    protected SelectExecuter.RetArray getTargetDetail(JsonObject master, String pDtTarget, String pCdTarget, String pTpTarget) {
        // TARGET 이면서 SERVER 에서 받아오는 경우는 바코드 작업이 아니므로, size 및 color가 제외됨.
        return DefStaticQueryService.SHOP_ENTER_INSPECTION.getTargetDetail(DefRest.getString(master, "CD_BILL"));
    }

    @Override
    protected void onSearchBillTargetExist(JsonObject master, JsonArray list) {
        // RFID lines of the same product code fold into one YN_RFID product whose LIST collects
        // the UIDs and whose QTY counts them; e.g. three lines of code A with u1, u2 and u3 give
        // one product with QTY 3. Each barcode line becomes its own product with QTY taken from
        // QT_TARGET.
        mProductList.clear();
        for (JsonElement element : list) {
            if (DefRest.getBool(element, "YN_RFID")) {
                Product<Info_ListQtyTargetRfid<String>> param = mProductList.find(prod -> prod.INFO.YN_RFID && prod.get(Product.Field.PRODUCT_CODE).equals(Product.Field.PRODUCT_CODE.get(element)));
                if (param == null) {
                    param = new Product<>(element);
                    param.INFO = new Info_ListQtyTargetRfid<>();
                    param.INFO.YN_RFID = true;
                    mProductList.add(param);
                }
                param.INFO.LIST.add(DefRest.getString(element, "CD_UID"));
                param.INFO.QTY++;
            } else {
                Product<Info_ListQtyTargetRfid<String>> param = new Product<>(element);
                param.INFO = new Info_ListQtyTargetRfid<>();
                param.INFO.YN_RFID = false;
                param.INFO.QTY = DefRest.getInt(element, "QT_TARGET");
                mProductList.add(param);
            }
        }
    }

    @Override
    protected void onSearchBillMasterExist(JsonObject master, boolean pAppend, JsonArray detailList, TpWork tp_work, JsonArray partPartList) {
        // Box number and DT_BILL are set on every load; only when pAppend is true are the saved
        // work date and the saved detail lines restored as well.
        mEtBill.setCDS(new CDS(DefRest.getString(master, "CD_BILL")));
        DT_BILL = DefRest.getString(master, "DT_BILL");

        if (pAppend) {
            mDvBill.setDate(DefRest.getString(master, "DT_WORK"));
            for (JsonElement data : detailList) {
                if(!DefRest.getString(data, "CD_UID").isEmpty()){
                    // Saved RFID lines are matched by product code, while barcode lines are
                    // matched by seq and product code, keeping separate lines of the same code
                    // apart.
                    mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, data);
                }else{
                    mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, data);
                }
            }
        }
    }

    @Override
    public void onBillPopupAdapterInitialize(Context context, UsListAdapter adapter) {
        onPopupAdapterInitialize(context, adapter);
    }

    @Override
    protected void onBillPopupDisplay(Context context, Row row, JsonElement element) {
        onPopupDisplay(context, row, element);
    }

    @Override
    protected boolean onDelete() {
        // Deletes the local rows of the current bill and expects a box number to be set.
        DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(mEtBill.getCDS().getCode()).execute();
        return true;
    }

    @Override
    protected boolean onSave() {
        Integer errResId = null;

        if (mEtBill.getCDS() == null) {
            errResId = R.string.msg_input_box_num;
        }

        if (errResId != null) {
            UsToast.show(root, errResId);
            return false;
        }

        String workDt = mDvBill.getDateText();
        String billNo = mEtBill.getCDS().getCode();

        // Only YN_RFID products are checked, first for valid parsing and then for UIDs already
        // used elsewhere, which checkIsUsedUids looks up from the work date, bill and UID list.
        ProductList<Info_ListQtyTargetRfid<String>> uidList = mProductList.subList((excludated, product) -> product.INFO.YN_RFID);


        if(uidList.validateParsing(root, mCountView) && uidList.validateContainsNotUidsAtQuery(root, R.string.msg_already_used, mCountView, new ProductList.OnContainsUidsAtQueryListener() {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DT_BILL).addHeader(DefHeader.CD_BILL, TextProperties.build().setTitleRes(R.string.common_no_box));
            }

            @Override
            public void onNewDisplay(Row row, JsonElement data) {
                row.cell(DefHeader.DT_BILL).setText(data, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(data, "CD_BILL");
            }

            @Override
            public SelectExecuter.RetArray onExecute(List<String> uids) {
                return DefStaticQueryService.SHOP_ENTER_INSPECTION.checkIsUsedUids(workDt, billNo, uids);
            }
        })){

            // Without the bill date from the master, nothing is written.
            if(StringUtils.isBlank(DT_BILL)){
                UsToast.show(root, "물류출고 일자를 가져오지 못했습니다.");
                return false;
            }


            // The bill's earlier rows are deleted first, so saving again replaces them instead of
            // adding duplicates.
            DefStaticQueryService.SHOP_ENTER_INSPECTION.delete(billNo).execute();

            int masterCount = DefStaticQueryService.SHOP_ENTER_INSPECTION.insertMaster(param -> param.newRow().add("DT_BILL", DT_BILL).add("CD_BILL", billNo).add("DT_WORK", workDt).insert()).execute();

            // NO_LINE runs from 1 across all products. For an RFID product with LIST [u1, u2] and
            // scans u1 and u9, the rows are u1 (target 1, qty 1), u9 (target 0, qty 1) and then
            // the unscanned u2 (target 1, qty 0). A barcode product gives one row with no UID, its
            // target and its scanned qty.
            int detailCount = DefStaticQueryService.SHOP_ENTER_INSPECTION.insertDetail(param -> {
                int seq = 1;
                int qty = 1;
                for (Product<Info_ListQtyTargetRfid<String>> prod : mProductList) {

                    if(prod.INFO.YN_RFID) {
                        for (String scanCode : prod.getCodes()) {
                            param.newRow()
                                    .add("DT_BILL", DT_BILL)
                                    .add("CD_BILL", billNo)
                                    .add("NO_LINE", seq++)
                                    .add("CD_STYLE", prod.style)
                                    .add("CD_COLOR", prod.color)
                                    .add("CD_SIZE", prod.size)
                                    .add("CD_UID", scanCode)
                                    .add("QT_TARGET", prod.INFO.LIST.contains(scanCode) ? 1 : 0)
                                    .add("QTY", qty)
                                    .add("DM_READ", prod.dm_read).insert();
                        }

                        // target UIDs that were not scanned
                        for (String uid : prod.INFO.LIST) {
                            if(!prod.containsCode(uid)){
                                param.newRow()
                                        .add("DT_BILL", DT_BILL).add("CD_BILL", billNo)
                                        .add("NO_LINE", seq++)
                                        .add("CD_STYLE", prod.style)
                                        .add("CD_COLOR", prod.color)
                                        .add("CD_SIZE", prod.size)
                                        .add("CD_UID", uid)
                                        .add("QT_TARGET", 1)
                                        .add("QTY", 0)
                                        .add("DM_READ", prod.dm_read > 0 ? prod.dm_read : 0L).insert();
                            }
                        }
                    } else {
                        param.newRow()
                                .add("DT_BILL", DT_BILL)
                                .add("CD_BILL", billNo)
                                .add("NO_LINE", seq++)
                                .add("CD_STYLE", prod.style)
                                .add("CD_COLOR", prod.color)
                                .add("CD_SIZE", prod.size)
                                .add("CD_UID", null)
                                .add("QT_TARGET", prod.INFO.QTY)
                                .add("QTY", prod.qty)
                                .add("DM_READ", prod.dm_read).insert();
                    }
                }
            }).execute();

            // Needs at least one master row and one detail row; an empty product list inserts no
            // detail and so ends at the failure message.
            if (masterCount >= 1 && detailCount > 0) {
                return true;
            } else {
                UsToast.show(root, "저장작업이 정상적으로 이루어지지 않았습니다.");
            }
        }
        return false;
    }

    @Override
    protected void restoreState(JsonObject pStateObject) {

    }

    @Override
    protected boolean saveState(JsonObject pStateObject) {
        // No form state is kept across restarts; restoreState above is empty for the same reason.
        return false;
    }

    @Override
    protected void clear() {
        // Clearing DT_BILL means the next bill must load its master again before it can be saved.
        super.clear();
        mEtProductBarcode.setText(StringUtils.EMPTY);
        DT_BILL = null;
    }

    /** ***********************************************************************************************************************
     *
     *
     *  Scanner interface
     *
     *
     ************************************************************************************************************************* */
    @Override
    public void onScannerBarcode(String code) {

        Integer errResId = null;
        // Only box-number and product barcodes parse. A product scan needs a bill first, and a
        // box-number scan loads that bill through confirmSearchBill.
        DefBarcodeSpec spec = DefBarcodeSpec.parse(code, DefBarcodeSpec.BOX_NUMBER_ENTER, DefBarcodeSpec.PRODUCT);
        if (spec == null) {
            errResId = R.string.msg_plz_scan_product_or_box_number_barcode;
        } else if (spec == DefBarcodeSpec.PRODUCT && mEtBill.getCDS() == null) {
            errResId = R.string.msg_input_box_num;
        }

        if (errResId != null) {
            UsToast.show(root, errResId);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            return;
        }

        if (spec == DefBarcodeSpec.BOX_NUMBER_ENTER) {
            confirmSearchBill(code, true);
            return;
        }

        onScannerProductBarcode(code);
    }


    public void onScannerProductBarcode(String code){
        // The list lookup runs in doInBackground, and sound, field reset and row display follow in
        // onPostExecute.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_ListQtyTargetRfid<String>>>() {
            @Override
            public Product<Info_ListQtyTargetRfid<String>> doInBackground() {
                return mProductList.add(Product.Type.BARCODE, Product.Field.SEQ_PRODUCT_CODE, code);
            }

            @Override
            protected void onPostExecute(Product<Info_ListQtyTargetRfid<String>> product) {
                ScannerHelper.playSound(product != null ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
                mEtProductBarcode.setText(StringUtils.EMPTY);

                if (product != null) {
                    // dm_read is set only on the first read, so later scans keep the first read
                    // time that onSave stores.
                    if(product.dm_read == 0)
                        product.dm_read = System.currentTimeMillis();

                    mListView.displayObject(product);
                    mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(product, row.getTag()));

                    lockWorkingState();
                } else {
                    // A null result means the barcode did not resolve to a product, and the
                    // message asks for product data to be downloaded.
                    UsToast.show(root, R.string.msg_plz_download_becuase_product_data_is_empty);
                }
            }
        });
    }

    @Override
    public boolean onScannerRfidcode(String code) {
        Integer errResId = null;

        // Without a bill the tag is refused and RFID scanning is stopped.
        if (mEtBill.getCDS() == null) {
            errResId = R.string.msg_input_box_num;
        }

        if (errResId != null) {
            UsToast.show(root, errResId);
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        }

        // Unlike the barcode path, RFID tags are added synchronously; the boolean result tells the
        // scanner caller whether the tag was accepted.
        Product<Info_ListQtyTargetRfid<String>> product = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, code);

        if(product != null && product.dm_read == 0)
            product.dm_read = System.currentTimeMillis();

        mListView.displayObject(product);

        lockWorkingState();

        return product != null;
    }

    @Override
    protected String onConfirmSearchBill(Context context, String pCdBill, String pPassword) {
        return null;
    }

    /**
     * The listener's only hook, canModifyWorkDate, defaults to true.
     */
    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate(){
            return true;
        }
    }
}
