/*
 * Lists the three WMS screens that offer scanner options, which are picking delivery, packing
 * delivery and stock registration, and pairs each with the string resource of its title.
 */
package com.ixmenex.ncat.scanner;

import com.ixmenex.R;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;

public enum FormScannerOption implements AbstFormScannerOption {

    WMS_PICKING_DELIVERY_REGIST(R.string.scanner_option_title_wms_picking_delivery_regist),
    WMS_PACKING_DELIVERY_REGIST(R.string.scanner_option_title_wms_packing_delivery_regist),
    WMS_REGIST_STOCK(R.string.scanner_option_title_wms_regist_stock);

    public int titleRes;

    FormScannerOption(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public int titleRes() {
        return titleRes;
    }
}
