/*
 * Holds a list of scanned products, each with a quantity and the RFID or barcode codes read for
 * it, and turns raw codes or JSON rows into products through Product.convert and optional
 * listeners. The add overloads are the entry point: they reject match fields outside
 * SUPPORT_FIELDS, look for an existing product by code or by the match field, and then either
 * raise that product's quantity or validate and append a new one through the registered Validater
 * chain. Lookup, counting and sorting helpers read the same list. The validate methods check
 * products or codes, report counts to an OnValidateResultListener, show failures in a
 * UsDlgListView and return false when any exist. The query helpers send codes to a database
 * executer in chunks of 1000.
 */
package com.ixmenex.common.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.database.SelectExecuter;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.Function;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.domain.Product.Field;
import com.ixmenex.common.domain.Product.Type;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Info;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.DefSetting;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.code.CodeOption;
import com.ixmenex.common.views.listview.OnRfidUidReplaceListener;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.TextProperties;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.webservice.DefRest;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ProductList<T> extends UsList<Product<T>> {

    /**
     * Decides whether a newly converted product may join the list; it receives the list, the scan
     * type and whether the entry was manual, and is called only for products that match nothing
     * already in the list.
     */
    public interface Validater<T> {
        boolean isValidate(ProductList<T> parent, Type type, Product<T> product, boolean isManual);
    }

    /**
     * The only match fields the add overloads accept; any other field makes add throw
     * IllegalArgumentException before the list is touched.
     */
    private static final Field[] SUPPORT_FIELDS = new Field[] { Field.PRODUCT_CODE, Field.PRODUCT_DEGREE_CODE, Field.SEQ_PRODUCT_CODE, Field.SEQ_PRODUCT_DEGREE_CODE };

    /**
     * Created lazily by addValidater and set back to null by clearValidaterList, so null and empty
     * both mean that every product is accepted.
     */
    private List<Validater<T>> mValidaterList;
    /**
     * Passed into Product.convert and, on the JSON barcode path, called directly when the new
     * product has no INFO yet.
     */
    private Action.P1<Product<T>> mOnProductInfoCreateListener;
    /**
     * Acts as a per-product gate in the barcode add: when it is set and returns false for a
     * product, that product is not treated as already holding the scanned barcode.
     */
    private Function.P1<Product<T>, Boolean> mOnExistBarcodeAddedListener;
    private OnConvertListener<T> mOnConvertListener;

    public ProductList() {
        super();
    }

    public ProductList(Action.P1<Product<T>> onProductInfoCreateListener) {
        super();
        mOnProductInfoCreateListener = onProductInfoCreateListener;
    }

    public ProductList(Collection<? extends Product<T>> collection) {
        super(collection);
    }

    public ProductList(OnConvertListener<T> convertListener) {
        super();
        mOnConvertListener = convertListener;
    }

    /**
     * The validaters are registered in the order given, so isValidate consults them in that order.
     */
    public ProductList(Validater... validaters) {
        super();
        for (ProductList.Validater validater : validaters)
            addValidater(validater);
    }

    public ProductList(OnConvertListener<T> convertListener, ProductList.Validater... validaters) {
        super();
        mOnConvertListener = convertListener;
        for (ProductList.Validater validater : validaters)
            addValidater(validater);
    }

    public void setOnProductInfoCreateListener(Action.P1<Product<T>> onProductInfoCreateListener) {
        mOnProductInfoCreateListener = onProductInfoCreateListener;
    }

    public void setOnExistBarcodeAddedListener(Function.P1<Product<T>, Boolean> onExistBarcodeAddedListener) {
        mOnExistBarcodeAddedListener = onExistBarcodeAddedListener;
    }

    /**
     * Duplicates are skipped by List.contains, that is by equals, so registering the same
     * validater twice still runs it only once.
     */
    public final void addValidater(ProductList.Validater<T> validater) {
        if (mValidaterList == null) {
            mValidaterList = new ArrayList<>();
        }
        if (!mValidaterList.contains(validater))
            mValidaterList.add(validater);
    }

    public void setOnConvertListener(OnConvertListener<T> convertListener) {
        mOnConvertListener = convertListener;
    }

    public final void clearValidaterList() {
        if (mValidaterList != null)
            mValidaterList.clear();
        mValidaterList = null;
    }

    /**
     * Every validater must accept the product; the loop stops at the first one that returns false,
     * so later validaters are not called for that product.
     */
    private boolean isValidate(Type type, Product<T> product, boolean isManual) {
        if (mValidaterList == null || mValidaterList.size() == 0)
            return true;
        for (ProductList.Validater<T> validater : mValidaterList)
            if (!validater.isValidate(this, type, product, isManual))
                return false;
        return true;
    }

    /**
     * Keeps the first-seen order of the values; a null field value is kept once like any other
     * value.
     */
    public List<String> distinct(Field field) {
        List<String> fields = new ArrayList<>();
        for (Product<T> product : this) {
            String key = product.get(field);
            if (!fields.contains(key))
                fields.add(key);
        }
        return fields;
    }

    /**
     * For CODE a product matches when any of its codes equals the key, since a product may hold
     * several codes; other fields compare the single field value. The first match in list order
     * wins, and a null key returns null without scanning.
     */
    public Product<T> find(Field field, String key) {
        if (key == null)
            return null;
        switch (field) {
        case CODE:
            for (Product<T> product : this)
                if (product.containsCode(key))
                    return product;
            break;
        default:
            for (Product<T> product : this)
                if (key.equals(product.get(field)))
                    return product;
        }
        return null;
    }

    /**
     * Returns null for a null key but an empty list when nothing matches; the result is a new list
     * that shares the product objects.
     */
    public ProductList<T> findAll(Field field, String key) {
        if (key == null)
            return null;
        ProductList<T> findList = new ProductList<>();
        switch (field) {
        case CODE:
            for (Product<T> product : this) {
                if (product.containsCode(key)) {
                    findList.add(product);
                }
            }
            break;
        default:
            for (Product<T> product : this) {
                if (key.equals(product.get(field))) {
                    findList.add(product);
                }
            }
            break;
        }
        return findList;
    }

    /**
     * Finds the matches first and then removes them, so the scan never modifies the list it is
     * iterating.
     */
    public void removeAll(Field field, String key) {
        removeAll(findAll(field, key));
    }

    public boolean contains(Field field, String value) {
        return find(field, value) != null;
    }

    /**
     * The filter also receives the list built so far, so it can reject a product based on the
     * products already accepted, for example to drop repeats.
     */
    @Override
    public ProductList<T> subList(Function.P2<UsList<Product<T>>, Product<T>, Boolean> filter) {
        ProductList<T> findList = new ProductList<>();
        for (Product<T> product : this) {
            if (filter.apply(findList, product)) {
                findList.add(product);
            }
        }
        return findList;
    }

    public Product<T> add(Type type, Field matchField, String code) {
        return add(type, matchField, code, false);
    }

    public Product<T> add(Type type, Field matchField, String code, boolean isManual) {
        return add(type, matchField, code, isManual, null);
    }

    public Product<T> add(Type type, Field matchField, String code, Integer index) {
        return add(type, matchField, code, false, index);
    }

    /**
     * For RFID a code already present in any product returns null. For BARCODE a repeated scan
     * raises the quantity of the product already holding it. Otherwise the code is converted and
     * grouped with an existing product whose matchField value is equal, or it is validated and
     * appended. Returns the product that was changed, or null when the code is rejected or cannot
     * be converted.
     */
    public Product<T> add(Type type, Field matchField, String code, boolean isManual, Integer index) {
        if (!ArrayUtils.contains(SUPPORT_FIELDS, matchField))  // matchField는 SUPPORT_FIELDS 중 하나여야 함.
            throw new IllegalArgumentException();
        Product converted = null;
        switch (type) {
        case RFID:
            // Each RFID tag may be counted only once, so a second read of the same tag adds
            // nothing.
            if (contains(Field.CODE, code))
                return null;
            converted = Product.convert(type, code, mOnProductInfoCreateListener, mOnConvertListener);
            if (converted != null) {
                // Groups tags by product: two tags that convert to the same PRODUCT_CODE end up as
                // one product with qty 2 and two codes, and the converted copy of the second tag
                // is dropped.
                Product matchedProduct = find(matchField, converted.get(matchField));
                if (matchedProduct != null) {
                    converted = matchedProduct;
                } else {
                    // Validation runs only for a product that is new to the list; tags merged into
                    // an existing product are not checked again.
                    if (!isValidate(type, converted, isManual))
                        return null;
                    add(converted);
                }
                // Runs for both the merged and the new product, so qty always rises by one with
                // each accepted tag.
                converted.addCode(code);
                converted.qty += 1;
                return converted;
            } else {
                return null;
            }
        case BARCODE:
            // The same barcode scanned again increments the product that already holds it, without
            // converting it a second time.
            Product findedProduct = find(item -> {
                if (mOnExistBarcodeAddedListener == null || mOnExistBarcodeAddedListener.apply(item))
                    return item.mCodes.contains(code);
                else
                    return false;
            });
            if (findedProduct != null) {
                findedProduct.qty += 1;
                return findedProduct;
            }

            converted = Product.convert(type, code, mOnProductInfoCreateListener, mOnConvertListener);
            if (converted == null)
                return null;
            // A different barcode that converts to the same matchField value joins that product:
            // its qty rises by one and the barcode is recorded once.
            findedProduct = find(matchField, converted.get(matchField));
            if (findedProduct != null) {
                findedProduct.qty += 1;
                if (!findedProduct.containsCode(code))
                    findedProduct.addCode(code);
                return findedProduct;
            } else {
                if (!isValidate(type, converted, isManual))
                    return null;
                // A new product starts at qty 1 here, unlike the RFID path, which adds one to
                // whatever qty the conversion left.
                converted.qty = 1;
                converted.addCode(code);
                // A non-null index inserts the product at that position, for example 0 to show the
                // latest scan first; null appends it.
                if (index != null)
                    add(index, converted);
                else
                    add(converted);
                return converted;
            }
        default:
            return null;
        }
    }

    /**
     * Unlike add, this passes no convert listener and never changes the list.
     */
    public Product<T> convert(Type type, String code) {
        return Product.convert(type, code, mOnProductInfoCreateListener, null);
    }

    public Product<T> add(Type type, Field matchField, JsonElement code) {
        return add(type, matchField, code, false);
    }

    /**
     * Same grouping rules as the string add, but the input is a JSON row: the code is read from
     * its CODE field, missing product fields are filled from named JSON keys, and a barcode row
     * may carry a QTY that sets or raises the quantity.
     */
    public Product<T> add(Type type, Field matchField, JsonElement code, boolean isManual) {
        if (!ArrayUtils.contains(SUPPORT_FIELDS, matchField))  // matchField는 SUPPORT_FIELDS 중 하나여야 함.
            throw new IllegalArgumentException();
        String rfidUid = Product.get(Field.CODE, code);
        Product converted = null;
        switch (type) {
        case RFID:
            // The code read from the row goes through DefCommon.transValidateCode first; a null
            // result rejects the row before any duplicate check.
            rfidUid = DefCommon.transValidateCode(rfidUid);
            if (rfidUid == null)
                return null;
            if (contains(Field.CODE, rfidUid))
                return null;
            converted = Product.convert(type, rfidUid, mOnProductInfoCreateListener, mOnConvertListener);
            // Runs before the null check below, so the listener can see a null product when
            // conversion fails.
            if (mOnConvertListener != null)
                mOnConvertListener.onAfterConvertRfidByJsonObject(rfidUid, code.getAsJsonObject(), converted);
            if (converted != null) {
                // NO_LINE is copied into SEQ only when matching by a sequence-based field; style,
                // degree, color and size are filled for every match field, but only where
                // conversion left them null.
                if (Field.SEQ_PRODUCT_CODE == matchField || Field.SEQ_PRODUCT_DEGREE_CODE == matchField)
                    setFieldIfNull(converted, Field.SEQ, code, "NO_LINE");
                setFieldIfNull(converted, Field.STYLE, code, "CD_STYLE");
                setFieldIfNull(converted, Field.DEGREE, code, "DS_DEGREE");
                setFieldIfNull(converted, Field.COLOR, code, "CD_COLOR");
                setFieldIfNull(converted, Field.SIZE, code, "CD_SIZE");
                // When the row matches an existing product, the fields just filled on the
                // converted copy are discarded along with it.
                Product matchedProduct = find(matchField, converted.get(matchField));
                if (matchedProduct != null) {
                    converted = matchedProduct;
                } else {
                    if (!isValidate(type, converted, isManual))
                        return null;
                    add(converted);
                }
                converted.addCode(rfidUid);
                converted.qty += 1;
                return converted;
            } else {
                return null;
            }
        case BARCODE:
            // Looks up by the row's code first and only then by the matchField value read straight
            // from the JSON, so no conversion happens for a known barcode.
            Product findedProduct = find(Field.CODE, rfidUid);
            if (findedProduct == null)
                findedProduct = find(matchField, Product.get(matchField, code));
            if (findedProduct != null) {
                // A row carrying QTY 5 adds 5 to the found product; a row without QTY adds 1.
                findedProduct.qty += DefRest.contains(code, "QTY") ? DefRest.getInt(code, "QTY") : 1;
                if (!StringUtils.isEmpty(rfidUid) && !findedProduct.containsCode(rfidUid))
                    findedProduct.addCode(rfidUid);
                return findedProduct;
            } else {
                // A new barcode product is built directly from the JSON row instead of through
                // Product.convert; the info listener runs only when that leaves INFO null.
                converted = new Product(code);
                if (mOnProductInfoCreateListener != null && converted.INFO == null)
                    mOnProductInfoCreateListener.apply(converted);
                if (mOnConvertListener != null)
                    mOnConvertListener.onConvertBarcode(null, code.getAsJsonObject(), converted);
                // Validaters run before qty is assigned below, so they see the quantity as set by
                // construction and listeners, not the row's QTY.
                if (!isValidate(type, converted, isManual))
                    return null;
                converted.qty = DefRest.contains(code, "QTY") ? DefRest.getInt(code, "QTY") : 1;
                // An empty code is not stored, so a barcode row without CODE can still be added by
                // its match field.
                if (!StringUtils.isEmpty(rfidUid))
                    converted.addCode(rfidUid);
                add(converted);
                return converted;
            }
        default:
            return null;
        }
    }

    /**
     * Never overwrites a value already set, and leaves the field alone when the JSON key is absent
     * or null.
     */
    private void setFieldIfNull(Product product, Product.Field field, JsonElement arg, String name) {
        if (product.get(field) == null && DefRest.isNotNull(arg, name))
            product.set(field, DefRest.getString(arg, name));
    }

    /**
     * Gives the same number as distinct(field).size(); a null field value counts as one distinct
     * value.
     */
    public int count(Field field) {
        List<String> fieldValues = new ArrayList<>();
        for (Product<T> product : this) {
            String code = product.get(field);
            if (!fieldValues.contains(code))
                fieldValues.add(code);
        }
        return fieldValues.size();
    }

    /**
     * Sums a caller-chosen number per product, for example qty or code count; an empty list gives
     * 0.
     */
    public int size(Function.P1<Product<T>, Integer> size) {
        int sumSize = 0;
        for (Product<T> product : this)
            sumSize += size.apply(product);
        return sumSize;
    }

    /**
     * Total scanned quantity, which can differ from sizeOfCode when barcode rows carry QTY or
     * barcodes repeat.
     */
    public int sizeOfQty() {
        int sumQty = 0;
        for (Product<T> product : this)
            sumQty += product.qty;
        return sumQty;
    }

    /**
     * Counts stored codes, the unit used by the validate methods when they report success and
     * error counts.
     */
    public int sizeOfCode() {
        int sumCode = 0;
        for (Product<T> product : this)
            sumCode += product.getCodes().size();
        return sumCode;
    }

    public List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Product<T> product : this)
            codes.addAll(product.getCodes());
        return codes;
    }

    public void sort(Field field) {
        sort(Order.ASC, field);
    }

    /**
     * SEQ values are compared as numbers through DefCommon.tryParseInt, so "10" sorts after "9";
     * other fields use StringUtils.compare, which puts null values first. DESC simply negates the
     * result.
     */
    public void sort(Order order, Field field) {
        Collections.sort(this, (o1, o2) -> {
            int ret = 0;
            if (field == Field.SEQ)
                ret = Integer.compare(DefCommon.tryParseInt(o1.get(field)), DefCommon.tryParseInt(o2.get(field)));
            else
                ret = StringUtils.compare(o1.get(field), o2.get(field));
            if (order == Order.ASC)
                return ret;
            else
                return ret * -1;
        });
    }

    public void sort() {
        sort(Order.ASC);
    }

    /**
     * Products holding no codes are placed after those holding codes; ties are then broken by
     * style, color and size in string order. style, color and size are dereferenced directly, so
     * they must be non-null for any two products that reach those comparisons.
     */
    public void sort(Order order) {
        Collections.sort(this, (o1, o2) -> {
            int ret = 0;
            // Example: o1 with 0 codes and o2 with 3 gives compare(0, 3) = -1, negated to 1, so o1
            // sorts after o2 in ascending order.
            if ((o1.sizeCodes() == 0 && o2.sizeCodes() != 0) || (o1.sizeCodes() != 0 && o2.sizeCodes() == 0))
                ret = Integer.compare(o1.sizeCodes(), o2.sizeCodes()) * -1;
            else if (!o1.style.equals(o2.style))
                ret = o1.style.compareTo(o2.style);
            else if (!o1.color.equals(o2.color))
                ret = o1.color.compareTo(o2.color);
            else if (!o1.size.equals(o2.size))
                ret = o1.size.compareTo(o2.size);
            else
                ret = 0;
            if (order == Order.ASC)
                return ret;
            else
                return ret * -1;
        });
    }

    /**
     * The validator returns an error message for a failing product and null for a passing one.
     * Counts are reported in codes, not products: products holding 2, 3 and 5 codes with only the
     * 3-code product failing report 7 successes and 3 errors. When anything fails, the dialog is
     * shown and false is returned at once.
     */
    public boolean validate(Context context, OnValidateResultListener onValidateResultListener, Field field, Function.P2<Context, Product<T>, String> validator) {
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateStart();

        ProductList<T> invalidList = new ProductList<>();
        // Keyed by the product object, so the message shown for each row is the one produced for
        // that product.
        Map<Product<T>, String> errors = new HashMap<>();
        for (Product<T> product : this) {
            String msg = validator.apply(context, product);
            if (msg != null) {
                invalidList.add(product);
                errors.put(product, msg);
            }
        }
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateEnd(sizeOfCode() - invalidList.sizeOfCode(), invalidList.sizeOfCode());

        if (invalidList.size() != 0) {
            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.DS_ERROR));
                for (Iterator<Product<T>> iterator = invalidList.iterator(); iterator.hasNext(); ) {
                    Product<T> product = iterator.next();
                    // A product is added to the dialog only when listView.row finds no row for its
                    // field value yet, so several failing products that share that value show as
                    // one row.
                    if (listView.row(product.get(field)) == null) {
                        Row row = listView.newRow();
                        row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(field, product));
                        row.cell(DefHeader.DS_ERROR).setText(errors.get(product));
                        row.setErrorBackgroundColor();
                    }
                }
                listView.notifyDataSetChanged();
            }).setTitle(R.string.dlg_title_validate_fail).removeNegativeButton().show();
            return false;
        }
        return true;
    }

    public boolean validateParsing(Context context) {
        return validateParsing(context, null);
    }

    /**
     * Checks every stored code against every CodeOption from the scanner settings, collecting all
     * failed options per code. The error count is the number of distinct failing codes, so a code
     * held twice and failing is counted once in the errors.
     */
    public boolean validateParsing(Context context, OnValidateResultListener onValidateResultListener) {
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateStart();
        Map<String, List<CodeOption>> errorList = new HashMap<>();
        List<CodeOption> optionList = ProjectManager.onScannerSettingListener().getCodeOptionList();
        for (Product<T> product : this) {
            for (String code : product.getCodes()) {
                for (CodeOption option : optionList) {
                    if (!option.validate(code)) {
                        List<CodeOption> errorOptionList = errorList.get(code);
                        if (errorOptionList == null) {
                            errorOptionList = new ArrayList<>();
                            errorList.put(code, errorOptionList);
                        }
                        errorOptionList.add(option);
                    }
                }
            }
        }
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateEnd(sizeOfCode() - errorList.size(), errorList.size());

        // Each row shows the code and, in a hidden error column, its failed options as text such
        // as "[a, b]".
        if (errorList.size() != 0) {
            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()))
                        .addHeader(DefHeader.DS_ERROR, Properties.build().setVisible(false)));
                for (Map.Entry<String, List<CodeOption>> entry : errorList.entrySet()) {
                    Row row = listView.newRow();
                    row.cell(DefHeader.CD_RFIDUID).setText(entry.getKey());
                    // The per-code list always has at least one option because it is created only
                    // when an option is added, so the closing bracket is always written.
                    int lastIndex = entry.getValue().size() - 1;
                    StringBuilder sb = new StringBuilder();
                    sb.append('[');
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        sb.append(String.valueOf(entry.getValue().get(i)));
                        if (i == lastIndex) {
                            sb.append(']');
                        } else {
                            sb.append(", ");
                        }
                    }
                    row.cell(DefHeader.DS_ERROR).setText(sb.toString());
                    row.setErrorBackgroundColor();
                }
                listView.notifyDataSetChanged();
            }).setTitle(R.string.msg_fail_to_trans_rfid_code).removeNegativeButton().show();
            return false;
        }
        return true;
    }

    /**
     * Replaces the whole contents with the other list's products, which are shared and not copied.
     */
    public void initialize(ProductList originProduct) {
        this.clear();
        this.addAll(originProduct);
    }

    /**
     * Builds a query for one chunk of codes; the query helpers call it once per chunk and run the
     * returned executer immediately.
     */
    public interface OnUidQueryExecuteListener {
        SelectExecuter.RetArray onExecute(List<String> codeList);
    }

    public interface OnValidateResultListener {
        void onValidateStart();
        void onValidateEnd(int successCount, int errorCount);
    }

    /**
     * Adds hooks used only by validateContainsNotUidsAtQuery: onInitialize can add dialog columns
     * and onNewDisplay fills them for each returned row.
     */
    public interface OnContainsUidsAtQueryListener extends ProductList.OnUidQueryExecuteListener {
        void onInitialize(UsListAdapter listViewAdapter);
        void onNewDisplay(Row row, JsonElement element);
    }

    public JsonArray queryToCodes(ProductList.OnUidQueryExecuteListener onQueryExecuteListener) {
        return queryToSearched(onQueryExecuteListener, null);
    }

    /**
     * With a filter, only codes of products the filter accepts are sent; with null, every code is
     * sent.
     */
    public JsonArray queryToSearched(ProductList.OnUidQueryExecuteListener onQueryExecuteListener, Function.P1<Product<T>, Boolean> filter) {
        List<String> codeList = new ArrayList<>();
        if (filter == null)
            for (Product<T> product : this)
                codeList.addAll(product.getCodes());
        else
            for (Product<T> product : this)
                if (filter.apply(product))
                    codeList.addAll(product.getCodes());
        return queryToCodes(onQueryExecuteListener, codeList);
    }

    /**
     * Splits the codes into chunks of 1000 and joins the rows of all chunks in order. Example:
     * 2500 codes give loopCount 3 and chunks 0 to 1000, 1000 to 2000 and 2000 to 2500. An empty
     * list runs no query and returns an empty array.
     */
    public JsonArray queryToCodes(ProductList.OnUidQueryExecuteListener onQueryExecuteListener, List<String> codeList) {
        JsonArray result = new JsonArray();
        if (codeList.size() > 0) {
            int unitSize = 1000;
            int loopCount = codeList.size() / unitSize + 1;
            for (int index = 0; index < loopCount; index++) {
                // Math.min keeps the last chunk inside the list, so it can be shorter than 1000.
                SelectExecuter.RetArray executer = onQueryExecuteListener.onExecute(codeList.subList(index * unitSize, Math.min((index + 1) * unitSize, codeList.size())));
                result.addAll(executer.execute());
            }
        }
        return result;
    }

    /**
     * Streams each returned row to the action instead of building an array, using the same
     * chunking as the collecting overload.
     */
    public void queryToCodes(ProductList.OnUidQueryExecuteListener onQueryExecuteListener, Action.P1<JsonElement> action) {
        List<String> codeList = new ArrayList<>();
        for (Product<T> product : this)
            codeList.addAll(product.getCodes());
        queryToCodes(onQueryExecuteListener, codeList, action);
    }

    public void queryToCodes(ProductList.OnUidQueryExecuteListener onQueryExecuteListener, List<String> codeList, Action.P1<JsonElement> action) {
        if (codeList.size() > 0) {
            int unitSize = 1000;
            int loopCount = codeList.size() / unitSize + 1;
            for (int index = 0; index < loopCount; index++) {
                SelectExecuter.RetArray executer = onQueryExecuteListener.onExecute(codeList.subList(index * unitSize, Math.min((index + 1) * unitSize, codeList.size())));
                for (JsonElement code : executer.execute())
                    action.apply(code);
            }
        }
    }

    public boolean validateContainsNotUidsAtQuery(Context context, int titleId, OnContainsUidsAtQueryListener onContainsUidsAtQueryListener) {
        return validateContainsNotUidsAtQuery(context, titleId, null, onContainsUidsAtQueryListener, null);
    }

    public boolean validateContainsNotUidsAtQuery(Context context, int titleId, OnValidateResultListener onValidateResultListener, OnContainsUidsAtQueryListener onContainsUidsAtQueryListener) {
        return validateContainsNotUidsAtQuery(context, titleId, onValidateResultListener, onContainsUidsAtQueryListener, null);
    }

    /**
     * Treats every row the query returns for the list's codes as an error, the reverse of
     * validateContainsUidsAtQuery. The success count is the total code count minus the number of
     * returned rows. When exceptDoneListener is given, the dialog gains a neutral button that
     * passes all error rows to it.
     */
    public boolean validateContainsNotUidsAtQuery(Context context, int titleId, OnValidateResultListener onValidateResultListener, OnContainsUidsAtQueryListener onContainsUidsAtQueryListener, Action.P1<JsonArray> exceptDoneListener) {
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateStart();
        JsonArray error = queryToCodes(onContainsUidsAtQueryListener);
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateEnd(sizeOfCode() - error.size(), error.size());

        if (error.size() != 0) {
            UsDlgListView dlgListView = UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> {
                    adapter.addHeader(DefHeader.CD_PROD)
                            .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener()));

                    // Runs after the two fixed headers are added, so columns added by the listener
                    // come after the product and code columns.
                    onContainsUidsAtQueryListener.onInitialize(adapter);
                });
                for (JsonElement json : error) {
                    Row row = listView.newRow();
                    // The product column is built in one of three ways depending on
                    // DefSetting.CD_COMPANY: from the first 13 characters, trimmed, of CD_UID
                    // decoded by a DefCommon hex helper, from the whole JSON row, or by converting
                    // CD_UID as an RFID code.
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Field.PRODUCT_DEGREE_CODE, DefSetting.CD_COMPANY.equals("FOREST") ? new Product<>(DefCommon.hexToStringForest(DefRest.getStringIfNotNull(json, "CD_UID")).substring(0, 13).trim(), "", "") : !DefSetting.CD_COMPANY.equals("FNFKOREA") ? Product.convert(Type.RFID, DefRest.getStringIfNotNull(json, "CD_UID"))
                            : new Product<>(json)));
                    row.cell(DefHeader.CD_RFIDUID).setText(json, "CD_UID");
                    onContainsUidsAtQueryListener.onNewDisplay(row, json);
                    row.setErrorBackgroundColor();
                }
                listView.notifyDataSetChanged();
            }).setTitle(titleId).removeNegativeButton();

            // The listener is called with the same array that produced the dialog, so it gets
            // exactly the codes shown.
            if (exceptDoneListener != null)
                dlgListView.setNeutralButtonListener(R.string.btn_except, (di, which) -> exceptDoneListener.apply(error));

            dlgListView.show();

            return false;
        }
        return true;
    }

    public boolean validateContainsUidsAtQuery(Context context, int titleId, ProductList.OnUidQueryExecuteListener onQueryExecuteListener) {
        return validateContainsUidsAtQuery(context, titleId, null, onQueryExecuteListener);
    }

    /**
     * Starts with every stored code as an error and removes each CD_UID the query returns, so only
     * codes the query did not find remain. Example: 5 codes and 3 returned rows report 3 successes
     * and 2 errors. Each returned row removes one occurrence, so a code stored twice needs two
     * rows to clear.
     */
    public boolean validateContainsUidsAtQuery(Context context, int titleId, ProductList.OnValidateResultListener onValidateResultListener, ProductList.OnUidQueryExecuteListener onQueryExecuteListener) {
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateStart();
        List<String> error = new ArrayList<>();
        for (Product<T> product : this)
            error.addAll(product.getCodes());
        // Taken before the removals, so the success count is the number of codes cleared by the
        // query.
        int sizeBefore = error.size();
        for (JsonElement code : queryToCodes(onQueryExecuteListener, error))
            error.remove(DefRest.getString(code, "CD_UID"));
        if (onValidateResultListener != null)
            onValidateResultListener.onValidateEnd(sizeBefore - error.size(), error.size());

        if (error.size() != 0) {
            UsDlgListView.build(context, (dialog, listView) -> {
                listView.setAdapter(adapter -> adapter.addHeader(DefHeader.CD_PROD)
                        .addHeader(DefHeader.CD_RFIDUID, TextProperties.build().setReplace(new OnRfidUidReplaceListener())));
                for (String uid : error) {
                    Row row = listView.newRow();
                    // Rebuilds a product from the missing code by RFID conversion for display
                    // only; the list is not changed.
                    row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener().displayProduct(Field.PRODUCT_DEGREE_CODE, Product.convert(Type.RFID, uid)));
                    row.cell(DefHeader.CD_RFIDUID).setText(uid);
                    row.setErrorBackgroundColor();
                }
                listView.notifyDataSetChanged();
            }).setTitle(titleId).removeNegativeButton().show();

            return false;
        }
        return true;
    }

    /**
     * Serializes the list itself as a JSON array of products through Gson reflection.
     */
    public JsonArray toJsonArray() {
        Gson gson = new Gson();
        return gson.toJsonTree(this).getAsJsonArray();
    }

    /**
     * Gson needs the full generic type to rebuild products with the right info class, so an
     * anonymous ParameterizedType describing ProductList<X> is passed instead of a plain class.
     * The owner type is null because ProductList is a top-level class.
     */
    public static <X extends Info> ProductList<X> fromJsonArray(JsonArray array, Class<X> infoClass) {
        Gson gson = new Gson();
        return gson.fromJson(array, new ParameterizedType() {
            @Override
            public java.lang.reflect.Type[] getActualTypeArguments() {
                return new java.lang.reflect.Type[] { infoClass };
            }

            @Override
            public java.lang.reflect.Type getRawType() {
                return ProductList.class;
            }

            @Override
            public java.lang.reflect.Type getOwnerType() {
                return null;
            }
        });
    }

    /**
     * Returns a new ProductList sharing the product objects rather than a view of this list, so
     * later changes to either list do not affect the other. Null entries are skipped.
     */
    @Override
    public ProductList<T> subList(int fromIndex, int toIndex) {
        ProductList<T> subList = new ProductList<>();
        for (int i = fromIndex; i < toIndex; i++) {
            try {
                Product<T> value = get(i);
                if (value != null)
                    subList.add(value);
            } catch (Exception e) {
                // An index outside the list is skipped instead of failing, so a range such as 5 to
                // 20 on a list of 10 returns products 5 through 9.
                continue;
            }
        }
        return subList;
    }

    /**
     * Removes the code from each product holding it, but qty is left unchanged and a product left
     * with no codes stays in the list.
     */
    public void removeCode(String code) {
        for (Product<T> product : this) {
            if (product.containsCode(code))
                product.mCodes.remove(code);
        }
    }
}
