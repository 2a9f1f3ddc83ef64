/*
 * Contract for one barcode type: match a code and report a mismatch.
 */
package com.ixmenex.common.utils.code;

import android.content.Context;

/**
 * 바코드 타입 명세
 */
public interface IBarcodeSpec {
    boolean is(String code);

    void showErrorToast(Context context, String code);
}
