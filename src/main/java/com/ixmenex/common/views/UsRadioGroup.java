/*
 * Radio group that fills itself with buttons from a PreDefine preset, chosen either in code
 * through setPreDefine or from the rgPreDefine XML attribute mapped by PreDefine.parse. Whenever
 * DefSetting.YN_RFID_BRAND is false, the RFID work option is kept disabled and WORK's initial
 * selection switches to barcode; setPreDefine, both setEnabled methods and getPreCheckedId each
 * apply that rule. The checked-change listener is also stored locally, so performCheckedChange can
 * invoke it on demand, for example to apply the current selection.
 */
package com.ixmenex.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.ixmenex.R;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.utils.DefSetting;

public class UsRadioGroup extends RadioGroup {

    /**
     * A copy of the listener last set, so performCheckedChange can call it directly; it is null
     * when none or null was set.
     */
    OnCheckedChangeListener mOnCheckedChangeListener;

    public UsRadioGroup(Context context) {
        super(context);
        init(null);
    }

    public UsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Resources res = getResources();
        // Padding comes from dimension resources on both construction paths, before any attribute
        // is read.
        setPadding(res.getDimensionPixelSize(R.dimen.padding_us_radio_group_left),
            res.getDimensionPixelSize(R.dimen.padding_us_radio_group_top),
            res.getDimensionPixelSize(R.dimen.padding_us_radio_group_right),
            res.getDimensionPixelSize(R.dimen.padding_us_radio_group_bottom));

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UsRadioGroup);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.UsRadioGroup_rgPreDefine:
                        // Numbers that parse does not list map to null, which setPreDefine
                        // ignores.
                        setPreDefine(PreDefine.parse(a.getInt(R.styleable.UsRadioGroup_rgPreDefine, -1)));
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Adds one equally weighted button per preset id, after any children already present, using
     * the id as the view id and getTextRes for the label. It then checks the preset's initial id
     * and attaches the preset listener if there is one.
     */
    public void setPreDefine(PreDefine preDefine) {

        if (preDefine == null) {
            return;
        }

        for (int id : preDefine.ids) {
            final UsRadioButton radioButton = new UsRadioButton(getContext());
            // Width 0 with weight 1 splits the row equally among the buttons in a horizontal
            // group.
            radioButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            radioButton.setText(PreDefine.getTextRes(id));
            radioButton.setId(id);

            if (preDefine == PreDefine.WORK && !DefSetting.YN_RFID_BRAND
                && id == R.id.rb_work_rfid) {
                radioButton.setEnabled(false);
            }

            addView(radioButton);
        }

        // The check runs before the preset listener is attached, so READ's listener does not see
        // the initial selection; performCurrentCheckedChange can deliver it.
        check(preDefine.getPreCheckedId());

        if (preDefine.onCheckedChangeListener != null) {
            setOnCheckedChangeListener(preDefine.onCheckedChangeListener);
        }
    }

    /**
     * Enables or disables one button by id; the RFID work button is forced off when YN_RFID_BRAND
     * is false, whatever value is passed.
     */
    public void setEnabled(boolean enabled, int id) {

        if (!DefSetting.YN_RFID_BRAND && id == R.id.rb_work_rfid) {
            enabled = false;
        }

        findViewById(id).setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Applies the state to every child, again forcing the RFID work button off while the RFID
        // flag is false.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (!DefSetting.YN_RFID_BRAND && view.getId() == R.id.rb_work_rfid) {
                view.setEnabled(false);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    public int getCheckedId() {
        return getCheckedRadioButtonId();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);

        mOnCheckedChangeListener = listener;
    }

    /**
     * Calls the stored listener as if checkedId had just been selected, without changing which
     * button is checked; returns false when no listener is set.
     */
    public boolean performCheckedChange(int checkedId) {

        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, checkedId);
            return true;
        }

        return false;
    }

    public boolean performCurrentCheckedChange() {
        return performCheckedChange(getCheckedId());
    }

    /**
     * Each constant's first id is the initially checked button and the remaining ids are the
     * buttons in display order; for example, TRANS_ALL starts on rb_trans_no and shows all, no and
     * yes. READ also carries a listener.
     */
    public enum PreDefine {
        TRANS(R.id.rb_trans_no, R.id.rb_trans_no, R.id.rb_trans_yes),
        TRANS_ALL(R.id.rb_trans_no, R.id.rb_trans_all, R.id.rb_trans_no, R.id.rb_trans_yes),
        INSPECTED(R.id.rb_inspected_n, R.id.rb_inspected_any, R.id.rb_inspected_n,
            R.id.rb_inspected_y),
        REGISTED(R.id.rb_registed_y, R.id.rb_registed_n, R.id.rb_registed_y),
        WORK(R.id.rb_work_rfid, R.id.rb_work_barcode, R.id.rb_work_rfid),
        DISPLAY(R.id.rb_display_style, R.id.rb_display_style, R.id.rb_display_rfid),
        /**
         * Multi turns scanner continuous reading on and single turns it off; other ids do nothing.
         */
        READ((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_read_multi:
                    ScannerHelper.SetContinousReading(true);
                    break;
                case R.id.rb_read_single:
                    ScannerHelper.SetContinousReading(false);
                    break;
            }
        }, R.id.rb_read_multi, R.id.rb_read_single, R.id.rb_read_multi),
        AUTO_MANUAL(R.id.rb_auto_auto, R.id.rb_auto_auto, R.id.rb_auto_manual),
        ENTIRE(R.id.rb_entire_entire, R.id.rb_entire_entire, R.id.rb_entire_part),
        STOCK(R.id.rb_stock_all, R.id.rb_stock_all, R.id.rb_stock_over, R.id.rb_stock_shortage),
        DATE(R.id.rb_date_delivery, R.id.rb_date_delivery, R.id.rb_date_enter),;

        int preCheckedId;
        int[] ids;
        final OnCheckedChangeListener onCheckedChangeListener;

        PreDefine(int preCheckedId, int... ids) {
            this.onCheckedChangeListener = null;
            this.preCheckedId = preCheckedId;
            this.ids = ids;
        }

        PreDefine(OnCheckedChangeListener onCheckedChangeListener, int preCheckedId, int... ids) {
            this.onCheckedChangeListener = onCheckedChangeListener;
            this.preCheckedId = preCheckedId;
            this.ids = ids;
        }

        /**
         * Maps the XML numbers 0 to 6 onto seven presets and returns null for any other value.
         * TRANS, TRANS_ALL, INSPECTED and REGISTED have no number, so they can only be set from
         * code.
         */
        public static PreDefine parse(int id) {
            switch (id) {
                case 0:
                    return WORK;
                case 1:
                    return DISPLAY;
                case 2:
                    return READ;
                case 3:
                    return AUTO_MANUAL;
                case 4:
                    return ENTIRE;
                case 5:
                    return STOCK;
                case 6:
                    return DATE;
            }

            return null;
        }

        public int getPreCheckedId() {

            // WORK starts on barcode instead of RFID when the RFID flag is false, matching the
            // disabled RFID button.
            if (this == PreDefine.WORK && !DefSetting.YN_RFID_BRAND) {
                return R.id.rb_work_barcode;
            }

            return preCheckedId;
        }

        /**
         * Returns the label string for a button id; several ids share a string, and an unknown id
         * returns 0.
         */
        public static int getTextRes(int intId) {
            switch (intId) {
                case R.id.rb_read_multi:
                    return R.string.common_box;
                case R.id.rb_read_single:
                    return R.string.common_pcs;

                case R.id.rb_trans_no:
                    return R.string.common_trans_not;
                case R.id.rb_trans_yes:
                    return R.string.common_trans;
                case R.id.rb_trans_all:
                    return R.string.common_all;

                case R.id.rb_work_barcode:
                    return R.string.common_barcode_loc;
                case R.id.rb_work_rfid:
                    return R.string.common_rfid;

                case R.id.rb_display_style:
                    return R.string.common_style;
                case R.id.rb_display_rfid:
                    return R.string.common_rfid;

                case R.id.rb_auto_auto:
                    return R.string.common_auto;
                case R.id.rb_auto_manual:
                    return R.string.common_manual;

                case R.id.rb_inspected_n:
                    return R.string.common_not_insped;
                case R.id.rb_inspected_y:
                    return R.string.common_insped;
                case R.id.rb_inspected_any:
                    return R.string.common_all;

                case R.id.rb_registed_n:
                    return R.string.common_registed_n;
                case R.id.rb_registed_y:
                    return R.string.common_registed_y;

                case R.id.rb_entire_part:
                    return R.string.common_taking_part;
                case R.id.rb_entire_entire:
                    return R.string.common_taking_all;
                case R.id.rb_stock_all:
                    return R.string.common_all;
                case R.id.rb_stock_over:
                    return R.string.common_over;
                case R.id.rb_stock_shortage:
                    return R.string.common_shortage;
                case R.id.rb_date_delivery:
                    return R.string.common_base_delivery;
                case R.id.rb_date_enter:
                    return R.string.common_base_enter;
            }

            return 0;
        }
    }
}
