/*
 * Builds the data for a batch of labels as a list of maps, one map per label. newParams opens a
 * Parameters builder, and add fills its own map. end appends that map to the outer list and
 * returns the outer LabelParameter, so calls can be chained.
 */
package com.ixmenex.printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 라벨 데이터. newParams() ~ end() 한 묶음이 라벨 한 장이다.
 */
public class LabelParameter {
    private final List<Map<String, Object>> mParams = new ArrayList<>();

    public Parameters newParams() {
        return new Parameters();
    }

    public List<Map<String, Object>> getParams() {
        return mParams;
    }

    public class Parameters {
        private final Map<String, Object> mValues = new HashMap<>();

        public Parameters add(String key, Object value) {
            mValues.put(key, value);
            return this;
        }

        /**
         * The same map instance is appended, so calling end twice prints that label twice, and a
         * Parameters never ended is never printed.
         */
        public LabelParameter end() {
            mParams.add(mValues);
            return LabelParameter.this;
        }
    }
}
