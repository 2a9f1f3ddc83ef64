package com.ixmenex.common.scanner.option;

import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.scanner.connection.AbstScanner;

/**
 * A form's scanner option (implemented by the project's enum); each option keeps its own power.
 */
public interface AbstFormScannerOption {
    int titleRes();

    /**
     * The constants of the project's option enum (OnScannerSettingListener), or none.
     */
    static AbstFormScannerOption[] projectOptions() {
        OnScannerSettingListener l = ProjectManager.onScannerSettingListener();
        Class<? extends AbstFormScannerOption> impl = l == null ? null : l.getAbstFormScannerOptionImpl();
        return impl != null && impl.getEnumConstants() != null ? impl.getEnumConstants() : new AbstFormScannerOption[0];
    }

    /**
     * Volume and power ranges of a reader. Only the power value is reader specific in every case.
     */
    interface Optionable {
        default Volume getVolumeMin() {
            return Volume.MUTE;
        }

        default Volume getVolumeMax() {
            return Volume.HIGH;
        }

        /**
         * Tone volume 0.0 ~ 1.0. MUTE and VIBE give 0, so the sound helper vibrates instead.
         */
        default float getVolumeValue(Volume volume) {
            int steps = Volume.HIGH.ordinal() - Volume.VIBE.ordinal();
            return Math.max(0, volume.ordinal() - Volume.VIBE.ordinal()) / (float) steps;
        }

        default Power getPowerMin() {
            return Power.VALUE_01;
        }

        default Power getPowerMax() {
            return Power.VALUE_30;
        }

        int getPowerValue(Power power);

        /**
         * Every option of the project's option enum gets the highest power and HIGH volume; the
         * project may adjust it through onDefaultSetting.
         */
        default ScannerSetting getDefaultSetting() {
            ScannerSetting setting = new ScannerSetting();
            setting.setVolume(Volume.HIGH);
            for (AbstFormScannerOption option : projectOptions())
                setting.setPower(option, getPowerMax());
            OnScannerSettingListener l = ProjectManager.onScannerSettingListener();
            if (l != null && this instanceof AbstScanner)
                l.onDefaultSetting((AbstScanner) this, setting);
            return setting;
        }
    }
}
