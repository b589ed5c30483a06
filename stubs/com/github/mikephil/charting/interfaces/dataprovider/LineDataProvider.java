/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

/** What a line renderer and a fill formatter read from their chart. */
public interface LineDataProvider {

    LineData getLineData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    /** The x axis minimum (the stand-in has no zoom, so the whole axis is visible). */
    float getLowestVisibleX();

    /** The x axis maximum. */
    float getHighestVisibleX();

    /** The left axis minimum. */
    float getYChartMin();
}
