/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

/** What the chart and its renderers read from a line data set. */
public interface ILineDataSet {

    int getEntryCount();

    /** The entry at the index, or null outside 0..count-1. */
    Entry getEntryForIndex(int index);

    /** The entry whose x is closest to xValue; among equal x, the one closest to closestToY (unless NaN). */
    Entry getEntryForXValue(float xValue, float closestToY);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    LineDataSet.Mode getMode();

    YAxis.AxisDependency getAxisDependency();

    boolean isDashedLineEnabled();

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    /** Line width in pixels. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    /** Circle radius in pixels. */
    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawValuesEnabled();

    /** Value text size in pixels. */
    float getValueTextSize();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    int getFillColor();

    IFillFormatter getFillFormatter();

    boolean isHighlightEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
