/*
 * Models a product scanned by RFID or barcode: its style, degree, color and size, an optional line
 * sequence, the read time, a quantity, attached codes and a generic INFO payload. Field names each
 * attribute and each combination of them. Field.get reads a key from a JSON row, and the instance
 * get(Field) builds the matching key from the object's own fields, so rows and products can be
 * matched on a chosen key. Field.getById turns a selected radio button into such a key. Products
 * are built from JSON, from the Scs/Sscs/Sdcs/Ssdcs models or from plain strings, or by convert,
 * which parses an RFID code or asks the project's scanner listener to resolve a barcode.
 */
package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Sscs;
import com.ixmenex.common.model.Ssdcs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.utils.code.RfidCodeUtils;
import com.ixmenex.common.webservice.DefRest;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers the raw new Product(...) calls in convert, whose results are assigned to Product<T>.
 */
@SuppressWarnings("unchecked")
public class Product<T> {
    /**
     * Each composite constant lists its parts in order: Field.get passes the columns in that
     * order, and get(Field) concatenates the fields in that order.
     */
    public enum Field {
        SEQ, STYLE, DEGREE, COLOR, SIZE
        , CODE
        , STYLE_COLOR, STYLE_DEGREE, STYLE_DEGREE_COLOR
        , PRODUCT_CODE, PRODUCT_DEGREE_CODE
        , SEQ_PRODUCT_CODE, SEQ_PRODUCT_DEGREE_CODE;

        /**
         * CODE and the SEQ fields have no radio button, and an unknown id yields null, so callers
         * must handle a null result.
         */
        public static Field getById(int id) {
            switch (id) {
                case R.id.rb_product_style:
                    return STYLE;
                case R.id.rb_product_degree:
                    return DEGREE;
                case R.id.rb_product_color:
                    return COLOR;
                case R.id.rb_product_size:
                    return SIZE;

                case R.id.rb_product_styleColor:
                    return STYLE_COLOR;
                case R.id.rb_product_styleDegree:
                    return STYLE_DEGREE;
                case R.id.rb_product_styleDegreeColor:
                    return STYLE_DEGREE_COLOR;

                case R.id.rb_product_productCode:
                    return PRODUCT_CODE;
                case R.id.rb_product_productDegreeCode:
                    return PRODUCT_DEGREE_CODE;
            }
            return null;
        }


        /**
         * Reads the field's value from a JSON row by column name. Composite fields pass several
         * columns in name order, and the SEQ variants put the SEQ value in front of the product
         * columns.
         */
        public String get(JsonElement json) {
            switch (this) {
                case CODE:
                    return DefRest.getString(json, "CD_UID");

                case SEQ:
                    // An empty NO_LINE becomes null, as in the JSON constructor, so a row without
                    // a line number has no sequence at all rather than an empty one.
                    return !DefRest.getString(json, "NO_LINE").isEmpty() ? DefRest.getString(json, "NO_LINE") : null;
                case STYLE:
                    return DefRest.getString(json, "CD_STYLE");
                case DEGREE:
                    return DefRest.getString(json, "DS_DEGREE");
                case COLOR:
                    return DefRest.getString(json, "CD_COLOR");
                case SIZE:
                    return DefRest.getString(json, "CD_SIZE");

                case STYLE_COLOR:
                    return DefRest.getString(json, "CD_STYLE", "CD_COLOR");
                case STYLE_DEGREE:
                    return DefRest.getString(json, "CD_STYLE", "DS_DEGREE");
                case STYLE_DEGREE_COLOR:

                    return DefRest.getString(json, "CD_STYLE", "DS_DEGREE", "CD_COLOR");

                case PRODUCT_CODE:
                    return DefRest.getString(json, "CD_STYLE", "CD_COLOR", "CD_SIZE");
                case PRODUCT_DEGREE_CODE:
                    return DefRest.getString(json, "CD_STYLE", "DS_DEGREE", "CD_COLOR", "CD_SIZE");

                case SEQ_PRODUCT_CODE:
                    return SEQ.get(json) + DefRest.getString(json, "CD_STYLE", "CD_COLOR", "CD_SIZE");
                case SEQ_PRODUCT_DEGREE_CODE:
                    return SEQ.get(json) + DefRest.getString(json, "CD_STYLE", "DS_DEGREE", "CD_COLOR", "CD_SIZE");
            }
            // The compiler requires this return because the switch has no default.
            return null;
        }
    }

    /**
     * Chooses which branch of convert handles the scanned code.
     */
    public enum Type {
        RFID, BARCODE;
    }


    /**
     * Static form of Field.get, for reading a key from JSON when no Product exists yet.
     */
    public static String get(Product.Field field, JsonElement json) {
        return field.get(json);
    }


    /**
     * Builds the same key as Field.get from this object's fields by string concatenation. For
     * example, style "A1", color "RD" and size "95" give "A1RD95" for PRODUCT_CODE. CODE has no
     * case here, so it returns null.
     */
    public String get(Product.Field field) {
        switch (field) {
            case SEQ:
                return seq;
            case STYLE:
                return style;
            case DEGREE:
                return degree;
            case COLOR:
                return color;
            case SIZE:
                return size;

            case STYLE_COLOR:
                return style + color;
            case STYLE_DEGREE:
                return style + degree;
            case STYLE_DEGREE_COLOR:
                return style + degree + color;

            case PRODUCT_CODE:
                return style + color + size;
            case PRODUCT_DEGREE_CODE:
                return style + degree + color + size;

            case SEQ_PRODUCT_CODE:
                return seq + style + color + size;
            case SEQ_PRODUCT_DEGREE_CODE:
                return seq + style + degree + color + size;
        }
        return null;
    }

    /**
     * Only the five single fields can be set; CODE and the composite fields are ignored without
     * error.
     */
    public void set(Product.Field field, String value) {
        switch (field) {
            case SEQ:
                seq = value;
                break;
            case STYLE:
                style = value;
                break;
            case DEGREE:
                degree = value;
                break;
            case COLOR:
                color = value;
                break;
            case SIZE:
                size = value;
                break;
        }
    }


    /**
     * Line sequence, null when the source has none.
     */
    public String seq;
    public String style;
    /**
     * Null for products built from Scs or Sscs, from the three-string constructor, or from JSON
     * with an empty DS_DEGREE.
     */
    public String degree;
    public String color;

    public String size;
    /**
     * Codes attached to this product; addCode does not check containsCode, so duplicates are
     * allowed.
     */
    List<String> mCodes = new ArrayList<>();

    /**
     * No constructor assigns this, so it starts at 0.
     */
    public int qty;
    /**
     * Read time in epoch milliseconds; it is 0 for products built from the model classes or from
     * JSON without DM_READ.
     */
    public long dm_read;
    /**
     * Caller-supplied payload, included in toString.
     */
    public T INFO;

    /**
     * An empty NO_LINE or DS_DEGREE becomes null, while empty style, color and size values are
     * kept as read.
     */
    public Product(JsonElement json) {
        seq = !DefRest.getString(json, "NO_LINE").isEmpty() ? DefRest.getString(json, "NO_LINE") : null;
        style = DefRest.getString(json, "CD_STYLE");
        degree = !DefRest.getString(json, "DS_DEGREE").isEmpty() ? DefRest.getString(json, "DS_DEGREE") : null;
        color = DefRest.getString(json, "CD_COLOR");
        size = DefRest.getString(json, "CD_SIZE");
        dm_read = DefRest.isNotNull(json, "DM_READ") ? DefRest.getLong(json, "DM_READ") : 0;
    }


    /**
     * Model constructors copy only the code columns: seq stays null unless the model has SEQ, and
     * dm_read stays 0.
     */
    public Product(Scs scs) {
        style = scs.CD_STYLE;
        degree = null;
        color = scs.CD_COLOR;
        size = scs.CD_SIZE;
    }

    public Product(Sscs sscs) {
        seq = sscs.SEQ;
        style = sscs.CD_STYLE;
        degree = null;
        color = sscs.CD_COLOR;
        size = sscs.CD_SIZE;
    }

    public Product(Sdcs sdcs) {
        style = sdcs.CD_STYLE;
        degree = sdcs.DS_DEGREE;
        color = sdcs.CD_COLOR;
        size = sdcs.CD_SIZE;
    }

    public Product(Ssdcs ssdcs) {
        seq = ssdcs.SEQ;
        style = ssdcs.CD_STYLE;
        degree = ssdcs.DS_DEGREE;
        color = ssdcs.CD_COLOR;
        size = ssdcs.CD_SIZE;
    }

    /**
     * String constructors stamp dm_read with the current time; in this one, degree is the last
     * parameter.
     */
    public Product(String seq, String style, String color, String size, String degree) {
        this.seq = seq;
        this.style = style;
        this.color = color;
        this.size = size;
        this.degree = degree;

        dm_read = System.currentTimeMillis();
    }

    public Product(String style, String color, String size) {
        this.seq = null;
        this.style = style;
        this.color = color;
        this.size = size;
        this.degree = null;

        dm_read = System.currentTimeMillis();
    }

    public Product(String style, String color, String size, String degree) {
        this.seq = null;
        this.style = style;
        this.color = color;
        this.size = size;
        this.degree = degree;

        dm_read = System.currentTimeMillis();
    }

    /**
     * Returns the live list, so changes made through it affect this product.
     */
    public List<String> getCodes() {
        return mCodes;
    }

    public int sizeCodes() {
        return mCodes.size();
    }

    public boolean containsCode(String code) {
        return mCodes.contains(code);
    }

    public void addCode(String code) {
        mCodes.add(code);
    }

    public void clearCodes() {
        mCodes.clear();
    }


    /**
     * Converts without an action or listener, returning the parsed product or null.
     */
    public static <T> Product<T> convert(Type type, String code) {
        return convert(type, code, null, null);
    }

    /**
     * The action runs on the new product before the listener, and the listener's return value
     * replaces the result, so the listener may substitute a different product or return null.
     */
    public static <T> Product<T> convert(Type type, String code, Action.P1<Product<T>> action, OnConvertListener convertListener) {
        switch (type) {
            case RFID: {
                // RfidCodeUtils parses each attribute from the code. The results go to the (style,
                // color, size, degree) constructor, which stamps dm_read and leaves seq null.
                Product<T> result = new Product(
                        RfidCodeUtils.parse(Field.STYLE, code)
                        , RfidCodeUtils.parse(Field.COLOR, code)
                        , RfidCodeUtils.parse(Field.SIZE, code)
                        , RfidCodeUtils.parse(Field.DEGREE, code)
                );

                if (action != null) {
                    action.apply(result);
                }
                if (convertListener != null) {
                    return convertListener.onConvertRfid(code, result);
                } else
                    return result;
            }

            case BARCODE:
                // A barcode needs the project's scanner listener to map it to a JSON row; with no
                // listener, or a null row, control falls through to return null.
                if (ProjectManager.onScannerSettingListener() != null) {
                    JsonObject json = ProjectManager.onScannerSettingListener().onConvertBarcodeToProduct(code);
                    if (json != null) {
                        Product<T> result = new Product(json);
                        // Replaces the DM_READ value (or 0) set by the JSON constructor with the
                        // scan time.
                        result.dm_read = System.currentTimeMillis();

                        if (action != null) {
                            action.apply(result);
                        }
                        if (convertListener != null) {
                            return convertListener.onConvertBarcode(code, json, result);
                        } else
                            return result;
                    }
                }

                break;
        }

        return null;
    }


    /**
     * Leaves out dm_read and the attached codes.
     */
    @Override
    public String toString() {
        return "{" +
                "SEQ=" + seq +
                ", STYLE='" + style + '\'' +
                ", COLOR='" + color + '\'' +
                ", SIZE='" + size + '\'' +
                ", DEGREE='" + degree + '\'' +
                ", QTY=" + qty +
                ", INFO=" + INFO +
                '}';
    }
}
