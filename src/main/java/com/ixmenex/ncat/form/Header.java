/*
 * Defines the list columns that adapters add with addHeader and that rows address with row.cell.
 * Each constant wraps a Properties holding a title string resource, a column width and an optional
 * column type such as INDEX, SUM or CHECKBOX. The AbstHeader getters read these values straight
 * from that object.
 */
package com.ixmenex.ncat.form;

import com.ixmenex.R;
import com.ixmenex.common.views.listview.AbstHeader;
import com.ixmenex.common.views.listview.Properties;

public enum Header implements AbstHeader {
        Index(Properties.build(R.string.header_no,     27, Type.INDEX)),
        CD_PROD(Properties.build(R.string.header_cd_prod,     100)),
        QT_INSP(Properties.build(R.string.header_qt_insp,     45, Type.SUM)),
        /**
         * The checkbox column has -1 in place of a title resource. Form_Wms_Trans reads and writes
         * its state as the text "T" or "F".
         */
        CHECK(Properties.build(    -1,     30, Type.CHECKBOX)),
        NO_LINE(Properties.build(0+R.string.header_no,     30)),
        DS_BARCODE(Properties.build(0+R.string.header_ds_barcode,     120)),
        QT_ORDER_TOTAL(Properties.build(R.string.header_qt_order_total,     40, Type.SUM)),
        QT_ORDER(Properties.build(R.string.header_qt_order,     40, Type.SUM)),
        QT(Properties.build(R.string.header_qt,     45, Type.SUM)),
        DT(Properties.build(R.string.header_dt,     85)),
        DT_ORDER(Properties.build(R.string.header_dt_order,     85)),
        CD_ORDERBILL(Properties.build(R.string.header_cd_orderbill,     95)),
        CD_WORKBILL(Properties.build(R.string.header_cd_workbill,     70)),
        DS_SHOP(Properties.build(R.string.header_ds_shop,     70)),
        CD_SHOP(Properties.build(R.string.header_cd_shop,     40)),
        DS_WAREHOUSE(Properties.build(R.string.header_ds_warehouse, 100)),
        DS_REMARK(Properties.build(R.string.header_ds_remark,     100)),
        YN_TRANS(Properties.build(R.string.header_yn_trans,     45)),
        CD_CODE(Properties.build(R.string.header_cd_code, 45)),
        DS_CODE(Properties.build(R.string.header_ds_code, 130)),

        CD_DELI_ORDERBILL(Properties.build(R.string.header_cd_deli_order_bill, 110)),
        CD_PICKING_DELIBILL(Properties.build(R.string.header_cd_picking_deli_bill, 135)),
        DT_PICKING(Properties.build(R.string.header_dt_picking, 70)),
        QT_PICKING(Properties.build(R.string.header_qt_picking, 60, Type.SUM)),
        DS_CATEGORY(Properties.build(R.string.header_ds_category, 65)),
        DS_CATEGORY1(Properties.build(R.string.header_ds_category1, 130)),
        CD_DEPART(Properties.build(R.string.header_cd_depart, 45)),
        DS_DEPART(Properties.build(R.string.header_ds_depart, 120)),
        CD_STYLE(Properties.build(R.string.header_cd_style, 80)),
        CD_COLOR(Properties.build(R.string.header_cd_color, 40)),
        CD_SIZE(Properties.build(R.string.header_cd_size, 45)),

        SUCCESS(Properties.build(R.string.common_success, 25)),
        QT_DELIVERY(Properties.build(R.string.header_qt_delivery, 40, Type.SUM)),
        QT_PACK(Properties.build(R.string.header_qt_pack, 40, Type.SUM)),
        QT_STOCK(Properties.build(R.string.header_qt_stock, 40, Type.SUM)),
        LOCATION(Properties.build(R.string.header_location, 59)),
        QT_REAL(Properties.build(R.string.header_qt_real, 45, Type.SUM)),
        /**
         * Uses the same title resource as CD_WORKBILL but a narrower width, 60 against 70.
         */
        CD_BILL(Properties.build(R.string.header_cd_workbill, 60)),

        DS_FLOORS(Properties.build(R.string.header_ds_floors, 100)),
        YN_CLOSE(Properties.build(R.string.header_yn_close, 45)),
        DT_TRANS(Properties.build(R.string.header_dt_trans, 70));

        /**
         * Each constant has one Properties object for its lifetime.
         */
        Properties mProperties;

        /**
         * A constant built without a type gets Type.NONE, so getType returns NONE rather than null
         * for it.
         */
        Header(Properties properties){
                if(properties.getHeaderType() == null)
                        properties.setHeaderType(Type.NONE);
                this.mProperties = properties;
        }

        @Override
        public Type getType() {
                return mProperties.getHeaderType();
        }

        @Override
        public int getTitleRes() {
                return mProperties.getTitleRes();
        }

        @Override
        public int getWidth() {
                return mProperties.getWidth();
        }
}
