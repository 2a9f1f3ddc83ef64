/*
 * Drives a tablet sales-registration screen. The left list shows the bills in mBillList, which
 * holds one unsaved bill marked "(NEW)" plus any saved bills, and the right list shows the RFID
 * reads of the selected bill. Each RFID read passes through scanCheck, which locks onto the bill
 * in use and asks before switching to another bill. onScannerRfidcode then files the code under a
 * Product of the current bill and redraws both lists. The save and transmit buttons confirm,
 * validate and run the subclass's local save or server transmission in the background; on success,
 * refreshData turns the finished "(NEW)" bill into a saved one and puts a new "(NEW)" bill,
 * numbered one higher, first in the list.
 */
package com.ixmenex.common.form;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_CodeDmRead;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsButton;
import com.ixmenex.common.views.UsCountTextView;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@LayoutById(R.layout.form_def_tablet_sale_regist)
public abstract class AbstForm_Def_Tablet_Sale_Regist extends AbstAnnotationSubMenuFragment implements MenuActivity.OnReplaceFragmentListener {

    @ViewById(R.id.rg_type) protected UsRadioGroup mRgSaleType;
    @ViewById(R.id.rg_sale_return) protected UsRadioGroup mRgSaleReturn;

    @ViewById(R.id.top_store_title) protected TextView mTopStoreTitle;
    @ViewById(R.id.top_brand_title) protected TextView mTopBrandTitle;
    @ViewById(R.id.top_sale_number) protected TextView mTopSaleNumber;

    @ViewById(R.id.dv_bill) protected UsDateView mDvBill;
    @ViewById(R.id.et_rfidCode) protected UsEditText mEtRfidCode;
    @ViewById(R.id.et_serial) protected UsEditText mEtSerial;
    @ViewById(R.id.btn_add) protected UsButton mBtnAdd;
    @ViewById(R.id.countTextView) protected UsCountTextView mCountTextView;

    @ViewById(R.id.left_listView) protected UsListView mLeftListView;
    @ViewById(R.id.right_listView) protected UsListView mRightListView;

    @ViewById(R.id.tv_left_summry) protected TextView mTvLeftSummary;
    @ViewById(R.id.tv_right_summry) protected TextView mTvRightSummary;

    /**
     * Together with isStartWork, false means no scan has been accepted since the last reset.
     * lockOnWorkStart sets both flags, and a department change or the bill-switch confirmation in
     * scanCheck clears both.
     */
    private boolean isFirstWorkStart;
    private boolean isStartWork;

    /**
     * Direction used by the next product sort click. It starts at DESC, so the first click sorts
     * descending, and it toggles after every sort.
     */
    private Order order = Order.DESC;
    /**
     * Set when the user selects a left row. scanCheck compares against PREVIOUS_WORKBILL only
     * while this is true, and only onCustomerDepartChanged resets it.
     */
    private boolean isModifiedWorkRow = false;

    protected enum ScanType {
        READING, SCAN
    }

    enum SaveType {
        SAVE, TRANS
    }

    /**
     * Appends a fresh "(NEW)" bill to the list it receives and is handed to the UsList constructor
     * of mBillList.
     */
    Action.P1<UsList<ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>>>> initializeAction = list -> list.add(getNewBillInfoInstance());

    /**
     * Shared data source of both list adapters. DS_BILL "(NEW)" marks the unsaved working bill,
     * and refreshData gives saved bills the form date-number.
     */
    protected UsList<ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>>> mBillList = new UsList<>(initializeAction);

    /**
     * Bill that was current when the first scan was accepted; scanCheck compares the selected bill
     * against it.
     */
    protected ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> PREVIOUS_WORKBILL;

    protected abstract void onKeyIn(String rfidCode, String serialNumber);

    /**
     * Receives the bill date text and true when the completed-sales radio is checked; subclasses
     * reload mBillList from this.
     */
    protected abstract void onInitializeBillInfo(String workDate, boolean isSaleSuccess);

    /**
     * Number of leading characters of each RFID code shown in the right list, applied through
     * StringUtils.left.
     */
    protected abstract int getShownRfidcodeDigits();

    /**
     * 하단 저장버튼 Bottommost(Bootom Button)
     **/
    protected Button mBtnSave;
    /**
     * 하단 전송버튼 Bottommost(Bootom Button)
     **/
    protected Button mBtnTrans;

    /**
     * Configures the scanner after the base setup, with the menu type's option, the project
     * default filter, continuous reading and new-tag-only reading, and reports success.
     */
    @Override
    public boolean initializeScanner(boolean isBackground) {
        super.initializeScanner(isBackground);
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);
        return true;
    }

    /**
     * Builds an empty bill marked "(NEW)" with an empty product list and zero total. CD_BILL stays
     * unset, so callers such as refreshData assign the number.
     */
    protected final ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> getNewBillInfoInstance() {
        ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb = new ProductBill<>();
        pb.DS_BILL = "(NEW)";
        pb.PRODUCTS = new ProductList<>();
        pb.INFO = new Info_Apply();
        pb.TOTAL_QTY = 0;
        return pb;
    }

    /**
     * Shows the number of the "(NEW)" bill at the top. It checks the sale radio when TP_BILL is
     * null or "1" and the return radio for any other value, the same mapping saveOrTrans uses in
     * reverse.
     */
    protected final void updateRecentBill() {
        ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> cb = mBillList.get(input -> input.DS_BILL.equals("(NEW)"));
        mTopSaleNumber.setText(cb.CD_BILL);
        mRgSaleReturn.check((cb.TP_BILL == null || cb.TP_BILL.equals("1")) ? (R.id.rb_type_sale) : (R.id.rb_type_sale_return));
    }

    /**
     * 데이터 전송 또는 저장에 따라 화면과 데이터 리셋
     **/
    protected final void refreshData() {

        // Informs the user when only the "(NEW)" bill exists while the completed-sales view is
        // selected.
        if(mBillList.find(input -> !input.DS_BILL.equals("(NEW)")) == null && mRgSaleType.getCheckedId() == R.id.rb_type_sale_success) {
            mCountTextView.setAnyText("조회된 판매완료 자료가 없습니다.");
        }

        // A bill counts as finished only if it is still "(NEW)", has a nonzero product quantity
        // and has INFO.YN_APPLY set.
        ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb =
                mBillList.find(input -> input.DS_BILL.equals("(NEW)") && input.PRODUCTS.sizeOfQty() != 0 && input.INFO.YN_APPLY);

        boolean isSaleSuccess = false;

        if (pb != null) {
            // Example: a finished bill with CD_BILL "7" gets DS_BILL DT_BILL + "-7", and the new
            // working bill gets CD_BILL "8". Integer.parseInt throws on a null or non-numeric
            // CD_BILL.
            pb.DS_BILL = pb.DT_BILL + "-" + pb.CD_BILL;
            ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> newBillInfoInstance = getNewBillInfoInstance();
            newBillInfoInstance.CD_BILL = String.valueOf(Integer.parseInt(pb.CD_BILL) + 1);
            // Inserted at index 0 so the new working bill is listed first.
            mBillList.add(0, newBillInfoInstance);
        }

        // With no finished bill and an empty list, the subclass reloads. Because isSaleSuccess is
        // false here, the flag passed equals whether the completed-sales radio is checked.
        if (pb == null && mBillList.size() == 0) {
            onInitializeBillInfo(mDvBill.getDateText(), mRgSaleType.getCheckedId() == R.id.rb_type_sale_success ? true : isSaleSuccess);
            return;
        }

        mEtRfidCode.setText("");
        mEtSerial.setText("");
        mCountTextView.clear();

        updateRecentBill();
        mLeftListView.reDraw();
    }

    /**
     * Resets the scan lock and row-change state, drops every saved bill while keeping the "(NEW)"
     * bill, and clears inputs, lists and both summaries to zero.
     */
    @Override
    protected void onCustomerDepartChanged() {
        isFirstWorkStart = false;
        isStartWork = false;
        isModifiedWorkRow = false;
        PREVIOUS_WORKBILL = null;
        mBillList.removeAll(input -> !input.DS_BILL.equals("(NEW)"));
        mEtRfidCode.setText("");
        mEtSerial.setText("");
        mLeftListView.clear();
        mRightListView.clear();
        mCountTextView.clear();
        setIntSummaryText(mTvLeftSummary, 0);
        setIntSummaryText(mTvRightSummary, 0);
    }

    enum SummaryType {
        LEFT,
        RIGHT
    }

    /**
     * For LEFT, sums over all bills and uses TOTAL_QTY for a bill whose products total zero; for
     * example, bills with 3 read items and with no items but TOTAL_QTY 5 give 8. For RIGHT,
     * returns the product quantity of pb, or 0 when pb is null.
     */
    protected int getSummaryTotalQty(SummaryType summaryType, ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb) {
        int cnt = 0;
        switch (summaryType) {
            case LEFT:
                cnt = mBillList.sum(input -> input.PRODUCTS.sizeOfQty() == 0 ? input.TOTAL_QTY : input.PRODUCTS.sizeOfQty());
                break;
            case RIGHT:
                if(pb != null)
                    cnt = pb.PRODUCTS.sizeOfQty();
                break;
        }
        return cnt;
    }

    /**
     * Returns the bill stored as the tag of the selected left row. When no row is selected, the
     * resulting NullPointerException is caught and a new "(NEW)" instance is returned that is not
     * added to mBillList.
     */
    protected ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> getCurrentWorkBill() {
        try {
            return (ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>>) mLeftListView.getSelectedRow().getTag();
        } catch (NullPointerException ex) {
            return getNewBillInfoInstance();
        }
    }

    /**
     * 좌측 스티키 리스트에서 행이 변경될 때 수행할 작업
     **/
    protected abstract void onLeftRowSelectedChange(Row row);

    @Override
    protected void onAfterViews(View contentView) {
        super.onAfterViews(contentView);

        // Both bottom buttons open a confirmation dialog whose confirm action runs
        // validateSaveOrTrans with the matching SaveType.
        mBtnTrans = setBottomButton(R.string.btn_trans, v -> UsDlgSimple.build(root,
                () -> validateSaveOrTrans(SaveType.TRANS))
                .setNegativeButton().setMsg(R.string.msg_confirm_trans).show());

        mBtnSave = setBottomButton(R.string.btn_save, v -> UsDlgSimple.build(root,
                () -> validateSaveOrTrans(SaveType.SAVE))
                .setNegativeButton().setMsg(R.string.msg_confirm_save).show());

        // Ignores selection of the same date. Otherwise it stores the new date and reloads the
        // bills for it.
        mDvBill.setOnDateSelectedListener((type, oldValue, newValue) -> {
            if(oldValue.equals(newValue)) return;
            mDvBill.setDate(newValue);
            onInitializeBillInfo(mDvBill.getDateText(), mRgSaleType.getCheckedId() == R.id.rb_type_sale_success);
        });

        // Save and transmit are enabled only in the not-yet-processed view, and the bills are
        // reloaded with the completed flag set to the opposite of that choice.
        mRgSaleType.setOnCheckedChangeListener((radioGroup, id) -> {
            boolean isYetSale = id == R.id.rb_type_yetProcessed;
            mBtnSave.setEnabled(isYetSale);
            mBtnTrans.setEnabled(isYetSale);
            onInitializeBillInfo(mDvBill.getDateText(), !isYetSale);
        });

        setScannerStatusView(mCountTextView);
        // Passes the typed RFID code and serial number to the subclass's manual entry handling.
        mBtnAdd.setOnClickListener(v -> onKeyIn(mEtRfidCode.getText(), mEtSerial.getText()));

        /**
         * 좌측 신규 판매내역
         **/
        mLeftListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>>>(mBillList) {

            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter
                        .addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_BILL, Properties.build().setTitleRes(R.string.common_sale_bill).setWidth(100).setGravity(Gravity.CENTER))
                        .addHeader(DefHeader.TP_WORK, Properties.build().setTitleRes(R.string.common_type).setWidth(50).setGravity(Gravity.CENTER))
                        .addHeader(DefHeader.QTY, R.string.common_qt)
                        .setOnRowSelctedChangeListener((olderRow, newRow) -> {
                            // On a row change, the right list is cleared before the subclass fills
                            // it for the new row. isModifiedWorkRow is then set so the next scan
                            // checks for a bill switch.
                            mRightListView.clear();
                            onLeftRowSelectedChange(newRow);
                            isModifiedWorkRow = true;
                            mRightListView.notifyDataSetChanged();
                            updateRecentBill();
                        })
                        .isSelectRow(true);
            }

            @Override
            public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> object) {
                // In the completed-sales view, the "(NEW)" bill is not drawn, so only saved bills
                // appear.
                if(mRgSaleType.getCheckedId() == R.id.rb_type_sale_success && object.DS_BILL.equals("(NEW)")) return;
                // Rows are keyed by bill object and created once with the bill as tag, which
                // getCurrentWorkBill reads back; the quantity cell is refreshed on every draw,
                // with the same TOTAL_QTY fallback as the left summary.
                Row row = adapter.row(object);
                if (row == null) {
                    row = adapter.newRow();
                    row.setTag(object);
                    row.cell(DefHeader.CD_BILL).setText(object.DS_BILL);
                    row.cell(DefHeader.TP_WORK).setText(object.TP_BILL);
                }
                row.cell(DefHeader.QTY).setIntText(object.PRODUCTS.sizeOfQty() == 0 ? object.TOTAL_QTY : object.PRODUCTS.sizeOfQty());
            }

            @Override
            public void onDrawEnd() {
                setIntSummaryText(mTvLeftSummary, getSummaryTotalQty(SummaryType.LEFT, null));
            }
        });

        /**
         * 우측 리딩 태그
         **/
        mRightListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>>>(mBillList) {

            // Last bill passed to displayObject, kept so onDrawEnd can count its quantity.
            ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> drawingBill;

            @Override
            public void onInitialize(UsListAdapter adapter) {
                adapter
                        .addHeader(DefHeader.Index)
                        .addHeader(DefHeader.CD_PROD, Properties
                                .build()
                                .setGravity(Gravity.CENTER)
                                .setWidth(200)
                                .setRightHeaderIconClickListener(R.drawable.vector_sort, (context, icon) -> {
                                    // Sorts the products of the current bill by style, then color,
                                    // then size, with 0 when all three match. The result is
                                    // negated unless order is ASC, then order toggles so the next
                                    // click reverses, and the right list is rebuilt.
                                    ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> sortingBill = getCurrentWorkBill();
                                    Collections.sort(sortingBill.PRODUCTS, (left, right) -> {
                                        int result = 0;
                                        if (!left.style.equals(right.style)) {
                                            result = left.style.compareTo(right.style);
                                        } else if (!left.color.equals(right.color)) {
                                            result = left.color.compareTo(right.color);
                                        } else if (!left.size.equals(right.size)) {
                                            result = left.size.compareTo(right.size);
                                        }

                                        if (order == Order.ASC) return result;
                                        else return result * -1;
                                    });

                                    order = order == Order.DESC ? Order.ASC : Order.DESC;
                                    mRightListView.clear();
                                    mRightListView.displayObject(sortingBill);
                                    mRightListView.notifyDataSetChanged();
                                }))
                        .addHeader(DefHeader.QTY, R.string.common_qt)
                        .addHeader(DefHeader.CD_RFIDUID, Properties.build().setWidth(225)
                                .setTextReplaceListener((row, header) -> StringUtils.left(row.cell(DefHeader.CD_RFIDUID).getText(), getShownRfidcodeDigits())))
                        .addHeader(DefHeader.TEMP1, Properties.build().setWidth(180).setTitleRes(R.string.common_dm_register));
            }

            @Override
            public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> object) {
                drawingBill = object;
                for(Product<Info_Remark<List<Info_CodeDmRead>>> product : object.PRODUCTS) {
                    for(Info_CodeDmRead rfid : product.INFO.INFO) {
                        // One row per RFID code, keyed and tagged by the code, so displaying the
                        // same bill again adds rows only for codes not yet shown. Each row counts
                        // 1, and DM_READ milliseconds are formatted as the read time.
                        Row row = adapter.row(rfid.CODE);
                        if(row == null) {
                            row = adapter.newRow();
                            row.setTag(rfid.CODE);
                            row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, product));
                            row.cell(DefHeader.CD_RFIDUID).setText(rfid.CODE);
                            row.cell(DefHeader.TEMP1).setText(DefCommon.DefaultFormat.getDefDateFormatInstance().format(new Date(rfid.DM_READ)));
                        }
                        row.cell(DefHeader.QTY).setIntText(1);
                    }
                }
            }

            @Override
            public void onDrawEnd() {
                // The quantity of the drawn bill becomes the scanner count view's total and the
                // right summary.
                int cnt = getSummaryTotalQty(SummaryType.RIGHT, drawingBill);
                mCountTextView.setTotal(cnt);
                setIntSummaryText(mTvRightSummary, cnt);
            }
        });

        // Loads the first set of bills once all listeners and adapters are in place.
        onInitializeBillInfo(mDvBill.getDateText(), mRgSaleType.getCheckedId() == R.id.rb_type_sale_success);
    }

    private void setIntSummaryText(TextView textView, int value) {
        textView.setText(String.valueOf(value));
    }

    /**
     * Optionally plays the failure sound, then shows the message either in a dialog without a
     * cancel button or as a toast.
     */
    protected final void toastOrDlgShowWithSound(boolean isSound, boolean isDlgShow, String textMessage) {
        if (isSound) ScannerHelper.playSound(SoundHelper.Type.FAIL);

        if (isDlgShow)
            UsDlgSimple.build(root).setMsg(textMessage).removeNegativeButton().show();
        else
            UsToast.show(root, textMessage);
    }

    /**
     * Rejects an empty bill list or a current bill with no products with a toast and the failure
     * sound. A NullPointerException during validation or the save start is shown in a dialog
     * carrying its error code.
     */
    private void validateSaveOrTrans(SaveType saveType) {
        try {
            ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb = getCurrentWorkBill();
            String msg = null;

            if (mBillList.size() == 0) {
                msg =  "작업내용이 없습니다.";
            } else if (pb.PRODUCTS.size() == 0) {
                msg = "리딩한 상품내역이 없습니다.";
            }

            if (msg != null) {
                toastOrDlgShowWithSound(true, false, msg);
                return;
            } else {
                saveOrTrans(pb, saveType);
            }
        } catch (NullPointerException ex) {
            toastOrDlgShowWithSound(true, true, "검증 및 처리 도중 에러가 발생했습니다.\n<<ERR-400>>");
        }
    }

    /**
     * Runs the save or transmission in the background. The sale type is "1" when the sale radio is
     * checked and "2" otherwise, and transmission passes a null row list.
     */
    final void saveOrTrans(ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb, SaveType st) {
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                boolean result;
                final String workDate = mDvBill.getDateText();
                final String billNumber = pb.CD_BILL;
                final String saleType = mRgSaleReturn.getCheckedId() == R.id.rb_type_sale ? "1" : "2";
                if (st == SaveType.SAVE) {
                    result = onExecuteLocalSave(workDate, billNumber, saleType, pb);
                } else {
                    result = onExecuteServerTrans(root, workDate, billNumber, saleType, null, pb);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a true result shows the success message and calls refreshData; false or
                // null leaves the screen unchanged here.
                if (result != null && result) {
                    UsDlgSimple.build(root).setMsg(st == SaveType.SAVE ? R.string.msg_save_success : R.string.msg_trans_success).show();
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onScannerBarcode(String barcode) {}

    /**
     * Marks work as started and remembers the bill in use, so later scans in another bill are
     * detected.
     */
    private void lockOnWorkStart() {
        isFirstWorkStart = true;
        isStartWork = true;
        PREVIOUS_WORKBILL = getCurrentWorkBill();
    }

    /**
     * Returns null when the scan may proceed and "" when it is held for confirmation. The first
     * scan locks the current bill. After a row change, a different CD_BILL opens a dialog;
     * confirming clears the lock and replays the scan, which then locks onto the newly selected
     * bill, and cancelling drops the scan.
     */
    protected final String scanCheck(String code, ScanType st) {
        if(!isFirstWorkStart && !isStartWork) lockOnWorkStart();
        else if(PREVIOUS_WORKBILL != null && isModifiedWorkRow) {
            if(!StringUtils.equals(PREVIOUS_WORKBILL.CD_BILL, getCurrentWorkBill().CD_BILL)) {
                StringBuilder sb = new StringBuilder();
                sb.append("현재 판매번호 : ").append(PREVIOUS_WORKBILL.CD_BILL).append("번에서 작업 중이었습니다.").append("\n");
                sb.append("판매번호 : ").append(getCurrentWorkBill().CD_BILL).append("번으로 작업 하시겠습니까?");
                UsDlgSimple.build(root, () -> {
                    isFirstWorkStart = false;
                    isStartWork = false;
                    if(st == ScanType.READING) onScannerRfidcode(code);
                    else onScannerBarcode(code);
                }).setMsg(sb.toString()).setNegativeButton().show();
                return "";
            }
        }
        return null;
    }

    @Override
    public boolean onScannerRfidcode(String rfidCode) {
        String msg = scanCheck(rfidCode, ScanType.READING);

        // A held scan returns false without a message, while a non-empty message would be toasted
        // with the failure sound.
        if(msg != null) {
            if(!msg.equals("")) toastOrDlgShowWithSound(true, false, msg);
            return false;
        }

        ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb = getCurrentWorkBill();

        final long readDateTimeMillis = System.currentTimeMillis();
        // The style is fixed, and color and size are chosen by whether the code is one of the two
        // listed codes.
        final String style = "X19FDMDJ77961";

        String color;
        String size;

        if (StringUtils.equalsAny(rfidCode, "306F48276B20BC4005F5E10583100000", "30BF17B986090D2ECC6EE459352ACE87")) {
            color = "BK";
            size = "110";
        } else {
            color = "DG";
            size = "95";
        }

        final String finalColor = color;
        final String finalSize = size;

        // Looks for a product in the current bill with the same style, color and size. A match
        // gets the code, one more quantity and a read-time entry; otherwise a new product starts
        // at quantity 1 with a one-entry read list and is added to the bill.
        Product<Info_Remark<List<Info_CodeDmRead>>> product = pb.PRODUCTS.find(input -> StringUtils.equals(input.style, style)
                && StringUtils.equals(input.color, finalColor)
                && StringUtils.equals(input.size, finalSize));

        Product<Info_Remark<List<Info_CodeDmRead>>> newProduct = new Product<>(style, color, size);

        if(product == null) {
            newProduct.addCode(rfidCode);
            newProduct.qty++;
            newProduct.INFO = new Info_Remark<>();
            newProduct.INFO.INFO = new UsList<>();
            newProduct.INFO.DS_REMARK = "10009";
            newProduct.INFO.INFO.add(new Info_CodeDmRead(rfidCode, readDateTimeMillis));
            pb.PRODUCTS.add(newProduct);
        } else {
            product.addCode(rfidCode);
            product.qty++;
            product.INFO.INFO.add(new Info_CodeDmRead(rfidCode, readDateTimeMillis));
        }

        // Refreshes the bill's quantity in the left list and adds the new code row on the right;
        // the right list's result becomes the scan result.
        mLeftListView.displayObject(pb);
        return mRightListView.displayObject(pb);
    }

    /**
     * Receives the date text, the bill's CD_BILL and the sale type "1" or "2" from saveOrTrans,
     * and returns true on success.
     */
    protected abstract boolean onExecuteLocalSave(final String workDate, final String billNumber, final String salesType, final ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> pb);

    /**
     * Called from saveOrTrans with the fragment root as context and a null checkedRowList, and
     * returns true on success.
     */
    protected abstract boolean onExecuteServerTrans(final Context context,
                                                    final String workDate,
                                                    final String billNumber,
                                                    final String salesType,
                                                    final RowList checkedRowList,
                                                    final ProductBill<Info_Apply, Info_Remark<List<Info_CodeDmRead>>> currBill) throws IOException;
}
