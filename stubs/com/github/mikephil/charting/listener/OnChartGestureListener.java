/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Told about the touch gestures on a chart. */
public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** The stand-in does not zoom, so this is never called. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** The stand-in does not pan, so this is never called. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
