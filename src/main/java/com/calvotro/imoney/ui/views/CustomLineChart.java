/*
 * Sets up a LineChart that uses CustomLineChartRenderer and drops the renderer's cached line
 * drawing whenever new data is set.
 */
package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the renderer that super.init() created. It needs mAnimator and
        // mViewPortHandler, which that call sets up.
        mRenderer = new CustomLineChartRenderer(getContext(), this, mAnimator, mViewPortHandler);
    }

    @Override
    public void setData(LineData data) {
        ((CustomLineChartRenderer)mRenderer).clearCache();
        super.setData(data);
    }
}
