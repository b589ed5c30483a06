/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/** Range, label positions, label text and grid colour of an axis. */
public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter mAxisValueFormatter;
    protected int mGridColor = Color.GRAY;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mAxisMinimum = 0f;
    protected float mAxisMaximum = 0f;

    /** The values labels and grid lines are drawn at, from the last calculate(). */
    public float[] mEntries = new float[0];

    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0");

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** With force, exactly count labels from the minimum to the maximum, evenly spaced. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    /** The smallest step between labels (unforced labels only). */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Takes the data range for the limits not set by hand (widened by spaceFraction of the range
     * at each end), then places the labels.
     */
    public void calculate(float dataMin, float dataMax, float spaceFraction) {
        float space = (dataMax - dataMin) * spaceFraction;
        if (!mCustomAxisMin) mAxisMinimum = dataMin - space;
        if (!mCustomAxisMax) mAxisMaximum = dataMax + space;
        if (mAxisMaximum <= mAxisMinimum) {
            // a flat range gets one unit on each side so it has a height
            if (!mCustomAxisMin) mAxisMinimum -= 1f;
            if (!mCustomAxisMax || mAxisMaximum <= mAxisMinimum) mAxisMaximum = mAxisMinimum + 2f;
        }
        computeEntries();
    }

    protected void computeEntries() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        double range = (double) max - min;
        if (mForceLabels) {
            mEntries = new float[mLabelCount];
            double step = range / (mLabelCount - 1);
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = (float) (min + step * i);
            }
            setDefaultDecimals(step);
            return;
        }
        double step = range / mLabelCount;
        if (mGranularityEnabled && step < mGranularity) step = mGranularity;
        // round the step to 1, 2 or 5 times a power of ten
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double residual = step / magnitude;
        step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(min / step) * step;
        int n = 0;
        for (double v = first; v <= max + step * 1e-6; v += step) n++;
        mEntries = new float[n];
        for (int i = 0; i < n; i++) {
            mEntries[i] = (float) (first + step * i);
        }
        setDefaultDecimals(step);
    }

    private void setDefaultDecimals(double step) {
        int decimals = step > 0 ? Math.max(0, (int) Math.ceil(-Math.log10(step))) : 0;
        mDefaultFormat.setMinimumFractionDigits(decimals);
        mDefaultFormat.setMaximumFractionDigits(decimals);
    }

    public String getFormattedLabel(float value) {
        if (mAxisValueFormatter != null) return mAxisValueFormatter.getFormattedValue(value);
        return mDefaultFormat.format(value);
    }
}
