/*
 * Draws chart lines through a bitmap cache and draws highlights with an icon. CustomLineChart
 * calls clearCache() on each setData(). drawLinear() paints the fill and segments into a
 * chart-sized cacheBitmap, then copies the whole bitmap onto the target canvas. The target is the
 * given canvas, or the superclass's bitmap canvas for dashed sets. releaseBitmap() frees the
 * cache, and the next drawLinear() creates it again.
 */
package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.calvotro.imoney.R;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer that keeps the drawn line in an off-screen bitmap and repaints it only after
 * clearCache(), for another data set or at another animation phase. Highlights get a pointer icon
 * centred on the point.
 */
public class CustomLineChartRenderer extends LineChartRenderer {

    Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created once at the chart's size at the first drawLinear(). It is kept until
     * releaseBitmap().
     */
    Bitmap cacheBitmap;
    Canvas cacheCanvas;

    boolean cacheValid = false;
    // The set and animation phase the cached bitmap holds; another set or phase is drawn, not
    // copied from it.
    ILineDataSet cacheSet;
    float cachePhaseY;

    Context context;

    Bitmap highlightIcon;

    public CustomLineChartRenderer(Context ctx, LineDataProvider chart, ChartAnimator animator,
                             ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);

        context = ctx;
        // Decoded once here and reused for every highlight.
        highlightIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.chart_pointer);

    }

    public void clearCache() {
        cacheValid = false;
    }





    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        LineData lineData = mChart.getLineData();

        // Skips highlights whose set is missing or has highlighting turned off, and entries
        // outside the visible x range.
        for (Highlight high : indices) {

            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            Entry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;

            // y is scaled by the animation phase, so the icon follows the line while it grows.
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());

            // Stores the pixel position on the highlight for the chart's later use.
            high.setDraw((float) pix.x, (float) pix.y);

            // draw the lines
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);

            // Centred on the point with integer halving. A 31-pixel-wide icon is moved left by 15.
            c.drawBitmap(highlightIcon, (float) (pix.x - highlightIcon.getWidth() / 2),  (float) (pix.y - highlightIcon.getHeight() / 2), highlightPaint);

        }
    }


    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {

        int entryCount = dataSet.getEntryCount();

        boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        // A stepped pair needs two segments, horizontal then vertical, so it uses four points
        // instead of two.
        int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        Canvas cache = c;

        // if the data-set is dashed, draw on bitmap-canvas
        if (dataSet.isDashedLineEnabled()) {
            // Dashed sets copy the cache onto the superclass's bitmap canvas instead of the given
            // one.
            cache = this.mBitmapCanvas;
        }

        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap((int) mViewPortHandler.getChartWidth(), (int) mViewPortHandler.getChartHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        // set the indices
        mXBounds.set(mChart, dataSet);

        // The set is compared by reference. When two sets are drawn in turn, each replaces the
        // other's cache entry, so both are redrawn every time.
        if (cacheValid && cacheSet == dataSet && cachePhaseY == phaseY) {
            cache.drawBitmap(cacheBitmap, 0, 0, mRenderPaint);
            return;
        } else {
            // Wipes the bitmap to fully transparent before drawing again.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (dataSet.isDrawFilledEnabled() && entryCount > 0) {

                drawLinearFill(cacheCanvas, dataSet, trans, mXBounds);
            }

            // The cache counts as valid from here, so the next call for this set at this phase
            // copies whatever has been drawn into cacheBitmap by then.
            cacheValid = true;
            cacheSet = dataSet;
            cachePhaseY = phaseY;

            float[] buffer = new float[4];

            if (dataSet.getColors().size() > 1) {

                // The 4-float buffer always grows here: to 8 floats, or 16 when stepped.
                if (buffer.length <= pointsPerEntryPair * 2)
                    buffer = new float[pointsPerEntryPair * 4];

                // Walks the visible index window from min to min plus range, inclusive.
                for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {

                    Entry e = dataSet.getEntryForIndex(j);
                    if (e == null) continue;

                    buffer[0] = e.getX();
                    buffer[1] = e.getY() * phaseY;

                    // The last visible entry has no next entry, so it is given a zero-length
                    // segment to itself.
                    if (j < mXBounds.max) {

                        Entry e2 = dataSet.getEntryForIndex(j + 1);

                        if (e2 == null) break;

                        if (isDrawSteppedEnabled) {
                            buffer[2] = e2.getX();
                            // Fills (x2,y1),(x2,y1),(x2,y2) after (x1,y1). This gives a horizontal
                            // step to e2's x, then a vertical step to e2's y.
                            buffer[3] = buffer[1];
                            buffer[4] = buffer[2];
                            buffer[5] = buffer[3];
                            buffer[6] = e2.getX();
                            buffer[7] = e2.getY() * phaseY;
                        } else {
                            buffer[2] = e2.getX();
                            buffer[3] = e2.getY() * phaseY;
                        }
                    } else {
                        buffer[2] = buffer[0];
                        buffer[3] = buffer[1];
                    }

                    // Converts the value pairs to pixel coordinates in place.
                    trans.pointValuesToPixel(buffer);

                    // Stops once a segment starts past the right edge, because later entries lie
                    // further right.
                    if (!mViewPortHandler.isInBoundsRight(buffer[0]))
                        break;

                    // make sure the lines don't do shitty things outside
                    // bounds
                    if (!mViewPortHandler.isInBoundsLeft(buffer[2])
                            || (!mViewPortHandler.isInBoundsTop(buffer[1]) && !mViewPortHandler
                            .isInBoundsBottom(buffer[3])))
                        continue;

                    // get the color that is set for this line-segment
                    mRenderPaint.setColor(dataSet.getColor(j));

                    // Draws 4 floats (one segment) or 8 floats (two stepped segments) for this
                    // pair.
                    cacheCanvas.drawLines(buffer, 0, pointsPerEntryPair * 2, mRenderPaint);
                }

                // As below, the segments go into cacheCanvas and the whole bitmap onto the
                // destination canvas.
                cache.drawBitmap(cacheBitmap, 0, 0, mRenderPaint);
            } else { // only one color per dataset
                // Grows only when smaller than twice the needed size, then allocates four times
                // it. Ten plain entries need 20, so 4 floats grow to 80.
                if (buffer.length <  Math.max((pointsPerEntryPair * (entryCount)), pointsPerEntryPair) * 2)
                    buffer = new float[Math.max((pointsPerEntryPair * (entryCount)), pointsPerEntryPair) * 4];

                Entry e1, e2;

                if (dataSet.getEntryForIndex(mXBounds.min) != null) {

                    int j = 0;
                    for (int x = mXBounds.min; x <= mXBounds.range + mXBounds.min; x++) {

                        // Each step joins the previous entry to the current one. Index 0 is paired
                        // with itself.
                        e1 = dataSet.getEntryForIndex(x == 0 ? 0 : (x - 1));
                        e2 = dataSet.getEntryForIndex(x);

                        if (e1 == null || e2 == null) continue;

                        buffer[j++] = e1.getX();
                        buffer[j++] = e1.getY() * phaseY;

                        if (isDrawSteppedEnabled) {
                            buffer[j++] = e2.getX();
                            buffer[j++] = e1.getY() * phaseY;
                            buffer[j++] = e2.getX();
                            buffer[j++] = e1.getY() * phaseY;
                        }

                        buffer[j++] = e2.getX();
                        buffer[j++] = e2.getY() * phaseY;
                    }

                    if (j > 0) {
                        trans.pointValuesToPixel(buffer);

                        // Counts floats for range+1 iterations. With range 9, plain lines use
                        // 10·2·2=40 floats (10 segments), and stepped ones use 80 floats (20
                        // segments).
                        final int size = Math.max((mXBounds.range + 1)
                                * pointsPerEntryPair, pointsPerEntryPair) * 2;

                        mRenderPaint.setColor(dataSet.getColor());

                        cacheCanvas.drawLines(buffer, 0, size, mRenderPaint);

                        cache.drawBitmap(cacheBitmap, 0, 0, mRenderPaint);
                    }
                }
            }
        }

        mRenderPaint.setPathEffect(null);
    }


    @Override
    public void releaseBitmap() {
        // Recycling lets the next drawLinear() build a new bitmap at the current chart size.
        super.releaseBitmap();

        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            cacheCanvas = null;
        }
    }
}
