/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.utils;

/**
 * Maps chart values to pixels of the content rectangle and back: x grows to the right from the
 * axis minimum, y grows upwards from the axis minimum.
 */
public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private double mXMin;
    private double mXRange = 1;
    private double mYMin;
    private double mYRange = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Called by the chart before drawing, with the current axis ranges. */
    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXRange = xMax > xMin ? (double) xMax - xMin : 1;
        mYMin = yMin;
        mYRange = yMax > yMin ? (double) yMax - yMin : 1;
    }

    private double pixelX(double x) {
        return mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.contentWidth();
    }

    private double pixelY(double y) {
        return mViewPortHandler.contentBottom() - (y - mYMin) / mYRange * mViewPortHandler.contentHeight();
    }

    /** Converts x, y pairs of values in place to pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = (float) pixelX(pts[i]);
            pts[i + 1] = (float) pixelY(pts[i + 1]);
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        return new MPPointD(pixelX(x), pixelY(y));
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        double vx = mXMin + (x - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mXRange;
        double vy = mYMin + (mViewPortHandler.contentBottom() - y) / mViewPortHandler.contentHeight() * mYRange;
        return new MPPointD(vx, vy);
    }
}
