/*
 * Five volume levels from silent to loudest, each with a title string resource; the numeric value
 * and range come from an Optionable.
 */
package com.ixmenex.common.scanner.option;

import com.ixmenex.R;

/**
 * Scanner volume, ordered from silent to loudest; the option slider uses the ordinals.
 */
public enum Volume {
    MUTE(R.string.volume_mute),
    VIBE(R.string.volume_vibe),
    LOW(R.string.volume_low),
    MIDDLE(R.string.volume_middle),
    HIGH(R.string.volume_high);

    private final int mTitleRes;

    Volume(int titleRes) {
        mTitleRes = titleRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    /**
     * The enum holds no numbers of its own; the value comes entirely from the Optionable passed
     * in.
     */
    public float value(AbstFormScannerOption.Optionable o) {
        return o.getVolumeValue(this);
    }

    public static Volume min(AbstFormScannerOption.Optionable o) {
        return o.getVolumeMin();
    }

    public static Volume max(AbstFormScannerOption.Optionable o) {
        return o.getVolumeMax();
    }
}
