/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Draws the sets of a line chart: each set as a line (straight or stepped), optionally filled
 * below, with circles and values, and a vertical (and horizontal) line at a highlighted entry.
 * Subclasses may replace drawLinear and drawHighlighted and use the helpers below.
 */
public class LineChartRenderer extends DataRenderer {

    /** Fill alpha used with a fill colour. */
    private static final int FILL_ALPHA = 85;

    protected LineDataProvider mChart;

    /**
     * The canvas of the current drawData pass. The stand-in keeps no off-screen bitmap of its own:
     * this is the chart's canvas.
     */
    protected Canvas mBitmapCanvas;

    protected XBounds mXBounds = new XBounds();

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mValueFormat = new DecimalFormat("###,###,##0.###");

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mFillPaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    /** The range of entry indices to draw: from the last entry at or left of the axis minimum to the first at or right of the maximum. */
    public static class XBounds {

        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, ILineDataSet dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = dataSet.getEntryCount();
            min = 0;
            while (min + 1 < count && dataSet.getEntryForIndex(min + 1).getX() <= low) min++;
            max = count - 1;
            while (max - 1 > min && dataSet.getEntryForIndex(max - 1).getX() >= high) max--;
            range = max - min;
        }
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        mBitmapCanvas = c;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(null);
        drawLinear(c, dataSet);
    }

    /** The value points of the line within the bounds (with the step corners in stepped mode), y scaled by the phase. */
    private float[] linePoints(ILineDataSet dataSet, XBounds bounds) {
        boolean stepped = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        float phaseY = mAnimator.getPhaseY();
        float[] pts = new float[(bounds.range + 1) * (stepped ? 4 : 2)];
        int j = 0;
        Entry prev = null;
        for (int i = bounds.min; i <= bounds.max; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            if (stepped && prev != null) {
                pts[j++] = e.getX();
                pts[j++] = prev.getY() * phaseY;
            }
            pts[j++] = e.getX();
            pts[j++] = e.getY() * phaseY;
            prev = e;
        }
        return Arrays.copyOf(pts, j);
    }

    private static Path pathOf(float[] pixels) {
        Path path = new Path();
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            if (i == 0) path.moveTo(pixels[i], pixels[i + 1]);
            else path.lineTo(pixels[i], pixels[i + 1]);
        }
        return path;
    }

    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mXBounds.set(mChart, dataSet);
        if (dataSet.isDrawFilledEnabled()) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }
        float[] pts = linePoints(dataSet, mXBounds);
        trans.pointValuesToPixel(pts);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(pathOf(pts), mRenderPaint);
    }

    /** Fills the area between the line and the fill formatter's y, with the fill drawable or the fill colour. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        float fillY = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        float[] line = linePoints(dataSet, bounds);
        if (line.length == 0) return;
        float[] pts = new float[line.length + 4];
        pts[0] = line[0];
        pts[1] = fillY;
        System.arraycopy(line, 0, pts, 2, line.length);
        pts[pts.length - 2] = line[line.length - 2];
        pts[pts.length - 1] = fillY;
        trans.pointValuesToPixel(pts);
        Path path = pathOf(pts);
        path.close();

        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            int save = c.save();
            c.clipPath(path);
            drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                    (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            mFillPaint.setColor(dataSet.getFillColor());
            mFillPaint.setAlpha(FILL_ALPHA);
            c.drawPath(path, mFillPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        for (Highlight high : indices) {
            ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) continue;
            MPPointD pix = mChart.getTransformer(set.getAxisDependency())
                    .getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }

    /** A vertical line through the content at x, and a horizontal one at y when the set wants it. */
    protected void drawHighlightLines(Canvas c, float x, float y, ILineDataSet set) {
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }

    /** Whether the entry lies within the x axis range. */
    protected boolean isInBoundsX(Entry e, ILineDataSet set) {
        return e != null && e.getX() >= mChart.getLowestVisibleX() && e.getX() <= mChart.getHighestVisibleX();
    }

    @Override
    public void drawExtras(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawCirclesEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.max; j++) {
                Entry e = set.getEntryForIndex(j);
                MPPointD pix = trans.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
                if (!mViewPortHandler.isInBounds((float) pix.x, (float) pix.y)) continue;
                mCirclePaint.setColor(set.getColor(j));
                c.drawCircle((float) pix.x, (float) pix.y, set.getCircleRadius(), mCirclePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mCirclePaint.setColor(Color.WHITE);
                    c.drawCircle((float) pix.x, (float) pix.y, set.getCircleRadius() / 2f, mCirclePaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        float gap = Utils.convertDpToPixel(5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mValuePaint.setTextSize(set.getValueTextSize());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.max; j++) {
                Entry e = set.getEntryForIndex(j);
                MPPointD pix = trans.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
                if (!mViewPortHandler.isInBounds((float) pix.x, (float) pix.y)) continue;
                c.drawText(mValueFormat.format(e.getY()), (float) pix.x, (float) pix.y - gap, mValuePaint);
            }
        }
    }

    /** Drops the canvas reference; subclasses free their own bitmaps here. */
    public void releaseBitmap() {
        mBitmapCanvas = null;
    }
}
