package com.ixmenex.usLibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;

/**
 * Tag-locate gauge: a bar filled by the signal of the found tag, a percent label and a toggle for
 * the reader's locating inventory. A positive value is a relative distance (0~100); zero or less
 * is an RSSI in dBm, mapped from -90 (0%) to -30 (100%).
 */
public class UsProgressView extends LinearLayout {

    public interface OnToggleStatusListener {
        void onToggle(boolean isState);
    }

    private static final int AVERAGE_COUNT = 5;

    CheckBox mCbLocating;
    TextView mTvPercent;
    OnToggleStatusListener mToggleListener;
    boolean mAverageCalculate = true;
    ArrayDeque<Double> mValues = new ArrayDeque<>();
    int mPercent = 0;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UsProgressView(Context context) {
        super(context);
        init();
    }

    public UsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int pad = dp(4);
        setPadding(pad, pad, pad, pad);
        setMinimumHeight(dp(10));

        mTvPercent = new TextView(getContext());
        mTvPercent.setGravity(Gravity.CENTER);
        mTvPercent.setTextColor(Color.BLACK);
        addView(mTvPercent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mCbLocating = new CheckBox(getContext());
        mCbLocating.setText("위치탐색");
        mCbLocating.setChecked(true);
        mCbLocating.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mToggleListener != null) mToggleListener.onToggle(isChecked);
        });
        addView(mCbLocating, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearProgress();
    }

    /**
     * The listener hears the current toggle state at once, then every change.
     */
    public void subscribeToggleStatus(OnToggleStatusListener listener) {
        mToggleListener = listener;
        if (listener != null) listener.onToggle(mCbLocating.isChecked());
    }

    /**
     * When on, the bar shows the mean of the last 5 values; when off, each value as it comes.
     */
    public void setAverageCalculate(boolean use) {
        mAverageCalculate = use;
        mValues.clear();
    }

    public boolean getComponentsVisibilityState() {
        return mTvPercent.getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the label and toggle; the bar stays as a thin strip.
     */
    public void changeComponentsVisibility(boolean visible) {
        mTvPercent.setVisibility(visible ? VISIBLE : GONE);
        mCbLocating.setVisibility(visible ? VISIBLE : GONE);
    }

    public void clearProgress() {
        mValues.clear();
        setPercent(0);
    }

    public void updateProgress(double value) {
        double percent = value > 0 ? value : (value + 90) * 100 / 60;
        percent = Math.max(0, Math.min(100, percent));
        if (mAverageCalculate) {
            mValues.addLast(percent);
            while (mValues.size() > AVERAGE_COUNT) mValues.removeFirst();
            double sum = 0;
            for (double v : mValues) sum += v;
            percent = sum / mValues.size();
        }
        setPercent((int) Math.round(percent));
    }

    private void setPercent(int percent) {
        mPercent = percent;
        mTvPercent.setText(percent + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w, h, mPaint);
        // red (far) -> yellow -> green (near)
        mPaint.setColor(Color.HSVToColor(new float[]{mPercent * 1.2f, 0.8f, 0.95f}));
        canvas.drawRect(0, 0, w * mPercent / 100f, h, mPaint);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
