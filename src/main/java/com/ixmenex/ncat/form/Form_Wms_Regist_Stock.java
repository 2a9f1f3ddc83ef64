/*
 * Builds one stock-registration bill for a work date on a scanner screen, then saves it to the
 * server through StaticQueryService. Changing the date reloads that date's bill codes into the
 * spinner and adds one extra "new" entry with the next number. Picking an existing bill clears the
 * screen and loads its remark and detail rows. Picking the new entry leaves the list empty for
 * scanning. Scanned or loaded products live in mProductList, and each has one row in mListView
 * keyed by product code, so every add, remove and clear touches both. Save works only on the new
 * entry: it deletes the old data, inserts the master and detail records, then resets the screen.
 */
package com.ixmenex.ncat.form;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgModify;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.OnConvertListener;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_QtyTarget;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsCountView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.database.StaticQueryService;
import com.ixmenex.ncat.dialog.UsStaticDlg;
import com.ixmenex.ncat.webservice.Rest;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class Form_Wms_Regist_Stock extends AbstSubMenuFragment implements ConfirmCloseable {
    UsDateView mDvWork;
    UsSpinner mSpnWorkBill;
    UsEditText mEtBarcode;
    UsEditText mEtRemark;
    UsListView mListView;

    UsCountView mCountView;

    /**
     * Backing model for the list rows; displayProduct, the row dialog, save and getCollection all
     * read or change it, so it must stay in step with mListView.
     */
    ProductList<Info_QtyTarget> mProductList = new ProductList<>();

    @Override
    public boolean initializeScanner(boolean isForceRefresh) {
        super.initializeScanner(isForceRefresh);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter()); //스캐너 초기화
        ScannerHelper.SetContinousReading(true);      //스캐너 연속읽기
        ScannerHelper.SetOnlyNewTag(true);            //스캐너 중복태그 방지
        return true;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        // "Delete all" reuses onCustomerDepartChanged, which empties the list, products, scanner
        // state and remark but keeps the date and the selected bill.
        setBtnTitle(R.id.submenu_btn1, R.string.btn_delete_all, view -> onCustomerDepartChanged()); //전체삭제
        setBtnTitle(R.id.submenu_btn2, R.string.btn_save, view -> save()); //저장
        setBtnTitle(R.id.submenu_btn3, R.string.btn_close, view -> { //닫기
            // Closing with nothing scanned returns at once; otherwise the user must confirm, so
            // unsaved products are not dropped silently.
            if(mProductList.size() == 0)
                root.replaceInitFragment();
            else
                UsDlgSimple.build(root, (AbstListenDialog.OnListenDialogListener) () -> {
                    root.replaceInitFragment();
                }).setMsg(R.string.msg_close_yn).setNegativeButton().show();
        });

        View view = inflater.inflate(R.layout.form_wms_regist_stock, null, false);

        // For each barcode lookup, the pack size QT_PACK from the barcode JSON becomes the target,
        // and QTY starts at one full pack, e.g. QT_PACK 12 gives QTY 12.
        mProductList.setOnConvertListener(new OnConvertListener<Info_QtyTarget>() {
            @Override
            public Product<Info_QtyTarget> onConvertBarcode(String code, JsonObject BarcodeJson, Product<Info_QtyTarget> product) {
                if(product.INFO == null) product.INFO = new Info_QtyTarget();
                product.INFO.QT_TARGET = Rest.getInt(BarcodeJson, "QT_PACK");
                product.INFO.QTY = product.INFO.QT_TARGET;
                return product;
            }

            @Override
            public Product<Info_QtyTarget> onConvertRfid(String rfid, Product<Info_QtyTarget> product) {
                return null;
            }
        });

        mDvWork = (UsDateView)view.findViewById(R.id.dt_order);
        mEtBarcode = (UsEditText)view.findViewById(R.id.et_barcode);
        mEtRemark = (UsEditText) view.findViewById(R.id.et_remark);
        mSpnWorkBill = (UsSpinner)view.findViewById(R.id.spn_cdWork);
        mListView = (UsListView) view.findViewById(R.id.listView);

        mCountView = new UsCountView(view.getContext());

        // Fills the spinner once for the initial date; the listener below repeats this on every
        // date change.
        onDateChange();
        mDvWork.setOnDateSelectedListener((type, oldDate, newDate) -> onDateChange());
        mSpnWorkBill.setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
        // A null selection is ignored; any other selection first clears the screen in
        // onPreExecute, so rows from two bills never mix.
        mSpnWorkBill.setOnSpinnerListener(cds -> {
            if (cds == null) return;
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                String ds_remark = "";

                @Override
                public void onPreExecute() {
                    onCustomerDepartChanged();
                }
                @Override
                public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                    // The new entry's display text holds the common_new string; returning false
                    // skips both server calls and leaves the list empty for scanning.
                    if(cds.getDisplay().contains(getString(R.string.common_new)))
                        return false;

                    // The remark is kept in a field during the background step and written to
                    // mEtRemark only in onPostExecute.
                    ds_remark = Rest.getString(StaticQueryService.WMS_REGIST_STOCK.getRemark(mDvWork.getDateText(), cds.getCode()).execute(), "DS_REMARK");
                    // Fills mProductList and the rows during the background step;
                    // notifyDataSetChanged runs later in onPostExecute.
                    changeListView(mDvWork.getDateText(), cds.getCode());
                    return true;
                }
                @Override
                protected void onPostExecute(Boolean is) {
                    // The boxed result is null-checked before unboxing, and the UI is refreshed
                    // only when a real bill was loaded.
                    if(is != null && is) {
                        mEtRemark.setText(ds_remark);
                        mListView.notifyDataSetChanged();
                    }
                }
            });
        });

        // Pressing Enter in the barcode field goes through the same path as a hardware scan.
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);

        // The search button opens a barcode search dialog seeded with the field's current text and
        // passes this fragment along.
        mEtBarcode.setOnButtonClickListener(view1 -> UsStaticDlg.searchBarcode(root, mEtBarcode.getText(), Product.Field.PRODUCT_CODE, this));

        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_QtyTarget>(mProductList, mCountView) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                // Long-pressing a row opens a modify-or-delete dialog for its quantity; returning
                // true marks the long click as handled.
                adapter.addHeader(Header.Index).addHeader(Header.CD_PROD).addHeader(Header.QT_REAL).setOnRowLongClickListener(row -> {
                    UsStaticDlg.modifyOrDeleteRow(root, row, new UsStaticDlg.OnModifyOrDeleteListener() {
                        UsEditText etQt;

                        @Override
                        public String getTitle() {
                            // Titles the dialog with the style label and the product code as shown
                            // in the row.
                            return root.getString(R.string.common_style) + " : " + row.cell(Header.CD_PROD).getText();
                        }
                        @Override
                        public void onInitializeModifyViews(UsDlgModify usDlgModify) {
                            etQt = usDlgModify.addModifyView(UsEditText.class, row, Header.QT_REAL);
                            etQt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        @Override
                        public void onModifyShowing() {
                            etQt.setSelectAll();
                            etQt.requestFocusText();
                        }
                        @Override
                        public boolean onModifyValidate() {
                            // Accepts only whole numbers of 1 or more; "0" fails the range check,
                            // and "abc" throws and is caught, so both show msg_wrong_qt and keep
                            // the dialog open.
                            try{
                                if(Integer.parseInt(etQt.getText()) < 1) {
                                    UsToast.show(root, R.string.msg_wrong_qt);
                                    return false;
                                } else
                                    return true;
                            } catch (Exception e) {
                                UsToast.show(root, R.string.msg_wrong_qt);
                                return false;
                            }
                        }
                        @Override
                        public void onModify() {
                            // Depends on onModifyValidate having already accepted this text.
                            int qty = Integer.parseInt(etQt.getText());
                            // Hyphens are stripped from the row's displayed code before looking up
                            // by PRODUCT_CODE.
                            Product<Info_QtyTarget> product = mProductList.find(Product.Field.PRODUCT_CODE, row.cell(Header.CD_PROD).getText().replace("-", ""));
                            // Both the model and the cell get the new quantity, because save reads
                            // INFO.QTY and not the cell.
                            product.INFO.QTY = qty;
                            row.cell(Header.QT_REAL).setIntText(qty);
                        }
                        @Override
                        public void onModifySuccess() {
                            mListView.notifyDataSetChanged();
                        }

                        @Override
                        public void onDelete() {
                            Product<Info_QtyTarget> product = mProductList.find(Product.Field.PRODUCT_CODE, row.cell(Header.CD_PROD).getText().replace("-", ""));

                            // Removes the product from both the model and the view so the two stay
                            // in step.
                            mProductList.remove(product);
                            mListView.removeRow(row);
                        }
                        @Override
                        public void onDeleteSuccess() {
                            mListView.notifyDataSetChanged();
                        }

                    });
                    return true;
                }).isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_QtyTarget> product) {
                String productCode = product.get(Product.Field.PRODUCT_CODE);
                Row row = adapter.row(productCode);
                if (row == null) {
                    row = adapter.newRow();
                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                    row.setTag(productCode);
                }
                // When product.qty is 1, as changeListView sets it, the stored QTY is shown
                // unchanged; any other value adds one more pack first, e.g. QT_TARGET 12, QTY 12,
                // qty 2 gives 24.
                if(product.qty != 1)
                    product.INFO.QTY += product.INFO.QT_TARGET;
                row.cell(Header.QT_REAL).setIntText(product.INFO.QTY);
            }
        });
        return view;
    }

    @Override
    protected void onCustomerDepartChanged() {
        // Clears the view and the product list together, plus the scanner helper state and the
        // remark; the date and the spinner are left as they are.
        mListView.clear();
        mProductList.clear();
        ScannerHelper.Clear();
        mEtRemark.clear();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Resolves the barcode in the background via mProductList.add; a null result means it did
        // not resolve to a product.
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
            @Override
            public Product doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return mProductList.add(Product.Type.BARCODE, Product.Field.PRODUCT_CODE, barcode);
            }
            @Override
            protected void onPostExecute(Product product) {
                // The input field is emptied on both success and failure so the next scan starts
                // clean.
                mEtBarcode.setText("");
                if(product != null)
                {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                    mListView.displayObject(product);
                    // Selects and scrolls to the row whose tag equals the scanned product's code.
                    mListView.setSelectedAndSmoothScrollTo(row -> row.getTag().equals(product.get(Product.Field.PRODUCT_CODE)));
                }
                else
                {
                    UsToast.show(root, R.string.msg_not_exist_barcode);
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                }
            }
        });
    }

    /**
     * 전표 구성
     */
    final void changeListView(String date, String code) {
        // Called from the spinner's doInBackground; each detail record becomes a product built
        // from style, color and size. A null response loads nothing.
        JsonArray list = StaticQueryService.WMS_REGIST_STOCK.getListDetail(date, code).execute();
        if(list != null) {
            for (JsonElement jsonElement : list) {
                Product<Info_QtyTarget> product = new Product<>(Rest.getString(jsonElement, "CD_STYLE"),
                        Rest.getString(jsonElement, "CD_COLOR"),
                        Rest.getString(jsonElement, "CD_SIZE"));
                if (product.INFO == null) product.INFO = new Info_QtyTarget();

                // Integer.parseInt throws on non-numeric QT_REAL or QT_PACK text, which ends the
                // whole load.
                product.INFO.QTY = Integer.parseInt(Rest.getString(jsonElement, "QT_REAL"));
                product.INFO.QT_TARGET = Integer.parseInt(Rest.getString(jsonElement, "QT_PACK"));
                // Setting qty to 1 makes displayProduct show the saved QT_REAL as is, without
                // adding a pack.
                product.qty = 1;
                mProductList.add(product);
                mListView.displayObject(product);
            }
        }
    }
    private void onDateChange() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
            @Override
            public void onPreExecute() {
                // Empties the spinner before loading, so bills from the previous date do not
                // linger.
                mSpnWorkBill.clear();
            }

            @Override
            public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                return StaticQueryService.WMS_REGIST_STOCK.getListBill(mDvWork.getDateText()).execute();
            }

            @Override
            protected void onPostExecute(JsonArray result) {
                if(result != null) {
                    for (JsonElement jsonElement : result) {
                        // The bill code serves as both the code and the display text.
                        mSpnWorkBill.add(new CDS(Rest.getString(jsonElement, "CD_BILL"),
                                Rest.getString(jsonElement, "CD_BILL")));
                    }
                    // The new bill number is the last listed code plus one, zero-padded to six
                    // digits: "000041" gives "000042", and an empty list starts from "0", giving
                    // "000001".
                    String max = mSpnWorkBill.getLastCDS() != null ? mSpnWorkBill.getLastCDS().getCode() : "0";
                    max = StringUtils.leftPad(String.valueOf((Integer.parseInt(max) + 1)), 6, "0");   //New key
                    mSpnWorkBill.add(new CDS(max, getString(R.string.common_new)));
                    // Selects the appended new entry, so the screen defaults to building a new
                    // bill.
                    mSpnWorkBill.setLast();
                }
                else
                    UsToast.show(root, R.string.msg_error_getBill);
            }
        });
    }

    private void save() {
        // Existing bills are view-only here; only the new entry can be saved.
        if(!mSpnWorkBill.getSelectedCDS().getDisplay().equals(getString(R.string.common_new))) {
            UsToast.show(root, R.string.msg_already_save);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                String date = mDvWork.getDateText(); //날짜
                String code = mSpnWorkBill.getSelectedCDS().getCode(); //전표번호

                // An empty product list stops the save before any server call.
                if(mProductList.size() == 0){
                    UsToast.show(root, R.string.msg_not_exist_save_data);
                    return false;
                }

                // A bill the server reports as already transferred is not overwritten.
                if(StaticQueryService.WMS_REGIST_STOCK.transCheck(date, code).execute()){
                    UsToast.show(root, R.string.msg_not_update_transferred_data);
                    return false;
                }

                //해당되는 일자 & 전표번호 데이터 삭제
                StaticQueryService.WMS_REGIST_STOCK.delete(date, code).execute();

                //전표내역 Master 저장
                StaticQueryService.WMS_REGIST_STOCK.insertMaster(p -> p.newRow().add("DT_WORK", date)
                        .add("CD_BILL", code)
                        .add("YN_TRANS", "N")
                        .add("DS_REMARK", mEtRemark.getText())
                        .insert()).execute();

                //전표내역 Detail 저장
                StaticQueryService.WMS_REGIST_STOCK.insertDetail(p -> {
                    // Writes one detail record per product, using its style, color, size and
                    // current INFO.QTY.
                    for (Product<Info_QtyTarget> product : mProductList) {
                        p.newRow().add("DT_WORK", date)
                                .add("CD_BILL", code)
                                .add("CD_STYLE",product.style)
                                .add("CD_COLOR",product.color)
                                .add("CD_SIZE",product.size)
                                .add("QT_REAL", product.INFO.QTY)
                                .insert();
                    }
                }).execute();

                return true;
            }
            @Override
            protected void onPostExecute(Boolean is) {
                // After a successful save, clears the screen and reloads the bills, so the saved
                // bill appears in the list and a fresh new number is made.
                if (is != null && is) {
                    UsToast.show(root, R.string.msg_save_success);
                    onCustomerDepartChanged();
                    onDateChange();
                }
            }
        });
    }

    @Override
    public Collection getCollection() {
        // Returns the live product list itself, not a copy.
        return mProductList;
    }
}
