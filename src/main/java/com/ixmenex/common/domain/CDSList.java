package com.ixmenex.common.domain;

import java.util.Objects;

public class CDSList extends UsList<CDS> {

    /**
     * type 값이 v 인 첫 항목, 없으면 null.
     */
    public CDS get(CDS.Type type, String v) {
        for (CDS cds : this) {
            if (Objects.equals(cds.get(type), v)) return cds;
        }
        return null;
    }

    /**
     * 비어 있으면 null.
     */
    public CDS getLast() {
        return isEmpty() ? null : get(size() - 1);
    }
}
