package com.ixmenex.common.utils.code;

import android.content.Context;

import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.project.ProjectManager;

import java.util.Arrays;

/**
 * @apiNote 바코드 타입 명세
 */
public enum DefBarcodeSpec implements IBarcodeSpec {
    /**
     * 송장수불검사
     */
    BILL_FACT_DELIVERY_INSP,
    /**
     * 박스번호 RT 납품
     */
    BOX_NUMBER_RT_DELIVERY,
    /**
     * 박스번호 RT 본사입고(피킹)
     */
    BOX_NUMBER_RT_ENTER,
    /**
     * 박스번호 본사 반품
     */
    BOX_NUMBER_RETURN,
    /**
     * 박스번호 본사 입고
     */
    BOX_NUMBER_ENTER,
    /**
     * 상품 바코드
     */
    PRODUCT,
    /**
     * UID 스티커 바코드
     */
    UID;

    /**
     * 바코드 조회
     *
     * @param code  스캔된 바코드
     * @param specs 찾으려는 바코드 (설정된 우선 순서로 파싱된다)
     * @return 파싱된 바코드 타입
     */
    public static DefBarcodeSpec parse(String code, DefBarcodeSpec... specs) {
        // Sorts the caller's array in place, so the order the caller passed in is lost. The spec
        // with the lower order value is tried first.
        Arrays.sort(specs, (o1, o2) -> ProjectManager.onScannerSettingListener().orderDiscernDefBarcodeSpec(o1)
                - ProjectManager.onScannerSettingListener().orderDiscernDefBarcodeSpec(o2));
        // The first spec that matches wins. Null means nothing matched or no specs were given.
        for (DefBarcodeSpec spec : specs) {
            if (spec.is(code))
                return spec;
        }
        return null;
    }

    @Override
    public boolean is(String code) {
        return ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(this, code);
    }

    public String getErrorMsg(Context context, String code) {
        return ProjectManager.onScannerSettingListener().getDefBarcodeSpecErrorString(context, this, code);
    }

    @Override
    public void showErrorToast(Context context, String code) {
        String errorMsg = getErrorMsg(context, code);
        // The listener may give no message for a spec, and then no toast is shown.
        if (errorMsg != null)
            UsToast.show(context, errorMsg);
    }
}
