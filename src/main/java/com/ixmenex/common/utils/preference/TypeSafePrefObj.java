/*
 * Wraps one SharedPreferences key as a typed value with get, set, exist and remove. The abstract
 * base holds the file name, key and default, and opens the file through DefPref.getPreference on
 * every call. It leaves only the typed read and write to each subclass's _get and _set, and set
 * then applies the edit. Booleans, strings and integers use the native preference types, while
 * objects, CDS values and JsonObject are stored as Gson JSON strings. EnumValue is not a subclass:
 * it keeps the constant's name in a StringValue and maps it back to a constant on read.
 */
package com.ixmenex.common.utils.preference;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixmenex.common.domain.CDS;

import java.util.ArrayList;
import java.util.List;

/**
 * 안드로이드 Application내부에서 공용으로 사용하는 Preference의 Type을 구현.
 * <p/>
 * 다음과 같이 사용.
 * <pre>{@code
 * DefPref.CHECK_SAVE_ID.set(flag); // set
 * boolean flag = DefPref.CHECK_SAVE_ID.get(); // get
 * }</pre>
 */
public abstract class TypeSafePrefObj<T> {
    /**
     * These fields are package-visible so DefPref can change key on a shared entry; every read and
     * write uses the current key, so a change affects all later calls.
     */
    String prefName;
    String key;
    /**
     * Returned by each subclass's read when the key is absent; it may be null.
     */
    T defValue;

    private static final String TAG = TypeSafePrefObj.class.getSimpleName();
    public static final String DEFALT_PREF_NAME = "UsPref";

    /**
     * Uses the shared file DEFALT_PREF_NAME and a null default.
     */
    public TypeSafePrefObj(String key) {
        this(DEFALT_PREF_NAME, key, null);
    }

    public TypeSafePrefObj(String key, T defValue) {
        this(DEFALT_PREF_NAME, key, defValue);
    }

    /**
     * @param preferenceName 사용할 SharedPreferences 파일 이름
     * @param key            데이터를 설정하기 위해 사용할 키
     * @param defValue       데이터를 만들거나 읽을 때의 기본값
     */
    public TypeSafePrefObj(String preferenceName, String key, T defValue) {
        this.prefName = preferenceName;
        this.key = key;
        this.defValue = defValue;
    }

    /**
     * 설정
     *
     * @param value 설정하려는 값 (설정하려는 값의 타입 T)
     */
    public final void set(T value) {
        // _set only stages the change. apply() updates the in-memory values at once and writes to
        // disk in the background, so a following get already sees the new value.
        SharedPreferences.Editor editor = DefPref.getPreference(prefName).edit();
        _set(editor, value).apply();
    }

    /**
     * 읽기
     *
     * @return 읽으려는 값 (읽으려는 값의 타입 T)
     */
    public final T get() {
        return _get(DefPref.getPreference(prefName));
    }

    /**
     * 기본값
     *
     * @return 기본값 (기본값의 타입 T)
     */
    public final T getDefValue() {
        return defValue;
    }

    /**
     * 데이터 존재 여부 확인
     *
     * @return 데이터 존재 여부
     */
    public boolean exist() {
        // Checks only for the key, so a stored value equal to the default still counts as
        // existing.
        return DefPref.getPreference(prefName).contains(performKey());
    }

    /**
     * 데이터 삭제
     */
    public void remove() {
        SharedPreferences.Editor editor = DefPref.getPreference(prefName).edit();
        editor.remove(performKey()).apply();
    }

    private String performKey() {
        return key;
    }

    protected abstract T _get(SharedPreferences pref);

    protected abstract SharedPreferences.Editor _set(SharedPreferences.Editor editor, T value);

    public static class BoolValue extends TypeSafePrefObj<Boolean> {
        public BoolValue(String key) {
            super(key);
        }

        public BoolValue(String key, Boolean defValue) {
            super(key, defValue);
        }

        public BoolValue(String preferenceName, String key, Boolean defValue) {
            super(preferenceName, key, defValue);
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, Boolean value) {
            return editor.putBoolean(key, value);
        }

        @Override
        protected Boolean _get(SharedPreferences pref) {
            // Reads the raw map instead of calling getBoolean, so a value saved as a string is
            // converted rather than throwing ClassCastException.
            Object value = pref.getAll().get(key);
            if (value == null) {
                return defValue;
            }
            // 문자열로 저장된 값은 "Y"일 때 true로 처리.
            if (value.getClass() == String.class) {
                // Case-insensitive match, so "y" gives true, while "N" and even "true" give false.
                return ((String) value).toUpperCase().equals("Y") ? true : false;
            } else if (value.getClass() == Boolean.class) {
                return (Boolean) value;
            } else {
                // Any other stored type, such as an int, falls back to the default.
                return defValue;
            }
        }
    }

    public static class StringValue extends TypeSafePrefObj<String> {
        public StringValue(String key) {
            super(key);
        }

        public StringValue(String key, String defValue) {
            super(key, defValue);
        }

        public StringValue(String preferenceName, String key, String defValue) {
            super(preferenceName, key, defValue);
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, String value) {
            return editor.putString(key, value);
        }

        @Override
        protected String _get(SharedPreferences pref) {
            return pref.getString(key, defValue);
        }
    }

    public static class IntValue extends TypeSafePrefObj<Integer> {
        public IntValue(String key) {
            super(key);
        }

        public IntValue(String key, Integer defValue) {
            super(key, defValue);
        }

        public IntValue(String preferenceName, String key, Integer defValue) {
            super(preferenceName, key, defValue);
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, Integer value) {
            return editor.putInt(key, value);
        }

        @Override
        protected Integer _get(SharedPreferences pref) {
            // getInt cannot return null, so with no default the key is checked first: an absent
            // key gives null and a stored 5 gives 5.
            if (defValue == null) {
                // 기본값이 없으면 저장된 값이 없을 때 null 반환
                return pref.contains(key) ? Integer.valueOf(pref.getInt(key, 0)) : null;
            }
            // With a default, an absent key yields that default; for example,
            // LAST_INQUIRY_BASE_WEEK reads 7.
            return pref.getInt(key, defValue);
        }
    }

    public static class Json<T> extends TypeSafePrefObj<T> {
        /**
         * Needed because Gson cannot recover T at runtime; fromJson builds an instance of this
         * class.
         */
        Class<T> mCls;

        public Json(Class<T> cls, String key) {
            super(key);
            this.mCls = cls;
        }

        public Json(Class<T> cls, String key, T defValue) {
            super(key, defValue);
            this.mCls = cls;
        }

        public Json(Class<T> cls, String preferenceName, String key, T defValue) {
            super(preferenceName, key, defValue);
            this.mCls = cls;
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, T value) {
            String json = new Gson().toJson(value);
            return editor.putString(key, json);
        }

        @Override
        protected T _get(SharedPreferences pref) {
            String json = pref.getString(key, null);
            // An absent key returns the default without parsing; a stored string is parsed with
            // Gson into mCls.
            return json == null ? defValue : new Gson().fromJson(json, mCls);
        }
    }

    public static class CdsValue extends TypeSafePrefObj<CDS> {
        public CdsValue(String key) {
            super(key);
        }

        public CdsValue(String key, CDS defValue) {
            super(key, defValue);
        }

        public CdsValue(String preferenceName, String key, CDS defValue) {
            super(preferenceName, key, defValue);
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, CDS val) {
            String json = new Gson().toJson(val);
            return editor.putString(key, json);
        }

        @Override
        protected CDS _get(SharedPreferences pref) {
            String json = pref.getString(key, null);
            // Works like Json<T> but is fixed to CDS, so the default, such as the printer entry's
            // CDS, is used only when no JSON is stored.
            return json == null ? defValue : new Gson().fromJson(json, CDS.class);
        }
    }

    public static class JsonValue extends TypeSafePrefObj<JsonObject> {
        public JsonValue(String key) {
            super(key);
        }

        public JsonValue(String key, JsonObject value) {
            super(key, value);
        }

        public JsonValue(String preferenceName, String key, JsonObject value) {
            super(preferenceName, key, value);
        }

        @Override
        protected SharedPreferences.Editor _set(SharedPreferences.Editor editor, JsonObject val) {
            String json = new Gson().toJson(val);
            return editor.putString(key, json);
        }

        @Override
        protected JsonObject _get(SharedPreferences pref) {
            String json = pref.getString(key, null);
            return json == null ? defValue : new Gson().fromJson(json, JsonObject.class);
        }
    }

    /**
     * Lists the enum's constants once at construction and persists only the chosen constant's
     * name.
     */
    public static class EnumValue<E extends Enum> {
        List<E> list = new ArrayList<E>();
        StringValue stringValue;

        public EnumValue(Class<E> e, String key) {
            this(e, DEFALT_PREF_NAME, key, null);
        }

        public EnumValue(Class<E> e, String key, E defValue) {
            this(e, DEFALT_PREF_NAME, key, defValue);
        }

        public EnumValue(Class<E> e, String preferenceName, String key, E defValue) {
            // asSubclass checks at runtime that e is an Enum type before its constants are listed.
            for (Enum t : e.asSubclass(Enum.class).getEnumConstants()) {
                list.add((E) t);
            }
            // Keeps the default as its name, so getDefValue maps it back to a constant through the
            // same lookup.
            stringValue = new StringValue(preferenceName, key, defValue == null ? null : defValue
                    .name());
        }

        public void set(E type) {
            stringValue.set(type.name());
        }

        public E get() {
            // A stored name that matches no constant, for example after a constant is renamed,
            // reads as the default instead.
            E type = getByName(stringValue.get());
            return type == null ? getDefValue() : type;
        }

        public E getDefValue() {
            return getByName(stringValue.getDefValue());
        }

        /**
         * Linear search over the constants by exact, case-sensitive name; null in gives null out.
         */
        private E getByName(String name) {
            if (name == null) {
                return null;
            }
            for (E type : list) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }

        public boolean exist() {
            return stringValue.exist();
        }

        public void remove() {
            stringValue.remove();
        }
    }
}
