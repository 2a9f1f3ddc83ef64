package com.ixmenex.common.domain;

import java.util.Objects;

public class CDSList extends UsList<CDS> {

    /**
     * type 값이 v 인 첫 항목, 없으면 null.
     */
    public CDS get(CDS.Type type, String v) {
        return find(cds -> Objects.equals(cds.get(type), v));
    }

    /**
     * 비어 있으면 null.
     */
    public CDS getLast() {
        return isEmpty() ? null : get(size() - 1);
    }
}
