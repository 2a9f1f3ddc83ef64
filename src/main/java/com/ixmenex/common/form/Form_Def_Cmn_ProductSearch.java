/*
 * Runs a product-locating screen for a tag reader. The user picks a search level with the radio
 * group: style, style plus color, full product with size, or a single tag. A target is set by
 * typing, scanning a barcode, reading an RFID tag or picking from a popup list, and is then handed
 * to ScannerHelper. While reading, onScannerFind checks each reported tag against the target
 * fields and adds matches to mProductList, which the list view shows with one row per product
 * code. Bottom buttons are enabled and disabled to keep the order: set a target, start, stop.
 */
package com.ixmenex.common.form;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstSubMenuFragment;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.app.MenuActivity;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.database.DefStaticQueryService;
import com.ixmenex.common.dialog.DefStaticDlg;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.ProductList;
import com.ixmenex.common.model.Info_Qty;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.utils.code.DefStaticAsync;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.UsRadioGroup;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.DefRest;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.usLibrary.views.UsProgressView;

import org.apache.commons.lang3.StringUtils;

public class Form_Def_Cmn_ProductSearch extends AbstSubMenuFragment implements DefaultForm<Form_Def_Cmn_ProductSearch.FormListener>, MenuActivity.OnReplaceFragmentListener {

    /**
     * Hooks a host form can override. canOnlyTagSearch locks the screen to tag mode and hides the
     * radio group. useStockInquiry (default false) controls the stock button and the QT_STOCK
     * column.
     */
    public interface FormListener extends DefaultFormListener {
        boolean canOnlyTagSearch();


        /**
         * 검색항목 필터링
         * @param type : 제품검색을 위한 코드종류
         * @param name : 입력값(부분일치)
         * @return : 조회된 제품목록
         */
        default JsonArray onPopupSearchProductExcute(Product.Field type, String name) {
            // Only the three fields that popupSearchProduct can pass are mapped to a query; any
            // other field returns an empty array.
            switch (type) {
                case PRODUCT_CODE:
                    return DefStaticQueryService.CMN.searchProductCode(name).execute();
                case STYLE:
                    return DefStaticQueryService.CMN.searchStyle(name).execute();
                case STYLE_COLOR:
                    return DefStaticQueryService.CMN.searchStyleColor(name).execute();
                default:
                    break;
            }
            return new JsonArray();
        }

        default boolean useStockInquiry() {
            return false;
        }
    }

    @Override
    public FormListener getDefaultInstatnt() {
        // Default host: tag search is not forced, and every other hook keeps its interface
        // default.
        return new FormListener() {
            @Override
            public boolean canOnlyTagSearch() {
                return false;
            }
        };
    }

    /**
     * True only while this screen's own removeSearch call runs, and read by ScannerHelper through
     * useRemoveSearch. The calls in onReplace and onReplaceInitMenuType leave it false.
     */
    boolean isRemoveSearch;
    /**
     * Follows the progress view's toggle and is returned by onScannerUseLocatingInventory; it
     * starts as true.
     */
    boolean useLocInventory;

    ProductList<Info_Qty> mProductList;     // 검색된 제품 목록
    UsListView mListView;                   // 제품 조회 리스트뷰
    UsEditText mEtSearch;                   // 검색어 입력
    UsRadioGroup mRgTpSearch;               // 스타일/컬러/사이즈/태그
    /**
     * Target fields double as the match criteria: onScannerFind compares each read against their
     * text, and the stock button passes style, color and size from them.
     */
    UsEditText mEtTargetStyle;
    UsEditText mEtTargetColor;
    UsEditText mEtTargetSize;
    UsEditText mEtTargetTag;
    UsProgressView mProgress;

    public Form_Def_Cmn_ProductSearch() {
        super();
        isRemoveSearch = false;
        useLocInventory = true;
        // The list adapter is built over this instance, and resets clear it in place rather than
        // creating a new list.
        mProductList = new ProductList<>();
    }

    @Override
    public void onReplace(MenuType previousInnerReplaceMenu) {
        // Leaving the screen drops the scanner's current search target.
        ScannerHelper.removeSearch();
    }

    @Override
    public void onReplaceInitMenuType() {
        ScannerHelper.removeSearch();
    }

    //region Override Function

    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public boolean initializeScanner(boolean isService) {
        super.initializeScanner(isService);
        // Set up with the menu option and the project's default filter, for continuous reading
        // that is not limited to new tags.
        ScannerHelper.Initialize(this, getManutype().getOption(), ProjectManager.onScannerSettingListener().getDefaultFilter());
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(false);
        return true;
    }

    @Override
    public View getContentView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.form_def_cmn_product_search, null, false);

        {   // Progress
            mProgress = v.findViewById(R.id.us_progress);
            // The progress view's toggle writes straight into useLocInventory.
            mProgress.subscribeToggleStatus((isState) -> useLocInventory = isState);
        }

        {   // bottom button...
            setBtnTitle(R.id.submenu_btn1, R.string.btn_clear, (btn) -> {
                // With no rows, the screen resets at once; otherwise the user confirms first. Both
                // routes end in onCustomerDepartChanged, which re-runs the radio handler as a full
                // reset.
                if (mListView.rows().size() == 0) {
                    onCustomerDepartChanged();
                } else {
                    UsDlgSimple.build(root, this::onCustomerDepartChanged)
                            .setMsg(R.string.msg_init_yn2)
                            .setNegativeButton().show();
                }
            });

            // The stock button is wired only when stock inquiry is used, and it needs a style
            // target before it queries.
            if (onDefault().useStockInquiry()) {
                setBtnTitle(R.id.submenu_btn2, R.string.btn_check_stock, (btn) -> {
                    if (mEtTargetStyle.getText().equals("")) {
                        UsToast.show(root, R.string.msg_plz_scan_product);
                    } else {
                        searchInventory(
                                mEtTargetStyle.getText(),
                                mEtTargetColor.getText(),
                                mEtTargetSize.getText());
                    }
                });
            }

            // Start, Stop and Close share a 45dp height converted to pixels (45dp is 90px at
            // density 2.0). Width 0 with weight 0.9 lets them split the row by weight.
            int buttonDip = 45;
            setBtnTitle(R.id.submenu_btn3, R.string.btn_start, (btn) -> ScannerHelper.Start()).setLayoutParams(
                    new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonDip, this.getResources().getDisplayMetrics()), (float) 0.9));
            setBtnTitle(R.id.submenu_btn4, R.string.btn_stop, (btn) -> ScannerHelper.Stop()).setLayoutParams(
                    new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonDip, this.getResources().getDisplayMetrics()), (float) 0.9));
            // Close asks for confirmation only when rows exist.
            setBtnTitle(R.id.submenu_btn5, R.string.btn_close, (btn) -> {
                if (mListView.rows().size() == 0) {
                    root.replaceInitFragment();
                } else {
                    UsDlgSimple.build(root, () -> root.replaceInitFragment()).setMsg(R.string.msg_close_yn).setNegativeButton().show();
                }
            }).setLayoutParams(new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonDip, this.getResources().getDisplayMetrics()), (float) 0.9));
        }

        {   // 검색 정보 초기화
            mRgTpSearch = v.findViewById(R.id.rg_type_search);
            // The central reset for a mode change: targets are cleared for the new mode and the
            // input, product list and list view are emptied. The scanner search is then removed.
            // Start and Stop stay off until a target is set.
            mRgTpSearch.setOnCheckedChangeListener((group, checkedId) -> {
                clearTargets(checkedId);
                mEtSearch.clear();
                mProductList.clear();
                mListView.clear();

                // The flag is raised only around removeSearch and lowered again right after.
                isRemoveSearch = true;
                ScannerHelper.removeSearch();
                isRemoveSearch = false;

                findBottomBtn(R.id.submenu_btn1).setEnabled(true);
                findBottomBtn(R.id.submenu_btn3).setEnabled(false);
                findBottomBtn(R.id.submenu_btn4).setEnabled(false);
                findBottomBtn(R.id.submenu_btn5).setEnabled(true);

                // In tag mode the stock button is disabled; in the other modes it is enabled, but
                // only when stock inquiry is used.
                if (checkedId == R.id.rb_search_tag && onDefault().useStockInquiry()) {
                    findBottomBtn(R.id.submenu_btn2).setEnabled(false);
                } else if (onDefault().useStockInquiry()) {
                    findBottomBtn(R.id.submenu_btn2).setEnabled(true);
                }

                // Average calculation in the progress view is on for every mode except tag mode.
                mProgress.setAverageCalculate(checkedId != R.id.rb_search_tag);
            });

            mEtSearch = v.findViewById(R.id.et_search);
            mEtSearch.setAllCaps(true);
            // Enter takes the same path as the field's button.
            mEtSearch.setOnKeyEnterDownListener((editText) -> mEtSearch.performButtonClick());
            mEtSearch.setOnButtonClickListener((editText) -> {
                // The text is captured and the field emptied before dispatch. Tag mode sends the
                // text to setTagSearch; the other modes open the popup with it as a partial match.
                String search = mEtSearch.getText();
                mEtSearch.setText("");
                if (mRgTpSearch.getCheckedId() == R.id.rb_search_tag) {
                    setTagSearch(search);
                } else {
                    popupSearchProduct(search);
                }
            });

            mEtTargetStyle = v.findViewById(R.id.et_search_style);
            mEtTargetColor = v.findViewById(R.id.et_search_color);
            mEtTargetSize = v.findViewById(R.id.et_search_size);
            mEtTargetTag = v.findViewById(R.id.et_search_uid);
        }

        {   // ListView
            mListView = v.findViewById(R.id.us_listView);
            mListView.setAdapter(R.id.rb_search_style, new UsListView.OnProductAdapterInitialize<Info_Qty>(mProductList) {

                @Override
                public void onInitialize(UsListAdapter adapter) {
                    // Columns: index, product code aligned to the start, stock (visible only with
                    // stock inquiry) and inspected quantity, plus a footer.
                    adapter.addHeader(DefHeader.Index).addHeader(DefHeader.CD_PROD, Properties.build().setGravity(Gravity.START))
                            .addHeader(DefHeader.QT_STOCK, Properties.build().setVisible(onDefault().useStockInquiry()))
                            .addHeader(DefHeader.QT_INSP).isHaveFooter(true);
                }

                @Override
                public void displayProduct(UsListAdapter adapter, Product<Info_Qty> p) {
                    // Rows are keyed by product code. A row is created on first sight, tagged with
                    // the key so adapter.row finds it next time, and its stock cell is set only
                    // then. QT_INSP is refreshed from p.sizeCodes() on every call.
                    String key = p.get(Product.Field.PRODUCT_CODE);
                    Row childRow = adapter.row(key);
                    if (childRow == null) {
                        childRow = adapter.newRow();
                        childRow.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Product.Field.PRODUCT_CODE, p));
                        childRow.cell(DefHeader.QT_STOCK).setIntText(p.INFO != null ? p.INFO.QTY : 0);
                        childRow.setTag(key);
                    }

                    childRow.cell(DefHeader.QT_INSP).setIntText(p.sizeCodes());
                }
            });
        }

        // Tag-only hosts get tag mode selected and the group hidden. Otherwise the current
        // selection's handler is fired so the initial reset and button states are applied.
        if (onDefault().canOnlyTagSearch()) {
            mRgTpSearch.check(R.id.rb_search_tag);
            mRgTpSearch.setVisibility(View.GONE);
        } else {
            mRgTpSearch.performCurrentCheckedChange();
        }

        {   // Progress
            // Gaining focus always hides the progress components: if they are visible they are
            // hidden, and if not, changeComponentsVisibility(!true) keeps them hidden. Losing
            // focus hides the keyboard and shows the components again.
            mEtSearch.getEditText().setOnFocusChangeListener((v1, hasFocus) -> {
                if(!hasFocus) mEtSearch.hideSoftInputAndClearFocus();
                if(hasFocus && mProgress.getComponentsVisibilityState()) {
                    mProgress.changeComponentsVisibility(false);
                }else {
                    mProgress.changeComponentsVisibility(!hasFocus);
                }
            });
        }

        return v;
    }
    //endregion

    private void searchInventory(String style, String color, String size) {
        // Stock lookup is delegated along with the list view and product list so results can be
        // shown in them.
        DefStaticAsync.getInventoryStock(root, mListView, mProductList, style, color, size);
    }

    private void setTagSearch(String search) {
        // Input shorter than 12 characters is rejected with a toast that quotes 12. Longer input
        // is cut to its first 12 characters, for example a 24-character read becomes its first 12.
        // The same 12-character prefix is compared in onScannerFind.
        if (search.length() >= 12) {
            UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
                String tag;
                @Override
                protected void onPreExecute() {
                    tag = (search.length() > 12) ?
                            search.substring(0, 12) : search;
                }

                @Override
                public Boolean doInBackground() throws UsRetrofit.ResponseException {
                    return ScannerHelper.setSearch(tag);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    // A null or false result counts as failure. On success the tag is shown, and
                    // Start is enabled, plus stock when used.
                    if (isSuccess != null && isSuccess) {
                        mEtSearch.clear();
                        mEtTargetTag.setText(tag);
                        if (onDefault().useStockInquiry()) {
                            findBottomBtn(R.id.submenu_btn2).setEnabled(true);
                        }
                        findBottomBtn(R.id.submenu_btn3).setEnabled(true);
                    }else {
                        UsToast.show(root, R.string.msg_fail_set_search);
                    }
                }
            });
        } else {
            UsToast.show(root, R.string.msg_default_input_upper_length, 12);
        }
    }

    private void popupSearchProduct(String search) {
        int checkedId = mRgTpSearch.getCheckedId();
        // Mapping: style radio gives STYLE, color gives STYLE_COLOR, and any other mode (size)
        // gives PRODUCT_CODE.
        Product.Field type =
                checkedId == R.id.rb_search_style ? Product.Field.STYLE :
                        checkedId == R.id.rb_search_color ? Product.Field.STYLE_COLOR : Product.Field.PRODUCT_CODE;

        // The popup lists DS_STYLE values, runs its query through the host's
        // onPopupSearchProductExcute, and applies a picked row as the target via setSearch.
        DefStaticDlg.searchProduct(root, search, type, new DefStaticDlg.OnSearchListener() {

            @Override
            public void onInitialize(UsDlgListView popup, UsListAdapter adapter) {
                adapter.addHeader(DefHeader.DS_STYLE);
            }

            @Override
            public void onDrawRow(Row row, JsonObject json) {
                row.cell(DefHeader.DS_STYLE).setText(DefRest.getString(json, "DS_STYLE"));
            }

            @Override
            public JsonArray onExecute(Product.Field option, String search) {
                return onDefault().onPopupSearchProductExcute(option, search);
            }

            @Override
            public void onClick(JsonObject json) {
                setSearch(new Product(json));
            }
        });
    }

    /**
     * 제품코드 설정을 위한 정보설정
     * @param product : 스타일, 칼라, 사이즈 정보를 가진 제품
     */
    private void setSearch(Product product) {
        // The search level follows the mode. Style mode sends only the style. Color mode adds the
        // color. Size mode adds color and size. Unused parts are passed as null.
        int checkedId = mRgTpSearch.getCheckedId();
        try {
            if (ScannerHelper.setSearch(
                    product.style,
                    checkedId != R.id.rb_search_style ? product.color : null,
                    checkedId == R.id.rb_search_size ? product.size : null)) {

                // Only the fields that belong to the mode are overwritten; the others keep the
                // "all" text set by clearTargets.
                mEtTargetStyle.setText(product.style);
                if (checkedId != R.id.rb_search_style) {
                    mEtTargetColor.setText(product.color);
                }
                if (checkedId == R.id.rb_search_size) {
                    mEtTargetSize.setText(product.size);
                }
                if (onDefault().useStockInquiry()) {
                    findBottomBtn(R.id.submenu_btn2).setEnabled(true);
                }
                findBottomBtn(R.id.submenu_btn3).setEnabled(true);
            } else {
                UsToast.show(root, R.string.msg_fail_set_search);
            }

        } catch (DefConst.MappingListNotFoundException ex) {
            UsDlgSimple.build(root).setMsg(R.string.msg_base_init_is_fail).show();
        }
    }

    @Override
    protected void onCustomerDepartChanged() {
        mRgTpSearch.performCurrentCheckedChange();
    }

    /**
     * Fields outside the mode's level show the "all" text. Style mode: color and size show all.
     * Color mode: color is empty and size shows all. Size mode: both are empty. Tag mode shows
     * only the tag field.
     */
    private void clearTargets(int typeId) {
        if (typeId == R.id.rb_search_tag) {
            mEtTargetStyle.setVisibility(View.INVISIBLE);
            mEtTargetColor.setVisibility(View.INVISIBLE);
            mEtTargetSize.setVisibility(View.INVISIBLE);
            mEtTargetTag.setVisibility(View.VISIBLE);

            mEtTargetTag.setText("");
            mEtSearch.setHint(R.string.msg_input_tag);
        } else {
            mEtTargetStyle.setVisibility(View.VISIBLE);
            mEtTargetColor.setVisibility(View.VISIBLE);
            mEtTargetSize.setVisibility(View.VISIBLE);

            mEtTargetStyle.setText("");
            mEtTargetColor.setText(typeId == R.id.rb_search_style ? getString(R.string.common_all) : "");
            mEtTargetSize.setText(typeId == R.id.rb_search_size ? "" : getString(R.string.common_all));
            mEtTargetTag.setVisibility(View.INVISIBLE);
            mEtSearch.setHint(R.string.msg_input_barcode_or_tag);
        }
    }

    //region ScannerHelper Overrides

    @Override
    public void onScannerStart() {
        // While the reader runs, only Stop is usable; the input, Clear, Start and Close are
        // disabled.
        mEtSearch.setEnabled(false);
        findBottomBtn(R.id.submenu_btn1).setEnabled(false);
        findBottomBtn(R.id.submenu_btn3).setEnabled(false);
        findBottomBtn(R.id.submenu_btn4).setEnabled(true);
        findBottomBtn(R.id.submenu_btn5).setEnabled(false);
    }

    @Override
    public void onScannerStop() {
        mEtSearch.setEnabled(true);
        findBottomBtn(R.id.submenu_btn1).setEnabled(true);
        findBottomBtn(R.id.submenu_btn3).setEnabled(true);
        findBottomBtn(R.id.submenu_btn4).setEnabled(false);
        findBottomBtn(R.id.submenu_btn5).setEnabled(true);

        // Stopping also resets the progress display.
        mProgress.clearProgress();
    }

    @Override
    public void onScannerBarcode(String barcode) {
        // Barcodes are refused with a fail sound while another async task runs, and also in tag
        // mode.
        if (UsAsync.isRunning()) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_searching);
            return;
        } else if (mRgTpSearch.getCheckedId() == R.id.rb_search_tag) {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            UsToast.show(root, R.string.msg_cant_read_when_tag);
            return;
        }

        UsAsync.execute(root, new UsAsync.OnExecuteCallback<Product>() {
            @Override
            protected void onPreExecute() {
                // The old scanner target and fields are cleared before conversion, so a failed
                // conversion leaves no target.
                isRemoveSearch = true;
                ScannerHelper.removeSearch();
                isRemoveSearch = false;
                clearTargets(mRgTpSearch.getCheckedId());
            }

            @Override
            public Product doInBackground() throws UsRetrofit.ResponseException {
                return Product.convert(Product.Type.BARCODE, barcode);
            }

            @Override
            protected void onPostExecute(Product product) {
                if (product != null) {
                    setSearch(product);
                    ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                } else {
                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                }
            }
        });
    }

    @Override
    public boolean onScannerRfidcode(String rfid) {
        // The reader is stopped on every RFID read. The return is true only when the read is
        // passed to setTagSearch. Unlike a barcode, the conversion here runs synchronously.
        ScannerHelper.Stop();
        if (UsAsync.isRunning()) {
            UsToast.show(root, R.string.msg_searching);
            return false;
        }

        if (mRgTpSearch.getCheckedId() == R.id.rb_search_tag) {
            setTagSearch(rfid);
            return true;
        }

        Product product = Product.convert(Product.Type.RFID, rfid);
        if (product != null) {
            setSearch(product);
            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
        } else {
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
        return false;
    }

    @Override
    public boolean onScannerFind(String rfid) {
        if (mRgTpSearch.getCheckedId() == R.id.rb_search_tag) {
            // Tag mode matches on the first 12 characters of the read, the same length
            // setTagSearch stores.
            String tag = rfid.substring(0, 12);
            if (!StringUtils.equals(tag, mEtTargetTag.getText())) {
                return false;
            }
        } else {
            // Style is always compared. Color is compared in every mode except style. Size is
            // compared only in size mode. Any mismatch rejects the read.
            if (!StringUtils.equals(RfidCodeUtils.parse(Product.Field.STYLE, rfid), mEtTargetStyle.getText()) ||
                    (mRgTpSearch.getCheckedId() != R.id.rb_search_style && !StringUtils.equals(RfidCodeUtils.parse(Product.Field.COLOR, rfid), mEtTargetColor.getText())) ||
                    (mRgTpSearch.getCheckedId() == R.id.rb_search_size && !StringUtils.equals(RfidCodeUtils.parse(Product.Field.SIZE, rfid), mEtTargetSize.getText()))) {

                return false;
            }
        }

        // A matching read is added under its product code and shown, updating that code's row.
        mListView.displayObject(mProductList.add(Product.Type.RFID, Product.Field.PRODUCT_CODE, rfid));
        return true;
    }

    @Override
    public boolean useRemoveSearch() {
        return isRemoveSearch;
    }

    @Override
    public boolean onScannerUseLocatingInventory() {
        return useLocInventory;
    }

    @Override
    public void onRssiOrLocCalculate(double value) {
        mProgress.updateProgress(value);
    }
    //endregion ScannerHelper Overrides

}
