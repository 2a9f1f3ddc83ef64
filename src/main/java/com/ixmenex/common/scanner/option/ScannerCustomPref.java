/*
 * Declares the reader options as static constants, each tied to a preference key, a default and,
 * for int options, a fixed list of CDS choices. BoolValue binds to a CheckBox and IntValue to a
 * UsSpinner, and each picks its row layout in its constructor. numbered() and constants() build
 * the choice lists while the class initializes.
 */
package com.ixmenex.common.scanner.option;

import android.view.View;
import android.widget.CheckBox;

import co.kr.veldazo.sled.SDConsts;

import com.ixmenex.R;
import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.utils.preference.DefPref;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;
import com.ixmenex.common.views.UsSpinner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reader-specific setting shown in the scanner option dialog and saved in preferences. A value
 * never saved reads as its default, so get() is never null.
 */
public abstract class ScannerCustomPref<T> {
    /**
     * numbered("MODE ", 0, 5) gives six choices, MODE 0 to MODE 5, with codes "0" to "5".
     */
    public static final IntValue BLUEBIRD_RFMODE = new IntValue(R.string.scanner_custom_option_bluebird_rfmode, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("BLUEBIRD_RFMODE"), 0, numbered("MODE ", 0, 5));
    /**
     * Choices come from the int constants of SDConsts.RFRegion; the value is saved under the
     * shared DefPref key.
     */
    public static final IntValue BLUEBIRD_REGION = new IntValue(R.string.scanner_custom_option_bluebird_region, android.R.drawable.ic_menu_mapmode,
            DefPref.BLUEBIRD_REGION, SDConsts.RFRegion.KOREA, constants(SDConsts.RFRegion.class));
    public static final IntValue BLUEBIRD_RFTOGGLE = new IntValue(R.string.scanner_custom_option_bluebird_rftoggle, android.R.drawable.ic_menu_rotate,
            new TypeSafePrefObj.IntValue("BLUEBIRD_RFTOGGLE"), 1, new CDS(0, "OFF"), new CDS(1, "ON"));
    public static final IntValue BLUEBIRD_RFINVSESSIONTARGET = new IntValue(R.string.scanner_custom_option_bluebird_rfinvsessiontarget, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("BLUEBIRD_RFINVSESSIONTARGET"), 0, new CDS(0, "A"), new CDS(1, "B"));
    public static final IntValue BLUEBIRD_RFSESSION = new IntValue(R.string.scanner_custom_option_bluebird_rfsession, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("BLUEBIRD_RFSESSION"), 0, numbered("S", 0, 3));

    public static final IntValue ZEBRA_REGION = new IntValue(R.string.scanner_custom_option_zebra_region, android.R.drawable.ic_menu_mapmode,
            new TypeSafePrefObj.IntValue("ZEBRA_REGION"), 0, ZebraSettings.RegionIndex.choices());
    public static final IntValue ZEBRA_RFSESSION = new IntValue(R.string.scanner_custom_option_zebra_session, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("ZEBRA_RFSESSION"), 0, numbered("S", 0, 3));
    /**
     * Default 2 is the AB FLIP choice.
     */
    public static final IntValue ZEBRA_INVT_STATE = new IntValue(R.string.scanner_custom_option_zebra_inventory_state, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("ZEBRA_INVT_STATE"), 2, new CDS(0, "A"), new CDS(1, "B"), new CDS(2, "AB FLIP"));
    /**
     * Default 2 is the ALL choice.
     */
    public static final IntValue ZEBRA_SL_FLAG = new IntValue(R.string.scanner_custom_option_zebra_sl_flag, android.R.drawable.ic_menu_manage,
            new TypeSafePrefObj.IntValue("ZEBRA_SL_FLAG"), 2, new CDS(0, "ASSERTED"), new CDS(1, "DEASSERTED"), new CDS(2, "ALL"));

    public static final BoolValue MENU_ENABLE = new BoolValue(R.string.scanner_custom_option_swing_menu_enable, android.R.drawable.ic_menu_more,
            new TypeSafePrefObj.BoolValue("SWING_MENU_ENABLE"), true);

    private final int mNameRes;
    private final int mIconRes;
    /**
     * Row layout the dialog inflates for this option, fixed by the subclass.
     */
    private final int mLayoutId;

    /**
     * Package-private, so only classes in this package, such as BoolValue and IntValue, can add
     * options.
     */
    ScannerCustomPref(int nameRes, int iconRes, int layoutId) {
        mNameRes = nameRes;
        mIconRes = iconRes;
        mLayoutId = layoutId;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * Returns true here; neither BoolValue nor IntValue overrides it.
     */
    public boolean useCustomSetting() {
        return true;
    }

    public abstract T get();

    /**
     * Shows the current value in the item's value view (cb_value or spn_value).
     */
    public abstract void onOptionViewCreated(View valueView);

    public static class BoolValue extends ScannerCustomPref<Boolean> {
        private final TypeSafePrefObj<Boolean> mPref;
        private final boolean mDefault;

        BoolValue(int nameRes, int iconRes, TypeSafePrefObj<Boolean> pref, boolean def) {
            super(nameRes, iconRes, R.layout.item_scanner_custom_bool);
            mPref = pref;
            mDefault = def;
        }

        @Override
        public Boolean get() {
            Boolean v = mPref.get();
            return v == null ? mDefault : v;
        }

        public void set(boolean value) {
            mPref.set(value);
        }

        @Override
        public void onOptionViewCreated(View valueView) {
            ((CheckBox) valueView).setChecked(get());
        }
    }

    /**
     * The spinner's CDS codes are the int values as strings.
     */
    public static class IntValue extends ScannerCustomPref<Integer> {
        private final TypeSafePrefObj<Integer> mPref;
        private final int mDefault;
        /**
         * Spinner choices in the order given; the varargs array is stored as is.
         */
        private final CDS[] mChoices;

        IntValue(int nameRes, int iconRes, TypeSafePrefObj<Integer> pref, int def, CDS... choices) {
            super(nameRes, iconRes, R.layout.item_scanner_custom_int);
            mPref = pref;
            mDefault = def;
            mChoices = choices;
        }

        @Override
        public Integer get() {
            Integer v = mPref.get();
            return v == null ? mDefault : v;
        }

        public void set(int value) {
            mPref.set(value);
        }

        @Override
        public void onOptionViewCreated(View valueView) {
            UsSpinner spinner = (UsSpinner) valueView;
            // Cleared first so binding the same spinner again does not add the choices twice.
            spinner.clear();
            for (CDS cds : mChoices)
                spinner.add(cds);
            spinner.setDisplayType(UsSpinner.DISPLAY_TYPE_ONLY_DISPLAY);
            // Selects by code as text: a stored 2 selects the choice with code "2".
            spinner.setSilentlyBy(CDS.Type.CODE, String.valueOf(get()));
        }
    }

    /**
     * Inclusive range: numbered("S", 0, 3) makes four entries S0, S1, S2 and S3 with codes "0" to
     * "3", each at array index i - from.
     */
    private static CDS[] numbered(String prefix, int from, int to) {
        CDS[] choices = new CDS[to - from + 1];
        for (int i = from; i <= to; i++)
            choices[i - from] = new CDS(i, prefix + i);
        return choices;
    }

    /**
     * The int constants of a class, by value: name shown, value as code.
     */
    private static CDS[] constants(Class<?> cls) {
        List<CDS> list = new ArrayList<>();
        // getFields returns public fields, inherited ones included; only static int fields become
        // choices, read with getInt(null) since they are static.
        for (Field f : cls.getFields()) {
            try {
                if (f.getType() == int.class && Modifier.isStatic(f.getModifiers()))
                    list.add(new CDS(f.getInt(null), f.getName()));
            } catch (IllegalAccessException ignored) {
            }
        }
        // Sorted by numeric value, so the spinner lists constants in value order whatever order
        // reflection returned them in.
        Collections.sort(list, (a, b) -> Integer.compare(a.getIntCode(), b.getIntCode()));
        return list.toArray(new CDS[0]);
    }
}
