/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A marker made from a layout. It is not added to the window: the chart measures it and draws
 * it onto its own canvas at the highlighted point. With setChartView it is kept inside the chart.
 */
public class MarkerView extends RelativeLayout implements IMarker {

    private final MPPointF mOffset = new MPPointF(0f, 0f);
    private Chart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    private void measureAndLayout() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setChartView(Chart chart) {
        mChart = chart;
    }

    public Chart getChartView() {
        return mChart;
    }

    @Override
    public MPPointF getOffset() {
        return mOffset;
    }

    /** The offset, moved so that the marker stays inside the chart when a chart is set. */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float x = offset.x;
        float y = offset.y;
        if (mChart != null) {
            if (posX + x < 0) {
                x = -posX;
            } else if (posX + x + getWidth() > mChart.getWidth()) {
                x = mChart.getWidth() - posX - getWidth();
            }
            if (posY + y < 0) {
                y = -posY;
            } else if (posY + y + getHeight() > mChart.getHeight()) {
                y = mChart.getHeight() - posY - getHeight();
            }
        }
        return new MPPointF(x, y);
    }

    /** Subclasses set their texts first, then call this so the marker is measured with them. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
