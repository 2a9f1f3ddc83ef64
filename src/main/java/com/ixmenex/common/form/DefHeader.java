/*
 * Defines the fixed set of column headers that list views can use. Each constant wraps a
 * Properties object built from a title string resource, a width, and optionally a column Type and
 * a gravity. Screens pick columns by chaining constants into an adapter, as the box search form
 * does with Index, DS_BOXNUM and QTY. The constructor fills in Type.NONE when no type was given,
 * and the four AbstHeader getters forward to the stored Properties.
 */
package com.ixmenex.common.form;

import android.view.Gravity;

import androidx.annotation.StringRes;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

public enum DefHeader implements AbstHeader {
    /**
     * The first three constants are structural columns, each carrying its own Type (CONTROL,
     * INDEX, CHECKBOX) rather than the NONE default. CONTROL and Check pass -1 instead of a string
     * resource, and Index uses header_no at the same narrow width of 30 as Check.
     */
    CONTROL(Properties.build(-1, 80, Type.CONTROL)),
    Index(Properties.build(R.string.header_no, 30, Type.INDEX)),
    Check(Properties.build(-1, 30, Type.CHECKBOX)),

    /**
     * A two-argument build carries only a title and a width. Its type stays null until the
     * constructor replaces it with Type.NONE, and its gravity is whatever Properties.build assigns
     * by default.
     */
    TP_PRODUCT(                  Properties.build(R.string.header_tp_product,                    65)),
    YN_TRANS(                    Properties.build(R.string.header_yn_trans,                      45)),
    DT_TRANS(                    Properties.build(R.string.common_trans_date,                   160)),
    TP(                          Properties.build(R.string.common_tp,                            45)),
    /**
     * Type.SUM marks quantity columns. QTY, QT_TARGET and QT all reuse R.string.header_qt, so they
     * show the same title and differ only by constant.
     */
    QTY(                         Properties.build(R.string.header_qt,                            45, Type.SUM)),
    QT_TARGET(                   Properties.build(R.string.header_qt,                            45, Type.SUM)),
    CD_RFIDUID(                  Properties.build(R.string.header_cd_rfiduid,                   150)),
    DS_REMARK(                   Properties.build(R.string.header_ds_remark,                    250)),
    DS_DEGREE(                   Properties.build(R.string.header_ds_degree,                     35)),
    DT_BILL(                     Properties.build(R.string.header_dt,                            85)),
    DT_WORK(                     Properties.build(R.string.header_dt_work,                       85)),
    DT_ORDER(                    Properties.build(R.string.header_dt_order,                      85)),
    /**
     * DT_TARGET reuses the DT_ORDER title and width, so a target date column reads the same as an
     * order date column on screen.
     */
    DT_TARGET(                   Properties.build(R.string.header_dt_order,                      85)),
    DT_START(                    Properties.build(R.string.header_dt_start,                      85)),
    DT_END(                      Properties.build(R.string.header_dt_end,                        85)),
    DS_TRANS(                    Properties.build(R.string.header_ds_trans_result,              400)),

    /**
     * setGravity is chained on the built Properties, so the constructor receives the same object
     * with START gravity already set. This group left-aligns its code and description text.
     */
    CD_BILL(                     Properties.build(R.string.header_cd_bill,                      115).setGravity(Gravity.START)),
    CD_ORDER(                    Properties.build(R.string.header_cd_order,                     115).setGravity(Gravity.START)),
    /**
     * DS_ORDER, DS_BILL and CD_TARGET borrow the code titles of CD_ORDER and CD_BILL. DS_TARGET
     * uses its own common_ds_order title and is wider at 130.
     */
    DS_ORDER(                    Properties.build(R.string.header_cd_order,                     115).setGravity(Gravity.START)),
    DS_BILL(                     Properties.build(R.string.header_cd_bill,                      115).setGravity(Gravity.START)),
    CD_TARGET(                   Properties.build(R.string.header_cd_order,                     115).setGravity(Gravity.START)),
    DS_TARGET(                   Properties.build(R.string.common_ds_order,                     130).setGravity(Gravity.START)),
    DS_ERROR(                    Properties.build(R.string.header_ds_error,                     250).setGravity(Gravity.START)),

    /**
     * Every quantity column in this group is typed Type.SUM, and QT_TRANS_TOT is the only one
     * given 60 instead of 45.
     */
    QT_TRANS_TOT(                Properties.build(R.string.header_qt_trans_tot,                  60, Type.SUM)),
    QT_TRANS_YES(                Properties.build(R.string.header_qt_trans_yes,                  45, Type.SUM)),
    QT_INVEN(                    Properties.build(R.string.header_qt_inven,                      45, Type.SUM)),
    QT_DIFF(                     Properties.build(R.string.c_header_qt_diff,                     45, Type.SUM)),
    QT_TRANS_NO(                 Properties.build(R.string.header_qt_trans_no,                   45, Type.SUM)),
    QT_DELI(                     Properties.build(R.string.header_qt_delivery,                   45, Type.SUM)),
    QT_INSP(                     Properties.build(R.string.header_qt_insp,                       45, Type.SUM)),
    QT_FIX(                      Properties.build(R.string.c_header_qt_fixed,                    45, Type.SUM)),
    QT_PREENT(                   Properties.build(R.string.header_qt_preent,                     45, Type.SUM)),

    /**
     * CD_PROD is the widest of the left-aligned columns at 170. TP_WORK and DS_WORK below share
     * the common_tp_work title and the 120 width.
     */
    CD_PROD(                    Properties.build(R.string.header_cd_prod,                       170).setGravity(Gravity.START)),
    DS_PROD_INFO(               Properties.build(R.string.common_product_info,                  150).setGravity(Gravity.START)),
    DS_BARCODE(                 Properties.build(R.string.header_ds_barcode_loc,                150).setGravity(Gravity.START)),
    DS_STYLE(                    Properties.build(R.string.common_ds_style,                     250).setGravity(Gravity.START)),
    TP_WORK(                    Properties.build(R.string.common_tp_work,                       120).setGravity(Gravity.START)),
    DS_WORK(                    Properties.build(R.string.common_tp_work,                       120).setGravity(Gravity.START)),

    CD_DEPART(                   Properties.build(R.string.header_cd_depart,                     45)),
    DS_DEPART(                   Properties.build(R.string.header_ds_depart,                     120)),
    CD_SUPPLIER(                 Properties.build(R.string.header_cd_supplier,                   90)),
    DS_SUPPLIER(                 Properties.build(R.string.header_ds_supplier,                   150)),
    DS_BOXNUM(                    Properties.build(R.string.header_cd_boxno,                     90)),
    QT(                          Properties.build(R.string.header_qt,                            45, Type.SUM)),
    /**
     * The deprecated style, color and size columns remain as constants, so existing references
     * still compile, with a deprecation warning. DS_SERIAL between them is not deprecated.
     */
    @Deprecated CD_STYLE(                     Properties.build(R.string.header_cd_style,                      100)),
    @Deprecated CD_COLOR(                     Properties.build(R.string.header_cd_color,                      35)),
    DS_SERIAL(                   Properties.build(R.string.common_serial,                        200)),
    @Deprecated CD_SIZE(                      Properties.build(R.string.header_cd_size,                       35)),

    QT_STOCK(                    Properties.build(R.string.header_qt_stock,                      45, Type.SUM)),
    /**
     * TP_STOCK and TP_INVENTORY are identical apart from their name, both using
     * common_tp_inventory at width 45.
     */
    TP_STOCK(                    Properties.build(R.string.common_tp_inventory,                  45)),
    TP_INVENTORY(                Properties.build(R.string.common_tp_inventory,                  45)),

    /**
     * CD_WAYBILL takes its title from header_ds_waybill and DS_DELIVERY from header_delivery_dt,
     * so the on-screen title need not match the constant's prefix.
     */
    CD_WAYBILL(                   Properties.build(R.string.header_ds_waybill,                   130)),
    DS_DELIVERY(                 Properties.build(R.string.header_delivery_dt,                   85)),
    CD_TSHOP(                    Properties.build(R.string.header_cd_tshop,                      30)),
    CD_FSHOP(                    Properties.build(R.string.header_cd_fshop,                      30)),

    /**
     * Customer and warehouse each come as a narrow code column (30) and a wide description column
     * (150) that share one title resource.
     */
    CD_CUSTOMER(                    Properties.build(R.string.common_customer    ,                      30)),
    DS_CUSTOMER(                    Properties.build(R.string.common_customer    ,                      150)),

    CD_WAREHOUSE(                   Properties.build(R.string.common_warehouse    ,                      30)),
    DS_WAREHOUSE(                   Properties.build(R.string.common_warehouse   ,                      150)),

    DS_BOXINFO(                  Properties.build(R.string.c_header_ds_boxinfo,                     85)),
    TP_ASSORT(                  Properties.build(R.string.c_header_tp_assort,                     85)),
    DT_INVENTORY(                Properties.build(R.string.header_dt_inventory,                  85)),

    CD_ORDERBILL(                   Properties.build(R.string.header_cd_orderbill,                  120)),
    DS_LOCATION(                    Properties.build(R.string.header_location_num,                  110)),
    CD_ASSORT(                      Properties.build(R.string.header_cd_assort,                     75)),
    TP_STATUS(                      Properties.build(R.string.header_tp_status,                     90)),
    TYPE(                      Properties.build(R.string.common_type,                     80)),
    SEASON(                      Properties.build(R.string.header_season,                     80)),


    /**
     * TEMP0 to TEMP9 have no title resource and a width of -1, each tagged Type.TEMP. They are ten
     * placeholders distinguished only by name.
     */
    TEMP0(      Properties.build(-1, -1, Type.TEMP)),
    TEMP1(      Properties.build(-1, -1, Type.TEMP)),
    TEMP2(      Properties.build(-1, -1, Type.TEMP)),
    TEMP3(      Properties.build(-1, -1, Type.TEMP)),
    TEMP4(      Properties.build(-1, -1, Type.TEMP)),
    TEMP5(      Properties.build(-1, -1, Type.TEMP)),
    TEMP6(      Properties.build(-1, -1, Type.TEMP)),
    TEMP7(      Properties.build(-1, -1, Type.TEMP)),
    TEMP8(      Properties.build(-1, -1, Type.TEMP)),
    TEMP9(      Properties.build(-1, -1, Type.TEMP)),

    /**
     * DISPLAY and CODE close the list, and new constants go before the semicolon line. Reordering
     * constants changes ordinal() and the order returned by values().
     */
    DISPLAY (Properties.build(R.string.common_display,  150)),
    CODE (Properties.build(R.string.common_code,  30))
    ;

    /**
     * Holds the column settings. The getters read from this object on every call rather than
     * caching, so a later change to it shows in later getType, getWidth and similar calls.
     */
    Properties mProperties;

    DefHeader(Properties properties) {
        // Defaulting here means a column built without a type, such as TP_PRODUCT, reports
        // Type.NONE instead of null.
        if (properties.getHeaderType() == null)
            properties.setHeaderType(Type.NONE);
        mProperties = properties;
    }

    @Override
    public Type getType() {
        return mProperties.getHeaderType();
    }

    @StringRes
    @Override
    public int getTitleRes() {
        return mProperties.getTitleRes();
    }

    /**
     * Returns the width given to Properties.build unchanged, for example 115 for CD_BILL and -1
     * for each TEMP constant.
     */
    @Override
    public int getWidth() {
        return mProperties.getWidth();
    }

    /**
     * Gives START for the constants that chained setGravity, and for the rest the value
     * Properties.build assigned.
     */
    @Override
    public int getGravity() {
        return mProperties.getGravity();
    }
}
