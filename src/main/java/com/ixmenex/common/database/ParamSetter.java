package com.ixmenex.common.database;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL 의 :KEY 자리를 값으로 바꾼다. 쿼리는 바인딩 없이 실행되므로 값은 따옴표를 이스케이프한 리터럴 본문이다.
 * (따옴표 자체는 쿼리 쪽 ':KEY' 에 있다.)
 */
public abstract class ParamSetter {
    private final String mKey;
    String mText = "";

    ParamSetter(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public abstract void setValue(Object value);

    public String apply(String sql) {
        return replace(sql, ":" + Pattern.quote(mKey), mText);
    }

    /**
     * 키 경계에서만 바꾼다 (DT 가 DT_FROM 을 건드리지 않도록).
     */
    static String replace(String sql, String keyRegex, String text) {
        return sql.replaceAll(keyRegex + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(text));
    }

    static String escape(Object value) {
        return value == null ? "" : String.valueOf(value).replace("'", "''");
    }

    public static class HandleString extends ParamSetter {
        public HandleString(String key) {
            super(key);
        }

        @Override
        public void setValue(Object value) {
            mText = escape(value);
        }
    }

    /**
     * Y / N, null 은 전체(%): 쿼리는 YN_x LIKE ':YN_x' 로 비교한다.
     */
    public static class HandleBoolean extends ParamSetter {
        public HandleBoolean(String key) {
            super(key);
        }

        @Override
        public void setValue(Object value) {
            mText = value == null ? "%" : (Boolean) value ? "Y" : "N";
        }
    }

    public static class HandleInteger extends ParamSetter {
        public HandleInteger(String key) {
            super(key);
        }

        @Override
        public void setValue(Object value) {
            mText = value == null ? "" : String.valueOf(value);
        }
    }

    /**
     * IN (:KEY) 에 'a','b' 를 넣는다.
     */
    public static class HandleListString extends ParamSetter {
        public HandleListString(String key) {
            super(key);
        }

        @Override
        public void setValue(Object value) {
            StringBuilder sb = new StringBuilder();
            if (value != null)
                for (Object item : (Iterable<?>) value)
                    sb.append(sb.length() == 0 ? "'" : ",'").append(escape(item)).append("'");
            mText = sb.toString();
        }
    }

    /**
     * 세션 값 (회사, 부서...) 을 모든 쿼리에 채우는 기본 설정자. 모르는 키의 값은 null (빈 문자열로 치환).
     */
    public static class Fixed extends ParamSetter {
        final OnApplyListener mListener;

        public Fixed(OnApplyListener listener) {
            super(null);
            mListener = listener;
        }

        @Override
        public void setValue(Object value) {
        }

        @Override
        public String apply(String sql) {
            for (String key : mListener.keys())
                sql = replace(sql, ":" + Pattern.quote(key), escape(mListener.value(key)));
            return sql;
        }

        public interface OnApplyListener {
            String value(String key);

            List<String> keys();
        }
    }
}
