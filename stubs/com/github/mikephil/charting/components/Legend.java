/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.components;

/** The legend; the stand-in draws none (the app switches it off). */
public class Legend extends ComponentBase {
}
