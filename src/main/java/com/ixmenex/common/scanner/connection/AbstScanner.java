/*
 * Base for scanner connections, holding the context, listener, Bluetooth address, reading flags,
 * filter and volume shared by subclasses. Volume and per-option power are persisted as JSON under
 * a preference keyed by scanner class, loaded over the defaults by loadSetting and written by
 * saveSetting. showScannerOption builds a dialog from the custom settings and the form options
 * found in the main menu, and on confirm writes each value back, saves, and reapplies it.
 * Connection control and device commands are left abstract.
 */
package com.ixmenex.common.scanner.connection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixmenex.R;
import com.ixmenex.common.app.menu.AbstMain;
import com.ixmenex.common.app.menu.AbstSubGroup;
import com.ixmenex.common.app.menu.BaseSub;
import com.ixmenex.common.app.menu.FormSub;
import com.ixmenex.common.app.menu.MenuType;
import com.ixmenex.common.dialog.AbstListenDialog;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.scanner.OnScannerListener;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.Power;
import com.ixmenex.common.scanner.option.ScannerCustomPref;
import com.ixmenex.common.scanner.option.ScannerSetting;
import com.ixmenex.common.scanner.option.Volume;
import com.ixmenex.common.utils.DefCommon;
import com.ixmenex.common.utils.preference.TypeSafePrefObj;
import com.ixmenex.common.views.UsSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public abstract class AbstScanner implements AbstFormScannerOption.Optionable {
    public AbstScanner(Context context, OnScannerListener l, String bAddr) {
        mContext = context;
        mListener = l;
        mBluetoothAddress = bAddr;
        // The key is "SETTING_" plus the upper-cased class name, except that any Bluebird instance
        // uses "SETTING_BLUEBIRD", so all Bluebird subclasses share one saved setting.
        mSettingPref = new TypeSafePrefObj.StringValue("SETTING_" + (this instanceof Bluebird ? Bluebird.class.getSimpleName() : getClass().getSimpleName()).toUpperCase());
    }

    private final TypeSafePrefObj.StringValue mSettingPref;

    protected Context mContext;
    protected OnScannerListener mListener;
    public OnScannerListener scannerListener() { return mListener; }
    public void setScannerListener(OnScannerListener l) { mListener = l; }

    protected String mBluetoothAddress = "";
    public String address() { return mBluetoothAddress; }

    protected boolean waitUntilReading = true;
    protected boolean continousReading = true;
    protected boolean onlyNewTag = false;
    /**
     * Nothing here adds to it; clear() empties it.
     */
    protected Set<String> readTagSet = new HashSet<>();

    private Volume mVolume = Volume.HIGH;
    protected void setVolume(Volume volume) {
        mVolume = volume;
    }
    protected Volume getVolume() { return mVolume; }

    protected abstract void applyCustomSetting(ScannerCustomPref item);
    protected abstract List<ScannerCustomPref> getCustomSettings();

    /**
     * Starts from getDefaultSetting, then overlays the saved volume and only those saved powers
     * whose option is already a key in the defaults, so stale options are dropped and the key set
     * never grows. Blank text keeps the defaults; an exception is printed and whatever was built
     * so far is returned.
     */
    protected ScannerSetting loadSetting() {
        ScannerSetting setting = getDefaultSetting();
        try {
            String modelPower = mSettingPref.get();
            if (!DefCommon.isNullOrBlank(modelPower)) {
                ScannerSetting savedSetting = ScannerSetting.fromJson(modelPower);
                setting.setVolume(savedSetting.getVolume());
                for (Map.Entry<AbstFormScannerOption, Power> entry : savedSetting.getPowers().entrySet()) {
                    if (setting.getPowers().containsKey(entry.getKey()))
                        setting.getPowers().put(entry.getKey(), entry.getValue());
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return setting;
    }
    /**
     * Serializes the whole setting with Gson; a failure is only printed, leaving the previous
     * value stored.
     */
    protected void saveSetting(ScannerSetting setting) {
        try {
            mSettingPref.set(new Gson().toJson(setting));
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Applies each item in list order; a null list does nothing.
     */
    public final void applyCustomSettings() {
        List<ScannerCustomPref> itemList = getCustomSettings();
        if (itemList != null) {
            for (ScannerCustomPref item : itemList)
                applyCustomSetting(item);
        }
    }

    /**
     * Shows a dialog with one row per custom setting, a volume slider and one power slider per
     * distinct form option reachable from the menu; nothing is stored until confirmed.
     */
    public void showScannerOption(AbstMain abstMain, MenuType from) {
        final List<View> poweredOptionViews = new ArrayList<>();
        final View root = View.inflate(mContext, R.layout.dlg_scanner_option, null);

        final List<ScannerCustomPref> customSettings = getCustomSettings();
        final Map<ScannerCustomPref, View> viewMap = new HashMap<>();

        // The custom header stays in its layout default state when there are no custom settings.
        if (customSettings != null && customSettings.size() != 0) {
            root.findViewById(R.id.dlg_scanner_option_header_custom).setVisibility(View.VISIBLE);
            LinearLayout llBodyCustom = root.findViewById(R.id.dlg_scanner_option_body_custom);
            for (ScannerCustomPref item : customSettings) {
                View icsView = View.inflate(mContext, item.getLayoutId(), null);
                ((ImageView) icsView.findViewById(R.id.iv_icon)).setImageDrawable(mContext.getResources().getDrawable(item.getIconRes()));
                ((TextView) icsView.findViewById(R.id.tv_name)).setText(item.getNameRes());
                View valueView = null;
                if (item instanceof ScannerCustomPref.BoolValue) {
                    valueView = icsView.findViewById(R.id.cb_value);
                    item.onOptionViewCreated(valueView);
                }
                else if (item instanceof ScannerCustomPref.IntValue) {
                    valueView = icsView.findViewById(R.id.spn_value);
                    item.onOptionViewCreated(valueView);
                }
                // Items that are neither BoolValue nor IntValue get no row and are never written
                // back.
                if (valueView != null) {
                    icsView.setTag(valueView);
                    llBodyCustom.addView(icsView);
                    viewMap.put(item, valueView);

                    // Hidden rows remain in viewMap, so their values are still saved and applied
                    // on confirm.
                    icsView.setVisibility(item.useCustomSetting() ? View.VISIBLE : View.GONE);
                }
            }
        }

        final ViewGroup body = root.findViewById(R.id.dlg_scanner_option_body);
        final ScannerSetting setting = loadSetting();

        // Volume 설정
        final DiscreteSeekBar seekBarVolume = root.findViewById(R.id.seekBarVolume);
        Volume volume = setting.getVolume();

        // Slider positions are Volume ordinals bounded per scanner; transformToString turns a
        // position back into a Volume by index, so the enum order must match the slider scale.
        seekBarVolume.setMin(Volume.min(this).ordinal());
        seekBarVolume.setMax(Volume.max(this).ordinal());
        seekBarVolume.setProgress(volume.ordinal());
        seekBarVolume.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) { return value; }
            @Override
            public boolean useStringTransform() { return true; }
            @Override
            public String transformToString(int value) {
                return mContext.getResources().getString(Volume.values()[value].getTitleRes());
            }
        });

        // Quick menus are scanned before groups, and contains() keeps one entry per option, so an
        // option shared by several forms gets a single slider.
        List<AbstFormScannerOption> options = new ArrayList<>();
        for (BaseSub baseSub : abstMain.getQuickMenus()) {
            if (baseSub instanceof FormSub) {
                FormSub fs = (FormSub) baseSub;
                if (fs.getOption() != null && !options.contains(fs.getOption()))
                    options.add(fs.getOption());
            }
        }
        for (AbstSubGroup g : abstMain.getGroups()) {
            for (BaseSub baseSub : g.getSubs()) {
                if (baseSub instanceof FormSub) {
                    FormSub fs = (FormSub) baseSub;
                    if (fs.getOption() != null && !options.contains(fs.getOption()))
                        options.add(fs.getOption());
                }
            }
        }

        root.findViewById(R.id.dlg_scanner_option_header_power).setVisibility(options.size() == 0 ? View.GONE : View.VISIBLE);

        // Power 설정
        for (AbstFormScannerOption option : options) {
            Power power = setting.getPower(option);
            // Options without a stored power, or titled with either excluded string resource, get
            // no slider, so this dialog leaves their power unchanged.
            if (power != null && option.titleRes() != R.string.submenu_title_cmn_rfiduid_encode && option.titleRes() != R.string.sub_title_cmn_tag_write) {
                View item = View.inflate(mContext, R.layout.dlg_scanner_option_item, null);
                TextView tvTitle = item.findViewById(R.id.dlg_scanner_option_item_title);
                tvTitle.setText(mContext.getString(option.titleRes()));
                tvTitle.setTag(option);
                DiscreteSeekBar seekBar = item.findViewById(R.id.dlg_scanner_option_item_seekBar);
                seekBar.setMin(Power.min(this).ordinal());
                seekBar.setMax(Power.max(this).ordinal());
                seekBar.setProgress(power.ordinal());
                seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        // Only the shown number is shifted: ordinal 0 displays as 1, while the
                        // stored value stays the ordinal.
                        return value + 1;
                    }
                });
                poweredOptionViews.add(item);
                body.addView(item);
            }
        }

        // Runs on confirm: each custom item is set from its view (IntValue parses the selected
        // item's code as an int) and applied at once, then volume and powers are stored.
        UsDlgSimple.build(mContext, (AbstListenDialog.OnListenDialogListener) () -> {
            if (viewMap.size() != 0) {
                for (Map.Entry<ScannerCustomPref, View> entry : viewMap.entrySet()) {
                    if (entry.getKey() instanceof ScannerCustomPref.BoolValue)
                        ((ScannerCustomPref.BoolValue) entry.getKey()).set(((CheckBox) entry.getValue()).isChecked());
                    else if (entry.getKey() instanceof ScannerCustomPref.IntValue)
                        ((ScannerCustomPref.IntValue) entry.getKey()).set(Integer.parseInt(((UsSpinner)entry.getValue()).getSelectedCDS().getCode()));
                    applyCustomSetting(entry.getKey());
                }
            }

            // setVolume changes the live volume used by playSound; the setting copy is what gets
            // persisted.
            Volume new_volume = Volume.values()[seekBarVolume.getProgress()];
            setVolume(new_volume);
            setting.setVolume(new_volume);

            // The option is recovered from the title's tag set when the row was built.
            for (View item : poweredOptionViews) {
                TextView tvTitle = item.findViewById(R.id.dlg_scanner_option_item_title);
                DiscreteSeekBar seekBar = item.findViewById(R.id.dlg_scanner_option_item_seekBar);
                setting.setPower((AbstFormScannerOption) tvTitle.getTag(), Power.values()[seekBar.getProgress()]);
            }

            saveSetting(setting);

            // Only when opened from a FormSub with an option is the device reconfigured now;
            // otherwise the change is just saved.
            if (from != null && from instanceof FormSub) {
                FormSub fs = (FormSub) from;
                AbstFormScannerOption option = fs.getOption();
                if (option != null)
                    setScannerSetting(option);
            }
        })
                .setView(root)
                .setNegativeButton()
                .setTitle(R.string.scanner_option)
                .setUnRegistAutoCloseDialog(true)
                .show();
    }


    public boolean useRemoveSearch() {
        return false;
    }

    public abstract boolean isConnected();

    public abstract void stop();

    public abstract void disconnect();

    public abstract void start();

    public void clear() {
        readTagSet.clear();
    }

    public void Dispose() {
    }

    public void waitUntilReading(boolean wait) {
        waitUntilReading = wait;
    }

    public void continousReading(boolean continous) {
        continousReading = continous;
    }

    public void onlyNewTag(boolean onlyNew) {
        onlyNewTag = onlyNew;
    }

    protected static final int INTERVAL_DISCOVERY_AFTER_LOST = 3000;

    public abstract void release(boolean disconnect);

    public void requestBatteryState() {
    }

    public abstract boolean setScannerSetting(AbstFormScannerOption option);

    protected boolean isAllPassTag = false;
    public void allPassTag(boolean allPassTag) { isAllPassTag = allPassTag; }

    protected Filter mFilter;

    public interface Filter {
        boolean doFilter(String data);
    }
    public void setFilter(Filter filter) {
        mFilter = filter;
    }

    /**
     * MUTE plays nothing; other levels are turned into a number for this scanner by Volume.value.
     */
    public void playSound(SoundHelper.Type type) {
        if (mVolume != Volume.MUTE)
            playSound(type, mVolume.value(this));
    }

    public static void playSound(SoundHelper.Type type, float volume) {
        SoundHelper.Play(type, volume);
    }
    public void onModeChange() { }
}
