/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** A view drawn by the chart at the highlighted point. */
public interface IMarker {

    /** Where the marker's top left corner is put, relative to the point. */
    MPPointF getOffset();

    /** Called before each draw with the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
