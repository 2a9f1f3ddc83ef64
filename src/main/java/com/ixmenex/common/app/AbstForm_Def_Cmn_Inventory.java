/*
 * Records a per-product stock count for a chosen work date, count round (degree) and zone, and
 * stores it in two local SQLite tables: a master row per round and detail rows per product or per
 * RFID UID. onAfterViews wires the views and buttons. Scanned or searched products collect in
 * mProductList and are drawn in mListView. Save deletes and then rewrites the local rows, and
 * onCustomerDepartChanged resets the form and reloads the default round through searchBill. The
 * LocalWork callbacks list local or server rounds in a transfer popup, send checked rounds through
 * the subclass's REST methods and record each result with updateTrans. Subclasses supply the zone
 * type, product info setup and the REST calls.
 */
package com.ixmenex.common.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.form.LocalWork;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Codes;
import com.ixmenex.common.model.Info_InventoryProducts;
import com.ixmenex.common.model.Info_InventoryQty;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Inventory_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.StyleColorSize;
import com.ixmenex.common.model.Uid;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.MODE;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.UsSpinner;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Abstract stock-count form whose products carry an INFO of type Info_Qty: INFO.QTY holds the
 * system stock quantity and Product.qty holds the counted quantity. It also acts as the LocalWork
 * handler for its own local tables.
 */
@LayoutById(R.layout.form_def_cmn_inventory)
public abstract class AbstForm_Def_Cmn_Inventory<INFO extends Info_Qty> extends AbstRegistSubMenuFragment<INFO> implements
        LocalWork {
    /**
     * Creates both local tables if they are missing, so running it again on an existing database
     * changes nothing. Master rows are keyed by company, department, customer, machine, date,
     * round and user. Detail rows add style, color, size and CD_UID to that key, and drop the
     * machine.
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // YN_RFID defaults to 'Y' and YN_TRANS to 'N', so a master row inserted without those
        // columns counts as RFID work that has not been sent yet.
        db.execSQL("CREATE TABLE IF NOT EXISTS CMN_INVENTORY_MST (" +
                "  CD_COMPANY      TEXT NOT NULL," +
                "  CD_DEPART       TEXT NOT NULL," +
                "  CD_CUSTOMER 	TEXT NOT NULL," +
                "  DS_MACHINE      TEXT NOT NULL," +
                "  DT_BILL         TEXT NOT NULL," +
                "  CD_BILL         TEXT NOT NULL," +

                "  DT_TARGET 		TEXT          ," +//대상일자
                "  CD_TARGET 		TEXT          ," +//대상코드
                "  DS_TARGET 		TEXT          ," +//대상명칭

                "  CD_ZONE         TEXT          ," +
                "  DS_ZONE         TEXT          ," +
                "  TP_STOCK        TEXT NOT NULL," +//실사구분
                "  YN_RFID         TEXT NOT NULL DEFAULT 'Y'," +
                "  YN_TRANS        TEXT NOT NULL DEFAULT 'N'," +
                "  DT_TRANS        TEXT ," +
                "  DS_TRANS        TEXT ," +
                "  CD_USER         TEXT NOT NULL," +

                "  CONSTRAINT CMN_INVENTORY_MST PRIMARY KEY (" +
                " CD_COMPANY," +
                " CD_DEPART," +
                " CD_CUSTOMER," +
                " DS_MACHINE," +
                " DT_BILL," +
                " CD_BILL," +
                " CD_USER" +
                " )" +
                ")");

        // save() writes one detail row per style/color/size in barcode work, with CD_UID unset. In
        // RFID work it writes one row per UID with QTY 1. QT_STOCK holds the system stock and QTY
        // holds the counted amount.
        db.execSQL("CREATE TABLE IF NOT EXISTS CMN_INVENTORY_DET (" +
                "  CD_COMPANY      TEXT NOT NULL," +
                "  CD_DEPART       TEXT NOT NULL," +
                "  CD_CUSTOMER 	TEXT NOT NULL," +
                "  DT_BILL         TEXT NOT NULL," +
                "  CD_BILL         TEXT NOT NULL," +
                "  CD_STYLE        TEXT NOT NULL," +
                "  CD_COLOR        TEXT NOT NULL," +
                "  CD_SIZE         TEXT NOT NULL," +
                "  CD_UID          TEXT ," +

                "  QT_STOCK        NUMERIC," +
                "  QTY				NUMERIC," +
                "  NO_LINE         TEXT," +
                "  CD_USER         TEXT NOT NULL," +

                "  CONSTRAINT CMN_INVENTORY_DET PRIMARY KEY (" +
                " CD_COMPANY," +
                " CD_DEPART," +
                " CD_CUSTOMER," +
                " DT_BILL," +
                " CD_BILL," +
                " CD_STYLE," +
                " CD_COLOR," +
                " CD_SIZE," +
                " CD_UID," +
                " CD_USER" +
                " )" +
                ")");

    }

    /**
     * Purges local rounds dated on or before dtBill whose transfer flag matches ynTrans, then
     * writes a log entry. A null ynTrans means every flag.
     */
    @Override
    public void onDeleteLocalOldDatas(Context context, SQLiteDatabase db, String dtBill, Boolean ynTrans) {
        // The flag is matched with LIKE, so null becomes "%" and matches any value, true becomes
        // "Y" and false becomes "N". For example, ynTrans=false with dtBill "20240131" removes
        // only unsent rounds up to that date.
        String strYnTrans = ynTrans == null ? "%" : ynTrans ? "Y" : "N";
        // Details are deleted first because their subquery picks round codes from the master
        // table. Deleting the masters first would empty that subquery and leave the detail rows
        // behind. The outer DT_BILL bound also limits the details to the same date range.
        db.execSQL("DELETE FROM CMN_INVENTORY_DET " +
                "       WHERE CD_BILL IN (" +
                "                         SELECT CD_BILL" +
                "                            FROM CMN_INVENTORY_MST" +
                "                          WHERE YN_TRANS LIKE ?" +
                "                             AND DT_BILL <= ?" +
                "                          )" +
                "          AND DT_BILL <= ? ", new Object[]{strYnTrans, dtBill, dtBill});
        db.execSQL("DELETE FROM CMN_INVENTORY_MST " +
                "       WHERE YN_TRANS LIKE ?" +
                "           AND DT_BILL <= ? ", new Object[]{strYnTrans, dtBill});
        // Stores the cutoff date, the affected table names and the current timestamp in the shared
        // delete log.
        db.execSQL("INSERT INTO LOCAL_WORK_DELETE_LOG VALUES (?, 'CMN_INVENTORY_MST | CMN_INVENTORY_DET', CURRENT_TIMESTAMP)", new Object[]{dtBill});
    }

    /**
     * Delegates to the inventory query service and returns its JSON status for the date range
     * unchanged.
     */
    @Override
    public JsonObject getTransStatus(String fromDate, String toDate) {
        return DefStaticQueryService
                .CMN_INVENTORY
                .getTransStatus(fromDate, toDate)
                .execute();
    }

    /**
     * Fills the transfer popup. When ynTrans is true the rows come from the server through
     * getRestInventoryBills, and a non-successful response makes this return false with the list
     * untouched. When ynTrans is false or null, the rows come from the local transfer list
     * filtered by that flag. The TP_PRODUCT cell receives the RFID flag, which the adapter set up
     * in onTransPopupListAdapterInitialize turns into an RFID or barcode label.
     */
    @Override
    public boolean onTransPopupRequestReDraw(Context context, UsListView usListView, String fromDate, String toDate, Boolean ynTrans) throws IOException {
        if (ynTrans != null && ynTrans) {
            Response<List<Inventory_Bill>> response = getRestInventoryBills(fromDate, toDate);
            if (!response.isSuccessful()) {
                return false;
            }
            // Server rows map the round date and code from DT_INVENTORY and CD_INVENTORY. They
            // have no transfer message, so DS_TRANS is left blank.
            for (Inventory_Bill bill : response.body()) {
                Row row = usListView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(bill.YN_TRANS);
                row.cell(DefHeader.DT_BILL).setText(bill.DT_INVENTORY);
                row.cell(DefHeader.CD_BILL).setText(bill.CD_INVENTORY);
                row.cell(DefHeader.TP_STOCK).setText(bill.TP_STOCK);
                row.cell(DefHeader.TP_PRODUCT).setText(bill.YN_RFID);
                row.cell(DefHeader.QT_STOCK).setIntText(bill.QT_STOCK);
                row.cell(DefHeader.QT).setIntText(bill.QTY);
                row.cell(DefHeader.DS_TRANS).setText("");
            }
        } else {
            // Local rows are read straight from the JSON columns of the query result.
            for (JsonElement element : DefStaticQueryService
                    .CMN_INVENTORY
                    .getTransList(fromDate, toDate, ynTrans)
                    .execute()) {
                Row row = usListView.newRow();
                row.cell(DefHeader.YN_TRANS).setText(element, "YN_TRANS");
                row.cell(DefHeader.DT_BILL).setText(element, "DT_BILL");
                row.cell(DefHeader.CD_BILL).setText(element, "CD_BILL");
                row.cell(DefHeader.TP_STOCK).setText(element, "TP_STOCK");
                row.cell(DefHeader.TP_PRODUCT).setText(element, "YN_RFID");
                row.cell(DefHeader.QT_STOCK).setText(element, "QT_STOCK");
                row.cell(DefHeader.QT).setText(element, "QTY");
                row.cell(DefHeader.DS_TRANS).setText(element, "DS_TRANS");
            }
        }
        return true;
    }

    /**
     * Builds one REST Bill per checked popup row from that round's local detail rows, and sends
     * all of them in a single request. Each returned bill then marks its local round as sent or
     * failed. Returns true only when the request succeeds and every bill is applied. On failure it
     * shows a dialog and returns false.
     */
    @Override
    public boolean onTransSendButtonClicked(Context context, RowList checkedRows) throws IOException {
        List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> bills = new ArrayList<>();
        for (Row row : checkedRows) {
            String dtBill = row.cell(DefHeader.DT_BILL).getText();
            String cdBill = row.cell(DefHeader.CD_BILL).getText();

            Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>> bill
                    = new Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>
                    (new Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>());
            bill.DT_BILL = dtBill;
            bill.CD_BILL = cdBill;
            ProductList<Info_Qty> products = new ProductList<>();

            // The detail query returns the round's detail rows together with the master columns,
            // which is why the header values below are read from them.
            JsonArray details = DefStaticQueryService
                    .CMN_INVENTORY
                    .InventoryDetail(dtBill, cdBill)
                    .execute();
            // The header fields are taken from the first row, so the query must return at least
            // one row for each checked round.
            JsonElement header = details.get(0);
            // In the outgoing bill, DS_BILL carries the zone code and TP_BILL carries the zone
            // name.
            bill.DS_BILL = DefRest.getString(header, "CD_ZONE");
            bill.TP_BILL = DefRest.getString(header, "DS_ZONE");
            // save() stores TP_STOCK "1" for whole-stock counting and "2" for partial counting, so
            // TP_INVENTORY is true only for a whole count.
            bill.INFO.TP_INVENTORY = DefRest.getString(header, "TP_STOCK").equals("1");
            bill.INFO.YN_TRANS = DefRest.getBool(header, "YN_TRANS");
            bill.INFO.YN_RFID = DefRest.getBool(header, "YN_RFID");

            // In RFID rounds each row's CD_CODE is added to the product list as an RFID code.
            // Where that yields no product, and for every barcode row, a product is built from the
            // row's JSON instead.
            for (JsonElement element : details) {
                Product<Info_Qty> product = null;
                if (bill.INFO.YN_RFID) {
                    product = products.add(Product.Type.RFID,
                            Product.Field.PRODUCT_DEGREE_CODE,
                            DefRest.getString(element, "CD_CODE"));
                }
                if (product == null) {
                    product = new Product<>(element);
                    products.add(product);
                }
                // Products built from JSON may have no INFO, so one is created before the stock
                // quantity is stored.
                if (product.INFO == null) {
                    product.INFO = new Info_Qty();
                }
                // Every row supplies the stock quantity. Only barcode rows supply a counted QTY,
                // because RFID quantities come from the collected codes.
                product.INFO.QTY = DefRest.getInt(element, "QT_STOCK");
                if (!bill.INFO.YN_RFID) {
                    product.qty = DefRest.getInt(element, "QTY");
                }
            }

            // Each product becomes one style/color/size entry. The count round's degree is sent
            // only for RFID rounds. QTY is fixed at 1 for RFID and taken from the counted qty for
            // barcode, and the product's codes are attached in either case.
            for (Product<Info_Qty> product : products) {
                Sdcs<Info_InventoryQty<Info_Codes>> sdcs = new Sdcs<>(
                        new Info_InventoryQty<>(new Info_Codes())
                );
                sdcs.CD_STYLE = product.get(Product.Field.STYLE);
                sdcs.CD_COLOR = product.get(Product.Field.COLOR);
                sdcs.CD_SIZE = product.get(Product.Field.SIZE);
                sdcs.DS_DEGREE = bill.INFO.YN_RFID ? product.get(Product.Field.DEGREE) : null;
                sdcs.INFO.QT_STOCK = product.INFO.QTY;
                sdcs.INFO.QTY = bill.INFO.YN_RFID ? 1 : product.qty;
                sdcs.INFO.INFO.CODES.addAll(product.getCodes());
                bill.INFO.INFO.add(sdcs);
            }
            bills.add(bill);
        }
        // A single REST call sends every checked round.
        Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>> response = getRestInventoryTrans(bills);
        if (response.isSuccessful()) {
            boolean hasError = false;
            for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
                // A bill the server applied is marked sent with the server's transfer date and
                // remark. A rejected bill is marked unsent with an empty date, keeps the server's
                // remark and sets hasError.
                if (bill.INFO.YN_APPLY) {
                    DefStaticQueryService
                            .CMN_INVENTORY
                            .updateTrans(true, bill.DT_TRANS, bill.INFO.DS_REMARK, bill.CD_BILL)
                            .execute();
                } else {
                    hasError = true;
                    DefStaticQueryService
                            .CMN_INVENTORY
                            .updateTrans(false, "", bill.INFO.DS_REMARK, bill.CD_BILL)
                            .execute();
                }
            }
            // On any rejection, a result dialog lists every returned bill, colored green or red.
            // Selecting a bill fills the lower list with its per-UID remarks. The dialog has no
            // cancel button.
            if (hasError) {
                UsDlgListView
                        .build(context, (hostDlg, contentView) -> {
                            UsListView rfidList = hostDlg.addView(
                                    UsDlgListView.ContentLayoutType.BOTTOM, UsListView.class
                            );
                            // Height 0 with weight 1.0 makes the UID list take the remaining
                            // height of the dialog's bottom area.
                            LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            0,
                                            1.0f
                                    )
                            );
                            rfidList.setLayoutParams(listParam);
                            rfidList.setAdapter(adapter -> adapter
                                    .addHeader(DefHeader.DS_REMARK, Properties
                                            .build()
                                            .setGravity(Gravity.START))
                                    .addHeader(DefHeader.CD_RFIDUID, TextProperties
                                            .build()
                                            .setReplace(new OnRfidUidReplaceListener()))
                            );
                            contentView.setAdapter(adapter -> adapter
                                    .addHeader(DefHeader.DT_BILL)
                                    .addHeader(DefHeader.CD_BILL, TextProperties
                                            .build()
                                            .setTitleRes(R.string.common_tacking_degree)
                                            .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                                    .addHeader(DefHeader.DS_TRANS, Properties
                                            .build()
                                            .setGravity(Gravity.START))
                                    .setOnRowSelctedChangeListener((
                                            prev,
                                            cur) -> {
                                        rfidList.clear();
                                        // The row tag is the bill's product list, set when the
                                        // rows are built below. That is why the cast to a list of
                                        // Uid entries works here.
                                        for (Uid<Info_Remark> uid : (List<Uid<Info_Remark>>) cur.getTag()) {
                                            Row row = rfidList.newRow();
                                            row.cell(DefHeader.DS_REMARK).setText(uid.INFO.DS_REMARK);
                                            row.cell(DefHeader.CD_RFIDUID).setText(uid.CD_UID);
                                        }
                                        rfidList.notifyDataSetChanged();
                                    })
                                    .isSelectRow(true)
                            );
                            for (Bill<Info_TransProducts<Uid<Info_Remark>>> bill : response.body()) {
                                Row row = contentView.newRow();
                                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                row.cell(DefHeader.DS_TRANS).setText(bill.INFO.DS_REMARK);
                                row.setTag(bill.INFO.PRODUCTS);
                                if (bill.INFO.YN_APPLY) {
                                    row.setSuccessBackgroundColor();
                                } else {
                                    row.setErrorBackgroundColor();
                                }
                            }
                            contentView.notifyDataSetChanged();
                        })
                        .setTitle(R.string.dlg_title_trans_result)
                        .removeNegativeButton()
                        .show();

                return false;
            }
            return true;
        } else {
            // When the HTTP response is not successful, the raw error body text is shown in a
            // simple dialog, and no local round is updated.
            UsDlgSimple
                    .build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }
    }

    /**
     * Rounds already sent (YN_TRANS "Y") are collected for a server-side cancel. Unsent rounds are
     * deleted from the local tables right away. Returns true when nothing needs the server, or
     * when the server applied every cancel.
     */
    @Override
    public boolean onTransDeleteButtonClicked(Context context, RowList checkedRows) throws IOException {
        List<Bill> bills = new ArrayList<>();
        for (Row row : checkedRows) {
            if (Objects.equals(row.cell(DefHeader.YN_TRANS).getText(), "Y")) {
                bills.add(new Bill<>(row.cell(DefHeader.DT_BILL).getText(), row.cell(DefHeader.CD_BILL).getText()));
            } else {
                DefStaticQueryService
                        .CMN_INVENTORY
                        .delete(row.cell(DefHeader.CD_BILL).getText(), row.cell(DefHeader.DT_BILL).getText())
                        .execute();
            }
        }
        // When every checked round was local only, no REST call is made.
        if (bills.size() == 0) {
            return true;
        }
        Response<List<Bill<Info_Apply>>> response = getTransDelete(bills);
        if (response.isSuccessful()) {
            boolean hasError = false;
            for (Bill<Info_Apply> bill : response.body()) {
                // A cancel the server applied keeps the local round but resets it to unsent, with
                // the server's message as its remark. A rejected cancel leaves the local round as
                // it was and only sets hasError.
                if (bill.INFO.YN_APPLY) {
                    DefStaticQueryService
                            .CMN_INVENTORY
                            .updateTrans(false, "", bill.INFO.DS_MSG, bill.CD_BILL)
                            .execute();
                } else {
                    hasError = true;
                }
            }
            // The result dialog lists every returned bill with its message, colored by outcome,
            // and the method then returns false.
            if (hasError) {
                UsDlgListView
                        .build(context, (hostDlg, contentView) -> {
                            contentView.setAdapter(adapter -> adapter
                                    .addHeader(DefHeader.DT_BILL)
                                    .addHeader(DefHeader.CD_BILL, TextProperties
                                            .build()
                                            .setTitleRes(R.string.common_tacking_degree)
                                            .setReplace(new TextProperties.OnReplaceListener.LocalSeq())
                                    )
                                    .addHeader(DefHeader.DS_REMARK, Properties
                                            .build()
                                            .setGravity(Gravity.START)
                                    )
                            );
                            for (Bill<Info_Apply> bill : response.body()) {
                                Row row = contentView.newRow();
                                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                row.cell(DefHeader.CD_BILL).setText(bill.CD_BILL);
                                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_MSG);
                                if (bill.INFO.YN_APPLY) {
                                    row.setSuccessBackgroundColor();
                                } else {
                                    row.setErrorBackgroundColor();
                                }
                            }
                        })
                        .setTitle(R.string.dlg_title_delete_result)
                        .removeNegativeButton()
                        .show();
                return false;
            }
        } else {
            // When the HTTP response is not successful, the error body is shown and nothing local
            // changes for the rounds sent to the server. Local-only rounds were already deleted in
            // the loop above.
            UsDlgSimple
                    .build(context)
                    .setMsg(response.errorBody().string())
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Defines the transfer popup columns. The check column comes first so rows can be selected for
     * send or delete. Round codes are shown through the LocalSeq replacement. The RFID flag shows
     * as an RFID label for "Y" and as a barcode label for anything else. QT_STOCK is kept in the
     * row but hidden, and a footer row is enabled.
     */
    @Override
    public void onTransPopupListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter
                .addHeader(DefHeader.Check)
                .addHeader(DefHeader.YN_TRANS)
                .addHeader(DefHeader.DT_BILL, R.string.common_dt_stocktaking)
                .addHeader(DefHeader.CD_BILL, TextProperties
                        .build()
                        .setTitleRes(R.string.common_tacking_degree)
                        .setReplace(new TextProperties.OnReplaceListener.LocalSeq()))
                .addHeader(DefHeader.TP_STOCK, Properties
                        .build()
                        .setWidth(70))
                .addHeader(DefHeader.TP_PRODUCT, TextProperties
                        .build()
                        .setWidth(65)
                        .setReplace(value -> context.getString(StringUtils.equals(value, "Y") ? R.string.common_rfid : R.string.common_barcode_loc)))
                .addHeader(DefHeader.QT_STOCK, Properties
                        .build()
                        .setVisible(false))
                .addHeader(DefHeader.QT, R.string.common_qt)
                .addHeader(DefHeader.DS_TRANS)
                .isHaveFooter(true);
    }

    /**
     * In the server view (ynTrans true), sending is hidden and the delete button becomes a
     * transfer cancel. For unsent or all rounds (false or null), the send button shows and
     * deletion is plain.
     */
    @Override
    public void onTransTypeChanged(Context context, Boolean ynTrans, UsButton transButton, UsButton deleteButton) {
        if (ynTrans == null || !ynTrans) {
            transButton.setVisibility(View.VISIBLE);
            deleteButton.setText(R.string.btn_delete);
        } else {
            transButton.setVisibility(View.GONE);
            deleteButton.setText(R.string.btn_trans_cancel);
        }
    }

    /**
     * Uses the same true versus false-or-null split as onTransTypeChanged to pick the success
     * message.
     */
    @Override
    public int getDeleteSuccessTextRes(Boolean ynTrans) {
        return ynTrans != null && ynTrans ? R.string.msg_trans_canceled : R.string.msg_deleted;
    }

    /**
     * Returns the message resource for the first unmet scan precondition, or -1 when one can scan.
     * The round is checked before the zone, so with neither chosen the round message wins.
     */
    protected int scanCheck(String barcode) {
        if (mEtDegree.getCDS() == null) {
            return R.string.msg_inventory_degree_selection;
        }
        if (mSpnZone.getSelectedCDS() == null) {
            return R.string.msg_select_type_zone;
        }
        return -1;
    }

    /**
     * RFID work is decided only by the work radio group, which onCustomerDepartChanged resets to
     * RFID.
     */
    protected boolean isRfid() {
        return mRgWork.getCheckedId() == R.id.rb_work_rfid;
    }

    /**
     * Views below are injected from the form layout by the ViewById annotation, before
     * onAfterViews runs.
     */
    @ViewById(R.id.rg_tp_entire)
    protected UsRadioGroup mRgEntire;
    @ViewById(R.id.rg_tp_work)
    protected UsRadioGroup mRgWork;
    @ViewById(R.id.dv_work)
    protected UsDateView mDvWork;
    @ViewById(R.id.et_tacking_degree)
    protected UsEditText mEtDegree;
    @ViewById(R.id.spn_zone)
    protected UsSpinner mSpnZone;
    @ViewById(R.id.et_barcode)
    protected UsEditText mEtBarcode;
    @ViewById(R.id.btn_style_select)
    protected UsButton mBtnSelectStyle;

    protected StyleColorSize mTargetScs;
    /**
     * Style/color/size targets chosen through the style search popup. In partial mode they limit
     * which products can be added, and onCustomerDepartChanged empties them.
     */
    protected UsList<StyleColorSize> mTargetScsList = new UsList<>();

    /**
     * Assigned in onAfterViews from the sub-menu buttons. changeBottomBtnLayout and
     * lockWorkingState rely on them being set.
     */
    protected Button mBtnClear, mBtnSearch, mBtnSave, mBtnDelete, mBtnClose;

    /**
     * True only while the date-picked callback runs onCustomerDepartChanged, so that reset keeps
     * the picked date instead of today.
     */
    private boolean mKeepWorkDate;

    /**
     * Wires the product validator, the five sub-menu buttons, the mode radio groups, the product
     * list adapter, zone loading, round selection, the date view and barcode input, and then loads
     * the default round for the work date.
     */
    @Override
    protected void onAfterViews(View rootView) {
        // Partial mode (rb_entire_part) needs at least one target and accepts a product only when
        // its style, color and size all equal one target. Whole mode accepts every product.
        mProductList.addValidater((products, type, product, isScannerValid) -> {
            if (mRgEntire.getCheckedId() == R.id.rb_entire_part) {
                if (mTargetScsList.size() == 0) {
                    UsDlgSimple.build(root).setMsg(R.string.msg_input_style).show();
                    return false;
                }
                return mTargetScsList.find(e -> Objects.equals(product.style, e.CD_STYLE) &&
                        Objects.equals(product.color, e.CD_COLOR) &&
                        Objects.equals(product.size, e.CD_SIZE)) != null;
            }
            return true;
        });
        // Clearing asks for confirmation only when products exist. The form reset always runs
        // before the subclass's onClearButtonClick hook.
        mBtnClear = setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, (v) -> {
            if (mProductList.size() != 0) {
                UsDlgSimple
                        .build(root, () -> {
                            onCustomerDepartChanged();
                            onClearButtonClick();
                        })
                        .setMsg(R.string.msg_confirm_clear)
                        .setNegativeButton()
                        .show();
            } else {
                onCustomerDepartChanged();
                onClearButtonClick();
            }
        });
        // Fetching stock quantities needs at least one product; otherwise a no-work message is
        // shown.
        mBtnSearch = setBtnTitle(R.id.submenu_btn2, R.string.btn_check_stock, (v) -> {
            if (mProductList.size() == 0) {
                UsDlgSimple.build(root).setMsg(R.string.msg_no_work).show();
            } else {
                settingInventory();
            }
        });
        // The empty check counts list rows. validateSave then runs the field checks only after the
        // user confirms.
        mBtnSave = setBtnTitle(R.id.submenu_btn3, R.string.btn_save, (v) -> {
            if (mListView.rows().size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else {
                UsDlgSimple.build(root, this::validateSave)
                        .setMsg(R.string.msg_confirm_save)
                        .setNegativeButton()
                        .show();
            }
        });
        // Deleting needs at least one list row. delete() then checks the zone and removes the
        // local round for the current round and date.
        mBtnDelete = setBtnTitle(R.id.submenu_btn4, R.string.btn_delete, (v) -> {
            if (mListView.rows().size() == 0) {
                UsToast.show(root, R.string.msg_no_work);
            } else {
                delete();
            }
        });
        // Leaving asks for confirmation only when the list has rows, then returns to the initial
        // fragment.
        mBtnClose = setBtnTitle(R.id.submenu_btn5, R.string.btn_close, (v) -> {
            if (mListView.getCount() > 0) {
                UsDlgSimple.build(root, () -> {
                    root.replaceInitFragment();
                }).setMsg(R.string.msg_confirm_close).setNegativeButton().show();
            } else {
                root.replaceInitFragment();
            }
        });

        // This uses mBtnSave, mBtnDelete and mBtnClose, so it has to run after the setBtnTitle
        // calls above have assigned them.
        changeBottomBtnLayout();
        if (mRgEntire != null) {
            // Only partial mode enables the style picker, since targets matter only there.
            mRgEntire.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_entire_entire:
                        mBtnSelectStyle.setEnabled(false);
                        break;
                    case R.id.rb_entire_part:
                        mBtnSelectStyle.setEnabled(true);
                        break;
                }
            });
        }
        if (mRgWork != null) {
            // Barcode work enables the typed barcode field and switches the scanner to barcode
            // mode, and RFID work does the reverse. The scanner is cleared after any change of
            // mode.
            mRgWork.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_work_barcode:
                        mEtBarcode.setEnabled(true);
                        ScannerHelper.SetMode(MODE.BARCODE);
                        break;
                    case R.id.rb_work_rfid:
                        mEtBarcode.setEnabled(false);
                        ScannerHelper.SetMode(MODE.RFID);
                        break;
                }
                ScannerHelper.Clear();
            });
        }
        // Product rows show the display product code first, then the subclass columns, which
        // default to stock and counted quantity. A long press opens the modify-or-delete dialog
        // for that row, using the current RFID mode and getCanNotDelete.
        mListView.setAdapter(R.id.rb_work_barcode, new UsListView.OnProductAdapterInitialize<INFO>(mProductList) {
            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter.addHeader(DefHeader.CD_PROD, Properties.build());
                onListAdapterInitialize(root, adapter);
                adapter.setOnRowLongClickListener((row) -> {
                    DefStaticDlg.modifyOrDeleteRowProductTag(root, mListView, row, mProductList, isRfid(), product -> getCanNotDelete(product));
                    return true;
                });
                adapter.isHaveFooter(true);
            }

            @Override
            public void displayProduct(UsListAdapter adapter, Product<INFO> product) {
                // Reuses the row already bound to the product. A new row goes to the top in RFID
                // mode and to the bottom in barcode mode, and is tagged with the product so later
                // lookups find it. Both quantities are refreshed on every call.
                Row row = adapter.row(product);
                if (row == null) {
                    row = isRfid() ? adapter.newRow(0) : adapter.newRow();
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(
                            Product.Field.PRODUCT_CODE,
                            product
                    ));
                    row.setTag(product);
                }
                row.cell(DefHeader.QT_STOCK).setIntText(product.INFO.QTY);
                row.cell(DefHeader.QTY).setIntText(product.qty);
                onListDisplay(root, row, product);
            }
        });
        if (mSpnZone != null) {
            // Zones are loaded from the local database when the spinner is touched.
            mSpnZone.setOnInitializeTouchListener((context, usSpinner) -> {
                // Zones are queried with the subclass's zone type. An empty result shows a
                // download prompt and returns false. A null result adds nothing but still returns
                // true.
                JsonArray zones = DefStaticQueryService
                        .CMN_INVENTORY
                        .InventoryZone(getZoneType())
                        .execute();
                usSpinner.setHeaderDisplayTitleRes(R.string.common_locate_stocktaking);
                if (zones != null) {
                    if (zones.size() == 0) {
                        UsDlgSimple.build(AbstForm_Def_Cmn_Inventory.this.root)
                                .setMsg(R.string.msg_plz_download_becuase_work_data_is_empty)
                                .show();
                        return false;
                    } else {
                        for (JsonElement element : zones) {
                            // Each zone becomes a code/display pair. With DISPLAY_TYPE_BOTH the
                            // spinner can show both parts.
                            usSpinner.add(new CDS(
                                    DefRest.getString(element, "CD_CODE"),
                                    DefRest.getString(element, "DS_CODE")
                            ));
                        }
                    }
                }
                return true;
            });
            mSpnZone.setDisplayType(UsSpinner.DISPLAY_TYPE_BOTH);
            mSpnZone.setHint(getString(R.string.msg_block_no_input));
        }
        // The round field cannot be typed into. It is set only by searchBill or through the round
        // popup opened by its button.
        mEtDegree.setEditEnable(false);
        mEtDegree.setOnButtonClickListener(this::onBillButtonClick);
        // onCustomerDepartChanged resets the date view to today unless mKeepWorkDate is set, so
        // the picked date is set first and kept through the reset.
        mDvWork.setOnDateSelectedListener((type, oldDate, newDate) -> {
            mDvWork.setDate(newDate);
            mKeepWorkDate = true;
            onCustomerDepartChanged();
            mKeepWorkDate = false;
        });
        mBtnSelectStyle.setEnabled(false);
        // The style picker fills mTargetScsList directly.
        mBtnSelectStyle.setOnClickListener(v -> DefStaticDlg.showPopupSearchProduct(root, mTargetScsList, true, true));
        mEtBarcode.setOnKeyEnterDownListener(this::onScannerBarcode);
        mEtBarcode.setOnButtonClickListener((v) -> {
            // Searching by barcode needs a zone, and without one it plays the fail sound. The
            // popup gets the typed text as its query, or null when the field is empty.
            if (mSpnZone.getSelectedCDS() == null) {
                ScannerHelper.playSound(SoundHelper.Type.FAIL);
                UsToast.show(root, R.string.msg_select_type_zone);
            } else {
                DefStaticDlg.searchBarcodePopup(
                        root,
                        StringUtils.isEmpty(mEtBarcode.getText()) ? null : mEtBarcode.getText(),
                        false,
                        Product.Field.PRODUCT_CODE,
                        (JsonObject productJson, JsonArray productList) -> {
                            // Only a single chosen product (productJson set, productList null) is
                            // taken. With targets present it must match one target on style, color
                            // and size, and otherwise it is skipped silently.
                            if (productJson != null && productList == null) {
                                if (mTargetScsList.size() != 0) {
                                    StyleColorSize target = mTargetScsList.find(e -> StringUtils.equals(e.CD_STYLE, DefRest.getString(productJson, "CD_STYLE")) &&
                                            StringUtils.equals(e.CD_COLOR, DefRest.getString(productJson, "CD_COLOR")) &&
                                            StringUtils.equals(e.CD_SIZE, DefRest.getString(productJson, "CD_SIZE")));
                                    if (target != null) {
                                        setProductFromSearchPopup(productJson);
                                    }
                                } else {
                                    setProductFromSearchPopup(productJson);
                                }
                            }
                        });
            }
        });
        // Fills the round field with the first local round for today's work date.
        searchBill();
    }

    /**
     * Adds a product chosen in the search popup as one counted unit. The new product gets its INFO
     * from createProductInfoCls and qty 1. If a product with the same product code is already
     * listed, that one's qty is raised instead. For example, picking the same code twice gives one
     * row with qty 2.
     */
    private void setProductFromSearchPopup(JsonObject productJson) {
        ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        Product<INFO> product = new Product<>(productJson);
        createProductInfoCls(product);
        product.qty++;
        Product<INFO> prevProduct = mProductList.find(
                Product.Field.PRODUCT_CODE, product.get(Product.Field.PRODUCT_CODE)
        );
        if (prevProduct != null) {
            prevProduct.qty++;
        } else {
            // Only a newly listed product locks the mode controls. Raising the count of an
            // existing product leaves them as they are.
            mProductList.add(product);
            lockWorkingState();
        }
        // The barcode field is set to the chosen product's CD_UID.
        mEtBarcode.setText(DefRest.getString(productJson, "CD_UID"));
        // The row that changed is redrawn, then selected and scrolled into view.
        mListView.displayObject(prevProduct != null ? prevProduct : product);
        mListView.setSelectedAndSmoothScrollTo(row -> Objects.equals(prevProduct != null ? prevProduct : product, row.getTag()));
    }

    /**
     * Default product list columns after the product code: stock quantity, then counted quantity.
     * Subclasses may override this to change them.
     */
    public void onListAdapterInitialize(Context context, UsListAdapter adapter) {
        adapter.addHeader(DefHeader.QT_STOCK)
                .addHeader(DefHeader.QTY);
    }

    /**
     * Hook called after each product row is drawn. It does nothing by default.
     */
    public void onListDisplay(Context context, Row row, Product<INFO> product) {
    }

    @Override
    protected boolean useStatusView() {
        return false;
    }

    @Override
    public int getWorkNameRes() {
        return R.string.submenu_title_shp_stock_taking;
    }

    /**
     * Resets the form to its defaults: entire mode, RFID work, today's date (or the date just
     * picked), an empty degree and zone, and no products. It then reloads the degree for the work
     * date through searchBill().
     */
    @Override
    public void onCustomerDepartChanged() {
        // The scanner, the list, the products and the targets are emptied before the controls are
        // reset. This keeps an old scan from landing in the new work.
        ScannerHelper.Clear();
        mListView.clear();
        mProductList.clear();
        mTargetScsList.clear();
        mRgEntire.setEnabled(true);
        mRgWork.setEnabled(true);
        mRgEntire.check(R.id.rb_entire_entire);
        mRgWork.check(R.id.rb_work_rfid);
        mBtnSelectStyle.setEnabled(false);
        mBtnDelete.setEnabled(true);
        if (!mKeepWorkDate) {
            mDvWork.setToday();
        }
        // The round is blanked first, and searchBill then fills in the first round found for the
        // work date, if there is one.
        mEtDegree.setCDS(new CDS(null, null));
        mSpnZone.clearTempCds();
        mSpnZone.setHint(getString(R.string.msg_block_no_input));
        mEtBarcode.setText("");
        searchBill();
    }

    /**
     * Checks the zone, then the products, then the round, and shows only the first failure. save()
     * runs only when all three pass.
     */
    protected void validateSave() {
        int msg = -1;
        if (mSpnZone.getSelectedCDS() == null) {
            msg = R.string.msg_select_type_zone;
        } else if (mProductList.size() == 0) {
            msg = R.string.msg_no_work;
        } else {
            if (mEtDegree.getCDS() == null) {
                msg = R.string.msg_inventory_degree_selection;
            }
        }
        if (msg != -1) {
            UsToast.show(root, msg);
        } else {
            save();
        }
    }

    /**
     * Replaces the local round for the chosen round code and date: existing rows are deleted first
     * and then the master and detail rows are inserted again. The form is reset afterwards.
     */
    protected void save() {
        UsAsync
                .execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // The zone, date and round are read inside doInBackground, so they reflect
                        // the controls when the task runs.
                        String cdZone = mSpnZone.getSelectedCDS().getCode();
                        String dsZone = mSpnZone.getSelectedCDS().getDisplay();
                        String dtBill = mDvWork.getDateText();
                        String cdBill = mEtDegree.getCDS().getCode();
                        List<String> codes = new ArrayList<>();
                        for (Product<INFO> product : mProductList) {
                            codes.addAll(product.getCodes());
                        }

                        // Deleting before inserting makes saving the same round and date again
                        // overwrite it instead of adding to it.
                        DefStaticQueryService
                                .CMN_INVENTORY
                                .delete(cdBill, dtBill)
                                .execute();
                        DefStaticQueryService
                                .CMN_INVENTORY
                                .insertMaster(es -> es.newRow()
                                        .add("DT_BILL", dtBill)
                                        .add("CD_BILL", cdBill)
                                        .add("CD_ZONE", cdZone)
                                        .add("DS_ZONE", dsZone)
                                        .add("TP_STOCK", mRgEntire.getCheckedId() == R.id.rb_entire_entire ? "1" : "2")
                                        .add("YN_RFID", mRgWork.getCheckedId() == R.id.rb_work_rfid)
                                        .add("CD_USER", DefSetting.CD_USER)
                                        .insert()
                                )
                                .execute();
                        DefStaticQueryService
                                .CMN_INVENTORY
                                .insertDetail(es -> {
                                    for (Product<INFO> product : mProductList) {
                                        // Barcode work writes one row per product with its counted
                                        // qty. RFID work writes one row per collected code with
                                        // QTY 1. For example, an RFID product with 3 codes and
                                        // stock 5 gives 3 rows, each with QT_STOCK 5 and QTY 1.
                                        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
                                            es.newRow()
                                                    .add("DT_BILL", dtBill)
                                                    .add("CD_BILL", cdBill)
                                                    .add("CD_STYLE", product.style)
                                                    .add("CD_COLOR", product.color)
                                                    .add("CD_SIZE", product.size)
                                                    .add("QT_STOCK", product.INFO.QTY)
                                                    .add("QTY", product.qty)
                                                    .add("CD_USER", DefSetting.CD_USER)
                                                    .insert();
                                        } else {
                                            for (String cdUid : product.getCodes()) {
                                                es.newRow()
                                                        .add("DT_BILL", dtBill)
                                                        .add("CD_BILL", cdBill)
                                                        .add("CD_STYLE", product.style)
                                                        .add("CD_COLOR", product.color)
                                                        .add("CD_SIZE", product.size)
                                                        .add("CD_UID", cdUid)
                                                        .add("QT_STOCK", product.INFO.QTY)
                                                        .add("QTY", 1)
                                                        .add("CD_USER", DefSetting.CD_USER)
                                                        .insert();
                                            }
                                        }
                                    }
                                })
                                .execute();
                        return true;
                    }

                    // The success dialog appears only for a true result, but the form is reset
                    // whatever the result.
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result != null && result) {
                            UsDlgSimple.build(root).setMsg(R.string.msg_save_success).show();
                        }
                        onCustomerDepartChanged();
                    }
                });
    }

    /**
     * Needs a zone, then deletes the local rows for the current round code and work date in the
     * background. The form is reset only after a true result.
     */
    protected void delete() {
        int msg = -1;
        if (mSpnZone.getSelectedCDS() == null) {
            msg = R.string.msg_select_type_zone;
        }
        if (msg != -1) {
            UsToast.show(root, msg);
        } else {
            UsAsync
                    .execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            String cdZone = mSpnZone.getSelectedCDS().getCode();
                            String cdBill = mEtDegree.getCDS().getCode();
                            String dtBill = mDvWork.getDateText();

                            DefStaticQueryService
                                    .CMN_INVENTORY
                                    .delete(cdBill, dtBill)
                                    .execute();
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (result != null && result) {
                                UsDlgSimple.build(root).setMsg(R.string.msg_deleted).show();
                                onCustomerDepartChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Runs only when beforeSettingInventory allows it. Each fetched stock quantity is written to
     * product.INFO.QTY and its row is redrawn, and afterSettingInventory is called once
     * setStockQty returns.
     */
    protected final void settingInventory() {
        if (beforeSettingInventory()) {
            DefStaticAsync.setStockQty(root, mListView, mProductList, (product, intCell) -> {
                product.INFO.QTY = intCell;
                mListView.displayObject(product);
            });
            afterSettingInventory();
        }
    }

    /**
     * Hook that does nothing by default.
     */
    protected void afterSettingInventory() {
    }

    /**
     * Gate for fetching stock quantities. It always allows the fetch unless a subclass overrides
     * it.
     */
    protected boolean beforeSettingInventory() {
        return true;
    }

    /**
     * Called on each product built from the search popup before it is counted. It must set
     * product.INFO, because the list reads INFO.QTY.
     */
    protected abstract void createProductInfoCls(Product<INFO> product);

    protected abstract JsonArray getQueryExistUid(List<String> cdUids);

    /**
     * Hook run after the clear button resets the form. It does nothing by default.
     */
    protected void onClearButtonClick() {
    }

    protected int getPopupBillTitleRes() {
        return R.string.common_inventory_degree_selection;
    }

    private UsDlgListView dlgListView;
    private UsListView popUpListView;

    /**
     * Opens a round picker holding a list and a date view preset to the work date. Its side
     * button, also triggered once when the dialog opens, loads rounds for the chosen date.
     * Confirming needs a selected row and passes the dialog's date with the row's round code and
     * name to searchInventory.
     */
    protected void onBillButtonClick(View v) {
        UsDlgListView
                .build(root, new UsDlgListView.OnLayoutInflateListener() {
                    UsDateView dateView;

                    @Override
                    public void onLayoutInflated(UsDlgListView hostDlg, UsListView listView) {
                        listView.setAdapter(new UsListView.OnAdapterInitialize() {
                            @Override
                            public void onInitialize(UsListAdapter adapter) {
                                // The subclass supplies the columns. The footer and single-row
                                // selection are always added afterwards.
                                onInitializePopupListAdapter(root, adapter)
                                        .isHaveFooter(true)
                                        .isSelectRow(true);
                            }
                        });
                        dateView = hostDlg.addView(new UsDateView(getActivity()));
                        dateView.setTitle(R.string.common_dt);
                        dateView.useSideButton(true);
                        dateView.setDate(mDvWork.getDateText());
                        dateView.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchBill(dateView.getDateText(), listView);
                            }
                        });
                        dateView.performButtonClick();
                    }

                    @Override
                    public void onPositiveBtnClick(UsListView listView) {
                        Row row = listView.getSelectedRow();
                        if (row == null) {
                            UsToast.show(root, R.string.msg_no_selected);
                        } else {
                            searchInventory(
                                    dateView.getDateText(), new CDS(
                                            row.cell(DefHeader.CD_BILL).getText(),
                                            row.cell(DefHeader.CD_WAYBILL).getText()
                                    )

                            );
                        }
                    }
                })
                .setTitle(getPopupBillTitleRes())
                .show();
    }

    /**
     * Returns the adapter so calls can be chained. By default it adds no columns.
     */
    protected UsListAdapter onInitializePopupListAdapter(Context context, UsListAdapter adapter) {
        return adapter;
    }

    /**
     * Loads rounds for the work date with no popup list, which fills the round field.
     */
    protected final void searchBill() {
        searchBill(mDvWork.getDateText(), null);
    }

    /**
     * Without a list, rounds for the date are read locally and the first one, if any, becomes the
     * round field's code and name. With a list, rounds come from getInventoryList and fill the
     * popup after it is cleared. An empty or null result only shows a not-found toast.
     */
    protected final void searchBill(String dt_bill, UsListView listView) {
        UsAsync
                .execute(root, new UsAsync.OnExecuteCallback<JsonArray>() {
                    @Override
                    protected void onPreExecute() {
                        if (listView != null) {
                            listView.clear();
                        }
                    }

                    @Override
                    public JsonArray doInBackground() throws IOException, UsRetrofit.ResponseException {
                        if (listView == null) {
                            return DefStaticQueryService
                                    .CMN_INVENTORY
                                    .InventoryList(dt_bill)
                                    .execute();
                        } else {
                            return getInventoryList(dt_bill);
                        }
                    }

                    @Override
                    protected void onPostExecute(JsonArray result) {
                        if (result == null || result.size() == 0) {
                            UsToast.show(root, R.string.msg_empty_found);
                        } else {
                            if (listView == null) {
                                JsonElement first = result.get(0);
                                mEtDegree.setCDS(new CDS(
                                        DefRest.getString(first, "CD_BILL"),
                                        DefRest.getString(first, "DS_BILL")
                                ));
                            } else {
                                for (JsonElement e : result) {
                                    Row row = listView.newRow();
                                    onPopupListDisplay(root, row, e);
                                }
                                listView.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Default popup source: the local round list for the date. Subclasses may override it with
     * another source.
     */
    protected JsonArray getInventoryList(String dtBill) {
        return DefStaticQueryService
                .CMN_INVENTORY
                .InventoryList(dtBill)
                .execute();
    }

    /**
     * Fills one popup row from a round's JSON. The round name goes into the CD_WAYBILL cell.
     */
    protected void onPopupListDisplay(Context context, Row row, JsonElement e) {
        row.cell(DefHeader.CD_BILL).setText(e, "CD_BILL");
        row.cell(DefHeader.CD_WAYBILL).setText(e, "DS_BILL");
        row.cell(DefHeader.TP_INVENTORY).setText(e, "TP_STOCK");
        row.cell(DefHeader.TP_PRODUCT).setText(e, "YN_RFID");
        row.cell(DefHeader.QT).setText(e, "QTY");
    }

    /**
     * Once products have been added, the delete button and both mode selectors are locked, so
     * saved rows keep a single mode. onCustomerDepartChanged re-enables the delete button and the
     * radio groups.
     */
    protected void lockWorkingState() {
        // The locks stay in place until onCustomerDepartChanged enables the controls again.
        mBtnDelete.setEnabled(false);
        mRgEntire.setEnabled(false);
        mRgWork.setEnabled(false);
    }

    /**
     * Passed to the zone query that fills the zone spinner.
     */
    protected abstract String getZoneType();

    /**
     * Called from the round popup with the dialog's date and the chosen round code and name.
     */
    protected abstract void searchInventory(String dtBill, CDS cdBill);

    /**
     * Used by the transfer popup for its server rows when ynTrans is true.
     */
    protected abstract Response<List<Inventory_Bill>> getRestInventoryBills(String dtBill, String cdBill) throws IOException;

    /**
     * Sends the built bills in one request. The result has one bill per round with its apply flag,
     * remark and per-UID remarks.
     */
    protected abstract Response<List<Bill<Info_TransProducts<Uid<Info_Remark>>>>>
    getRestInventoryTrans(List<Bill<Info_InventoryProducts<Sdcs<Info_InventoryQty<Info_Codes>>>>> params) throws IOException;

    /**
     * Cancels transfer of the given rounds on the server. Each returned bill has an apply flag and
     * a message.
     */
    protected abstract Response<List<Bill<Info_Apply>>>
    getTransDelete(List<Bill> params) throws IOException;

    /**
     * Each of the three buttons gets zero width, 45dp height and weight 0.9, so they share the
     * row's width equally. For example, 45dp is 90px on a display with density 2.0.
     */
    protected void changeBottomBtnLayout() {
        mBtnSave.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()),
                (float) 0.9
        ));

        mBtnDelete.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()),
                (float) 0.9
        ));

        mBtnClose.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()),
                (float) 0.9
        ));
    }

    /**
     * Passed to the row modify-or-delete dialog for each product. It returns null unless a
     * subclass overrides it.
     */
    protected Boolean getCanNotDelete(Product<INFO> product) {
        return null;
    }
}
