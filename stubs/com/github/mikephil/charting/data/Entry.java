/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {

    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
