/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.util.Arrays;

/**
 * The x axis. Besides evenly spaced labels it can put its labels (and grid lines) at given
 * positions: setShowSpecificLabelPositions(true) with setSpecificLabelPositions(values); the
 * positions outside the axis range are left out.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;
    private boolean mShowSpecificLabelPositions = false;
    private float[] mSpecificLabelPositions;

    public XAxis() {
        mYOffset = Utils.convertDpToPixel(4f);
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Keeps the first and the last label inside the chart instead of centring them on their value. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }

    public void setShowSpecificLabelPositions(boolean show) {
        mShowSpecificLabelPositions = show;
    }

    public void setSpecificLabelPositions(float[] positions) {
        mSpecificLabelPositions = positions;
    }

    @Override
    protected void computeEntries() {
        if (!mShowSpecificLabelPositions || mSpecificLabelPositions == null) {
            super.computeEntries();
            return;
        }
        float slack = (mAxisMaximum - mAxisMinimum) * 1e-6f;
        int n = 0;
        float[] inRange = new float[mSpecificLabelPositions.length];
        for (float v : mSpecificLabelPositions) {
            if (v >= mAxisMinimum - slack && v <= mAxisMaximum + slack) inRange[n++] = v;
        }
        mEntries = Arrays.copyOf(inRange, n);
    }
}
