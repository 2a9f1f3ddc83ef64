/*
 * Stand-in for the outside widget org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (a discrete
 * slider showing its value; not served by Maven Central). Written from the app's callers only
 * (scanner option dialog): min/max/progress and a NumericTransformer for the shown value.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class DiscreteSeekBar extends LinearLayout {

    /**
     * Turns a position into the value shown beside the slider.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);

        public boolean useStringTransform() {
            return false;
        }

        public String transformToString(int value) {
            return String.valueOf(value);
        }
    }

    private final SeekBar mSeekBar;
    private final TextView mTvValue;
    private int mMin = 0;
    private int mMax = 100;
    private NumericTransformer mTransformer;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        // XML attributes go only to LinearLayout, so a range or value set in layout XML is
        // ignored; the library reads its own min, max and value attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        // The value stays in a TextView beside the bar, whereas the library shows it in a floating
        // bubble while the thumb is pressed.
        mTvValue = new TextView(context);
        mTvValue.setMinEms(3);
        mTvValue.setGravity(Gravity.CENTER);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mTvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        applyRange(0);
    }

    public void setMin(int min) {
        int progress = getProgress();
        mMin = min;
        if (mMax < mMin) mMax = mMin;
        applyRange(progress);
    }

    public void setMax(int max) {
        int progress = getProgress();
        mMax = max;
        if (mMin > mMax) mMin = mMax;
        applyRange(progress);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(Math.max(mMin, Math.min(mMax, progress)) - mMin);
        updateValue();
    }

    public int getProgress() {
        return mMin + mSeekBar.getProgress();
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        mTransformer = transformer;
        updateValue();
    }

    private void applyRange(int progress) {
        mSeekBar.setMax(mMax - mMin);
        setProgress(progress);
    }

    private void updateValue() {
        int value = getProgress();
        if (mTransformer == null) {
            mTvValue.setText(String.valueOf(value));
        } else if (mTransformer.useStringTransform()) {
            mTvValue.setText(mTransformer.transformToString(value));
        } else {
            mTvValue.setText(String.valueOf(mTransformer.transform(value)));
        }
    }
}
