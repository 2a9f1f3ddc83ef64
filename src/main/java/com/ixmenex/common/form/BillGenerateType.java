package com.ixmenex.common.form;

/**
 * Selects the numbering scheme; each constant's own comment names its scheme.
 */
public enum BillGenerateType {
    /**
     * 박스번호 채번 방식
     */
    BOX_NUMBER,
    /**
     * 로컬에서 seq로 차번하는 방식
     */
    LOCAL_SEQ
}
