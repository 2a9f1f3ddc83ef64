/*
 * Drives a scanning page that registers picked quantities against one delivery bill and sends them
 * to the server. onRequestPageChange must run first: it stores the incoming map in mRespData,
 * takes the subclass from the chosen row's tag and loads the bill's detail lines into
 * mProductList. Each scan in onReadBarcode checks the product and adds one pack quantity to it,
 * and the list view shows mProductList. confirmSave and save then post every line to the server.
 * After a save the page can print a picking or packing label and returns to
 * Form_Wms_Regist_PickingDelivery_Shop.
 */
package com.ixmenex.ncat.form;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.ConfirmCloseable;
import com.ixmenex.common.app.Page;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_Products;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.ncat.dialog.UsStaticDlg;
import com.ixmenex.ncat.utils.Const;
import com.ixmenex.ncat.utils.Setting;
import com.ixmenex.ncat.webservice.Model.DetailBill;
import com.ixmenex.ncat.webservice.Model.Info_PickingRegistQty;
import com.ixmenex.ncat.webservice.Model.Info_WmsDelivery;
import com.ixmenex.ncat.webservice.Rest;
import com.ixmenex.printer.LabelParameter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Response;

@Page(titleRes = R.string.common_picking_regist)
public class Form_Wms_Regist_PickingDelivery_Regist extends AbstPageFragment implements ConfirmCloseable {

    /**
     * Holds the values passed in by onRequestPageChange (bill, shop, delivery codes, the chosen
     * row), plus the floors and subclass split out of that row. The scan, save and print steps all
     * read it, and onTabTouch empties it.
     */
    Map<String, Object> mRespData;

    UsDateView mDateView;
    UsEditText mEtBarcode, mEtShopOrderBill;
    CheckBox mCbSameDeli, mCbDeliPrint;
    UsListView mListView;

    /**
     * Detail lines of the current bill; each product's qty is the quantity scanned so far on this
     * page.
     */
    ProductList<Info_PickingRegistQty> mProductList = new ProductList<>();

    boolean isSort = false;

    @Override
    public boolean onInitializeScanner(boolean mustConnection) {
        super.onInitializeScanner(mustConnection);
        // Continuous reading with only new tags means a held trigger keeps reading without sending
        // the same tag twice.
        ScannerHelper.Initialize(mRootFrag, mRootFrag.getManutype().getOption(), null);
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout
                .page_wms_picking_delivery_regist_by_regist, container, false);

        mDateView = (UsDateView) v.findViewById(R.id.date_view);
        mEtBarcode = (UsEditText) v.findViewById(R.id.et_barcode);
        mEtShopOrderBill = (UsEditText) v.findViewById(R.id.et_shop_order_bill);
        mCbSameDeli = (CheckBox) v.findViewById(R.id.deli_chk);
        mCbDeliPrint = (CheckBox) v.findViewById(R.id.print_chk);


        // Both options start checked; onRequestPageChange checks same-delivery again each time a
        // bill is opened.
        mCbDeliPrint.setChecked(true);
        mCbSameDeli.setChecked(true);

        mEtBarcode.setOnButtonClickListener(v1 -> {
            onReadBarcode(mEtBarcode.getText());
        });

        mCbSameDeli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // when all categories are selected, the same-delivery option must stay checked
                if (!isChecked && mRespData.get("isAllChk") != null && (boolean) mRespData.get("isAllChk")) {
                    UsDlgSimple.build(root).setMsg(R.string.msg_selectall_categories).show();
                    mCbSameDeli.setChecked(true);
                }

            }
        });

        mListView = (UsListView) v.findViewById(R.id.listView);
        mListView.setAdapter(new UsListView.OnProductAdapterInitialize<Info_PickingRegistQty>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter
                        .addHeader(Header.LOCATION, Properties.build().setHeaderClickListener(0, new Properties.OnHeaderClickListener() {

                            Order order = Order.DESC;

                            @Override
                            public void onHeaderClick(Context context, UsListView listView) {
                                // Lines with codes and lines without are kept in separate groups,
                                // and each group is ordered by location. For example, o1 with 2
                                // codes and o2 with none gives compare(2,0)*-1 = -1 before the
                                // direction flip. Equal locations compare as 0.
                                Collections.sort(mProductList, (o1, o2) -> {

                                    int compare = 0;
                                    if ((o1.sizeCodes() == 0 && o2.sizeCodes() != 0) ||
                                            (o1.sizeCodes() != 0 && o2.sizeCodes() == 0)) {
                                        compare = Integer.compare(o1.sizeCodes(), o2.sizeCodes()) * -1;
                                    } else if (!Objects.equals(o1.INFO.DS_LOCATION, o2.INFO.DS_LOCATION)) {
                                        compare = o1.INFO.DS_LOCATION.compareTo(o2.INFO.DS_LOCATION);
                                    }

                                    // order starts as DESC, so the first click flips every result:
                                    // the uncoded group comes first and locations run Z to A. Each
                                    // click then swaps the direction.
                                    return order == Order.DESC ? compare * -1 : compare;
                                });
                                order = order == Order.DESC ? Order.ASC : Order.DESC;
                                mListView.reDraw();
                            }
                        }))
                        .addHeader(Header.CD_PROD, Properties.build().setWidth(130)
                                .setHeaderClickListener(0, new Properties.OnHeaderClickListener() {

                                    Order order = Order.DESC;

                                    @Override
                                    public void onHeaderClick(Context context, UsListView view) {
                                        // The direction is passed to the list's own sort, and the
                                        // next click uses the opposite direction.
                                        mProductList.sort(order);
                                        order = order == Order.DESC ? Order.ASC : Order.DESC;
                                        mListView.reDraw();
                                    }
                                }))
                        .addHeader(Header.QT_STOCK, Properties.build().setWidth(38))
                        .addHeader(Header.QT_ORDER_TOTAL)
                        .addHeader(Header.QT_ORDER, Properties.build().setWidth(35))
                        .addHeader(Header.QT_DELIVERY, Properties.build().setWidth(35))
                        .setOnRowLongClickListener((row) -> {
                            adapter.setSelectedRow(row);
                            // Opens the edit dialog for the delivery quantity column of the
                            // long-pressed row. It passes the bill's delivery code and the page
                            // date along with the row.
                            UsStaticDlg.modifyRow(root, mProductList, Product.Field.PRODUCT_CODE, mListView, row, Header.QT_DELIVERY,
                                    (String) mRespData.get("CD_DELIVERY"), mDateView.getDateText());
                            return true;
                        })
                        .isHaveFooter(true)
                        .isSelectRow(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<Info_PickingRegistQty> product) {
                String productCode = product.get(Product.Field.PRODUCT_CODE);
                // Rows are looked up by product code. Location, stock and order cells are written
                // only when the row is first created, while the delivery quantity below is
                // rewritten on every call.
                Row row = adapter.row(productCode);
                if (row == null) {
                    row = adapter.newRow(0);

                    row.cell(Header.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product) + "\n" + product.INFO.CD_TEMPCODE2);
                    if (product.INFO != null) {
                        row.cell(Header.LOCATION).setText(product.INFO.DS_LOCATION);
                        row.cell(Header.QT_STOCK).setIntText(product.INFO.QT_STOCK);
                        row.cell(Header.QT_ORDER_TOTAL).setIntText(product.INFO.QT_DELIFIX_TOT);
                        row.cell(Header.QT_ORDER).setIntText(product.INFO.QT_DELIFIX);
                    }

                    // The tag is the product code; addProduct uses it to find and scroll to the
                    // row.
                    row.setTag(productCode);
                }

                row.cell(Header.QT_DELIVERY).setIntText(product.qty);

            }
        });

        // Enter sends the typed text through the same path as a scan. The button instead opens the
        // barcode search dialog and empties the field.
        mEtBarcode.setOnKeyEnterDownListener(this::onReadBarcode);
        mEtBarcode.setOnButtonClickListener(v1 -> {
            UsStaticDlg.searchBarcode(root, mEtBarcode.getText(), Product.Field.PRODUCT_CODE, mRootFrag);
            mEtBarcode.setText("");
        });

        return v;

    }


    @Override
    public void onInitRootFragment() {
        mRootFrag.setBtnTitle(R.id.submenu_btn1, R.string.common_success, (v) -> {
            confirmSave();
        });
        mRootFrag.setBtnTitle(R.id.submenu_btn2, R.string.btn_close, (v) -> {
            // Leaving only asks for confirmation when the list holds rows; an empty list returns
            // to the start page at once.
            if (mListView.getCount() > 0) {
                UsDlgSimple.build(root, () -> {
                    root.replaceInitFragment();
                }).setMsg(R.string.msg_close_yn).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });

    }

    @Override
    public void onRequestPageChange(Object data) {
        mProductList.clear();
        // The data must be a HashMap with at least DT_DELIFIX, DS_SHOP, CD_DELIFIXBILL, isAllChk,
        // TP_FIX, CD_SHOP and row. isAllChk is unboxed below, so it must not be absent.
        mRespData = (HashMap<String, Object>) data;

        mDateView.setDate((String) mRespData.get("DT_DELIFIX"));
        mDateView.setEnabled(false);
        mEtShopOrderBill.setText(R.string.common_shop_order_bill,
                mRespData.get("DS_SHOP"),
                mRespData.get("CD_DELIFIXBILL"));

        if ((boolean) mRespData.get("isAllChk")) {
            mCbSameDeli.setChecked(true);
        }

        mCbSameDeli.setChecked(true);

        // row tag has the form "<floors>/<subclass>"
        Row row = (Row) mRespData.get("row");
        String tag = (String) row.getTag();
        // The split is at the first slash, so a tag "B1/0012" gives floors "B1" and subclass
        // "0012". A tag without a slash makes substring throw.
        String floors = tag.substring(0, tag.indexOf("/"));
        String subclass = tag.substring(tag.indexOf("/") + 1);

        mRespData.put("DS_FLOORS", floors);
        mRespData.put("CD_SUBCLASS", subclass);

        String shopName = (String) mRespData.get("DS_SHOP");

        // The shop field above already shows the full name. Only the stored copy is cut to 15
        // characters, and that copy is what the printed labels use.
        if (shopName.length() > 15) {
            shopName = shopName.substring(0, 15);
        }

        mRespData.put("DS_SHOP", shopName);

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            protected void onPreExecute() {
                // Clears the rows on the UI thread before the list is refilled in the background.
                mListView.clear();
            }

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException,
                    DefConst.MappingListNotFoundException {
                DetailBill detailBill = new DetailBill();
                detailBill.DT_DELIFIX = (String) mRespData.get("DT_DELIFIX");
                detailBill.CD_BILL = (String) mRespData.get("CD_DELIFIXBILL");
                detailBill.TP_FIX = (String) mRespData.get("TP_FIX");
                detailBill.CD_SHOP = (String) mRespData.get("CD_SHOP");
                detailBill.CD_SUBCLASS = subclass;

                Response<List<Scs<Info_PickingRegistQty>>> response = Rest.USUNG.wmsPicking_detail(detailBill).execute();
                if (response.isSuccessful()) {
                    for (Scs<Info_PickingRegistQty> scs : response.body()) {
                        // Each server line becomes a product keyed by style, color and size, and
                        // its INFO keeps the location, stock and order quantities shown in the
                        // row.
                        Product<Info_PickingRegistQty> prod = new Product<>(scs.CD_STYLE, scs.CD_COLOR, scs.CD_SIZE);
                        prod.INFO = scs.INFO;
                        mProductList.add(prod);
                    }
                } else {
                    // An unsuccessful HTTP response leaves the list empty and skips the
                    // data-changed notice.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                mListView.reDraw();
                if (isSuccess != null && isSuccess) {
                    mListView.notifyDataSetChanged();
                }

                // The save button is enabled whether or not loading succeeded.
                mRootFrag.findBottomBtn(R.id.submenu_btn1).setEnabled(true);
            }
        });
    }

    private void confirmSave() {

        // Nothing is sent while no quantity has been scanned.
        if (mProductList.sizeOfQty() == 0) {
            UsDlgSimple.build(root).setMsg(R.string.msg_not_submit_data).show();
        } else {

            // Sums the ordered quantity of every line. For example, lines ordering 3 and 2 give 5;
            // a scanned total of 4 then plays the fail sound and asks with the quantity-mismatch
            // message. A matching total asks the plain save question. Both dialogs call save on
            // confirmation.
            int qt_delifixTotal = 0;
            for (Product<Info_PickingRegistQty> prod : mProductList) {
                qt_delifixTotal += prod.INFO.QT_DELIFIX;
            }


            if (qt_delifixTotal != mProductList.sizeOfQty()) {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsDlgSimple.build(root, () -> {
                    save();
                }).setMsg(R.string.msg_confirm_qt_order).setNegativeButton().show();
            } else {

                UsDlgSimple.build(root, () -> {
                    save();
                }).setMsg(R.string.msg_confirm_save).setNegativeButton().show();
            }

        }


    }


    private void save() {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {

            Bill<Info_WmsDelivery> resumeBill = null;

            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException,
                    DefConst.MappingListNotFoundException {


                // Each line is sent as style, color and size with two codes in fixed order: the
                // scanned quantity first, then the line's subclass. Lines with qty 0 are sent too.
                Info_Products products = new Info_Products();

                for (Product<Info_PickingRegistQty> product : mProductList) {
                    Scs<Info_Codes> scs = new Scs<>(new Info_Codes());
                    scs.CD_STYLE = product.style;
                    scs.CD_COLOR = product.color;
                    scs.CD_SIZE = product.size;
                    scs.INFO.CODES.add(String.valueOf(product.qty));
                    scs.INFO.CODES.add(product.INFO.CD_SUBCLASS);
                    products.PRODUCTS.add(scs);
                }

                Bill<Info_Products> bill = new Bill<>(products);
                bill.DT_BILL = mDateView.getDateText();
                bill.CD_BILL = (String) mRespData.get("CD_DELIFIXBILL");
                // The delivery type is "1" by default and "2" when same-delivery is checked.
                String deliType = "1";


                if (mCbSameDeli.isChecked()) {
                    deliType = "2";
                }

                Response<Bill<Info_WmsDelivery>> response = Rest.USUNG.wmsPicking_trans(bill,
                        (String) mRespData.get("CD_SHOP"), (String) mRespData.get("TP_FIX"),
                        (String) mRespData.get("CD_DELIVERY"), deliType).execute();

                if (response.isSuccessful()) {

                    Bill<Info_WmsDelivery> respBill = response.body();

                    // YN_APPLY tells whether the server applied the bill; when it did not, its
                    // remark is shown and the page stays as it is.
                    if (respBill.INFO.YN_APPLY) {

                        // With print on and same-delivery off, the user is asked before printing
                        // the returned bill. With both on, the bill is kept and printed in
                        // onPostExecute without asking. Otherwise only the server remark is shown.
                        if (mCbDeliPrint.isChecked() && !mCbSameDeli.isChecked()) {
                            UsDlgSimple.build(root, () -> {
                                printing(respBill);
                            }).setMsg(R.string.msg_confim_printing_picking_data).setNegativeButton().show();
                        } else if (mCbSameDeli.isChecked() && mCbDeliPrint.isChecked()) {
                            // printed after the page returns in onPostExecute
                            resumeBill = respBill;
                        } else {
                            UsDlgSimple.build(root).setMsg(respBill.INFO.DS_REMARK).show();
                        }


                    } else {
                        UsDlgSimple.build(root).setMsg(respBill.INFO.DS_REMARK).show();
                        return false;
                    }
                } else {
                    // An HTTP failure shows the raw error body text.
                    UsDlgSimple.build(root).setMsg(response.errorBody().string()).show();
                    return false;
                }

                // True is returned only when the server applied the bill, so onPostExecute leaves
                // this page only after a completed save.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (isSuccess != null && isSuccess) {
                    mListView.notifyDataSetChanged();

                    // Both boxes are still read here because clear, which unchecks same-delivery,
                    // runs only after this block.
                    if (mCbSameDeli.isChecked() && mCbDeliPrint.isChecked()) {

                        if (resumeBill == null) {
                            // Shown when both options are on but no returned bill was kept to
                            // print.
                            UsToast.show(root, "할당된 포장출고 전표 정보가 없습니다.\n포장출고등록 메뉴를 이용해주세요.");
                        } else {
                            printing(resumeBill);

                        }
                    }

                    // Returns to the shop page with the stored categories. isAllChk is removed so
                    // it does not carry over to the next bill.
                    mRootFrag.requestPageChange(Form_Wms_Regist_PickingDelivery_Shop.class, mRespData.get("mCategories"));

                    mRespData.remove("isAllChk");
                    clear();
                }
            }
        });
    }

    @Override
    protected void clear() {
        mEtBarcode.clear();
        mProductList.clear();
        // Only the same-delivery box is reset; the print box keeps its state.
        mCbSameDeli.setChecked(false);

    }

    private void printing(Bill<Info_WmsDelivery> bill) {
        try {

            // DT_TRANS must be in yyyyMMdd form. It is reformatted as yyyy-MM-dd for the label,
            // and a parse failure shows the print error toast instead of printing.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(bill.DT_TRANS);

            String printDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // A TP_DELIVERY of "PICK" prints the picking label with the whole category text in one
            // field. Any other type prints the packing label, which spreads the category over
            // several fields.
            if (bill.INFO.TP_DELIVERY.equals("PICK")) {
                DefCommon.printWithDirect(root, executer -> {
                    executer.print(Const.Label.PICKING_BIL, parameter -> {
                        parameter.newParams()
                                .add("DS_SHOP", mRespData.get("DS_SHOP"))
                                .add("DS_WAREHOUSE", mRespData.get("DS_WAREHOUSE"))
                                .add("DT_DATE", printDate)
                                .add("DS_CATEGORY", bill.INFO.DS_CATEGORY)
                                .add("QTY", "Qty:  " + bill.INFO.QTY)
                                .add("DS_BARCODE", bill.CD_BILL)
                                .end();
                    });
                });
            } else {

                // Text longer than 145 characters is cut to its first 144 characters and a
                // one-character suffix is added, so at most 145 characters go to the label.
                if (bill.INFO.DS_CATEGORY.length() > 145) {
                    bill.INFO.DS_CATEGORY = bill.INFO.DS_CATEGORY.substring(0, 144) + "외";
                }

                // category text is spread over label lines of 29 characters
                String[] result = DefCommon.splitByNumber(bill.INFO.DS_CATEGORY, 29);

                DefCommon.printWithDirect(root, executer -> {
                    executer.print(Const.Label.PACKING_BIL, parameter -> {
                        LabelParameter.Parameters params = parameter.newParams()
                                .add("DS_SHOP", mRespData.get("DS_SHOP"))
                                .add("DS_WAREHOUSE", mRespData.get("DS_WAREHOUSE"))
                                .add("DT_DATE", printDate)
                                .add("DS_BARCODE", bill.CD_BILL);

                        // Pieces fill DS_CATEGORY0 upward, and cnt ends at the index of the last
                        // piece. With 3 pieces cnt ends at 2, and the loop below blanks fields 3
                        // to 5. With no pieces cnt stays 0, so DS_CATEGORY0 is not added and only
                        // fields 1 to 5 are blanked.
                        int cnt = 0;

                        for (int i = 0; i < result.length; i++) {
                            cnt = i;
                            params.add("DS_CATEGORY" + cnt, result[i]);
                        }

                        // blank out the remaining category lines
                        while (++cnt < 6) {
                            params.add("DS_CATEGORY" + cnt, "");
                        }

                        // The label text and the count are separate fields, unlike the picking
                        // label, which joins them.
                        params.add("QTY", "Qty: ");
                        params.add("QT_TOTAL", bill.INFO.QTY);
                        params.end();
                    });
                });
            }


        } catch (ParseException e) {
            UsToast.show(root, R.string.msg_eroor_print);
        }
    }

    @Override
    public boolean onTabTouch(AbstPageFragment page) {
        // Leaving through a tab drops the scanned lines and the stored map. Same-delivery is
        // unchecked unless the customer setting is "10".
        mEtBarcode.clear();
        mProductList.clear();
        mRespData.clear();
        mCbSameDeli.setChecked(false);

        if (Setting.CD_CUSTOMER.equals("10")) {
            mCbSameDeli.setChecked(true);
        }

        return super.onTabTouch(page);
    }

    @Override
    public void onReadBarcode(String barcode) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product<Info_PickingRegistQty>>() {

            @Override
            protected void onPreExecute() {
                mEtBarcode.setText("");
            }

            @Override
            public Product<Info_PickingRegistQty> doInBackground() throws IOException, UsRetrofit.ResponseException,
                    DefConst.MappingListNotFoundException {
                // A barcode already recorded on a line is found at once and skips the server
                // check. Only a barcode new to this page takes the slower path below.
                Product<Info_PickingRegistQty> product = mProductList.find(Product.Field.CODE, barcode);

                if (product == null) {
                    // A barcode that does not convert, or whose product code is not in the loaded
                    // bill, returns null, which plays the fail sound.
                    Product prod = Product.convert(Product.Type.BARCODE, barcode);
                    if (prod == null) return null;
                    product = mProductList.find(Product.Field.PRODUCT_CODE,
                            prod.get(Product.Field.PRODUCT_CODE));

                    if (product != null && product.INFO != null) {
                        Response<String> response = Rest.USUNG.wmsPicking_checkProd(
                                (String) mRespData.get("CD_DELIVERY"), barcode, mDateView.getDateText()).execute();
                        // The server must answer with exactly the body "OK" for the product to be
                        // accepted. Any other body, or the error body, is shown in a dialog and
                        // the scan is dropped.
                        if (response.isSuccessful() && response.body().equals("OK")) {
                            product.INFO.isCheck = true;
                            product.INFO.isCheckProd = false;
                        } else {
                            UsDlgSimple.build(root).removeNegativeButton().setMsg(response.isSuccessful() ? response.body() : response.errorBody().string()).show();
                            return null;
                        }
                    } else {
                        return null;
                    }

                }

                return product;
            }

            @Override
            protected void onPostExecute(Product<Info_PickingRegistQty> product) {

                if (product == null) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                } else if (product.qty + product.INFO.QT_PACK > product.INFO.QT_DELIFIX && !product.INFO.isCheckedOverDelifix) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsDlgSimple.build(root, () -> {
                    }).setMsg(R.string.msg_confirm_qt_delifix).show();
                } else if (product.qty + product.INFO.QT_PACK > product.INFO.QT_STOCK && !product.INFO.isCheckedOverStock) {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                    UsDlgSimple.build(root, () -> {
                        product.INFO.isCheckedOverStock = true;
                        addProduct(product);
                    }).setMsg(R.string.msg_confirm_qt_stock).setNegativeButton().show();
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                    addProduct(product);
                }
            }

            private void addProduct(Product<Info_PickingRegistQty> product) {
                // One scan adds the line's pack quantity, not 1.
                product.qty += product.INFO.QT_PACK;
                // The barcode is recorded once so that its next scan is found by the code lookup
                // in doInBackground without a server call.
                if (!product.containsCode(barcode))
                    product.addCode(barcode);
                mListView.displayObject(product);
                // Selects the row whose tag equals this product code, the tag set in
                // displayProduct, and scrolls to it.
                mListView.setSelectedAndSmoothScrollTo(row -> row.getTag().equals(product.get(Product.Field.PRODUCT_CODE)), 0);
            }

        });
    }

    @Override
    public Collection getCollection() {
        // Returns the rows now shown in the list view rather than mProductList.
        return mListView.rows();
    }
}
