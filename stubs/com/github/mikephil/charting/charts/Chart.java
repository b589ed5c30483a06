/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project: only the
 * members the app calls, as a small working line chart. Not the library's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view with an x axis, a left and a right y axis, grid, border, description, a touch
 * highlight and a marker; the data itself is drawn by mRenderer (set by the subclass in init()).
 * The whole axis range is always shown (no zoom, no pan). All state is set up in init(), which
 * the constructors call; subclasses override init() and must call super.init() first.
 */
public abstract class Chart extends View {

    protected LineData mData;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected Description mDescription;
    protected Legend mLegend;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartGestureListener mGestureListener;
    protected ChartTouchListener mChartTouchListener;

    protected boolean mTouchEnabled;
    protected boolean mDrawGridBackground;
    protected boolean mDrawBorders;
    protected String mNoDataText;

    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mInfoPaint;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mDescription = new Description();
        mLegend = new Legend();
        mChartTouchListener = new ChartTouchListener(this);
        mTouchEnabled = true;
        mDrawGridBackground = false;
        mDrawBorders = false;
        mNoDataText = "No chart data available.";

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Redraws after the data (already notified itself) changed. */
    public void notifyDataSetChanged() {
        // This stub only redraws, while the library's notifyDataSetChanged also recomputes the
        // data bounds, axis ranges and offsets. Here those are recomputed on every draw in
        // prepare() instead, so nothing else has to call this for the new range to show.
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** The stand-in never zooms, so double tap never zooms either way. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** The stand-in never zooms or scales, so this leaves it as it is. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** Grows the values in from the bottom over the duration (0: at once) and redraws. */
    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    /** Highlights the entry (marker and highlight lines), or removes the highlight with null. */
    public void highlightValue(Highlight high) {
        mIndicesToHighlight = high == null ? null : new Highlight[]{high};
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /** The entry nearest in x to the touched pixel, over all highlightable sets, or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            Transformer trans = getTransformer(set.getAxisDependency());
            MPPointD value = trans.getValuesByTouchPoint(x, y);
            Entry e = set.getEntryForXValue((float) value.x, (float) value.y);
            if (e == null) continue;
            double distance = Math.abs(trans.getPixelForValues(e.getX(), e.getY()).x - x);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public float getLowestVisibleX() {
        return mXAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        return mXAxis.getAxisMaximum();
    }

    public float getYChartMin() {
        // Only the left axis minimum is returned here, whereas the library gives the smaller of
        // the left and right axis minimums. If the right axis is set to a lower minimum, callers
        // get a different value than with the library.
        return mAxisLeft.getAxisMinimum();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    private float labelHeight(Paint paint) {
        return Utils.calcTextHeight(paint, "0");
    }

    private void setLabelPaint(ComponentBase axis) {
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
    }

    /** Axis ranges and labels, the content rectangle around the labels, and the transformers. */
    protected void prepare() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mXAxis.calculate(mData.getXMin(), mData.getXMax(), 0f);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax(), 0.1f);
        mAxisRight.calculate(mData.getYMin(), mData.getYMax(), 0.1f);

        float pad = Utils.convertDpToPixel(5f);
        float left = pad, top = pad, right = pad, bottom = pad;
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) continue;
            setLabelPaint(axis);
            float width = 0f;
            for (float v : axis.mEntries) {
                width = Math.max(width, Utils.calcTextWidth(mAxisLabelPaint, axis.getFormattedLabel(v)));
            }
            if (axis == mAxisLeft) left += width + axis.getXOffset();
            else right += width + axis.getXOffset();
        }
        if (mXAxis.isEnabled()) {
            setLabelPaint(mXAxis);
            float height = labelHeight(mAxisLabelPaint) + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += height;
            else top += height;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        mLeftAxisTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRightAxisTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) return;
        if (mData == null || mData.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        prepare();
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) canvas.drawRect(content, mGridBackgroundPaint);
        drawGridLines(canvas);
        if (mDrawBorders) canvas.drawRect(content, mBorderPaint);

        int save = canvas.save();
        canvas.clipRect(content);
        mRenderer.drawData(canvas);
        canvas.restoreToCount(save);
        if (mIndicesToHighlight != null) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);

        drawAxisLabels(canvas);
        // No legend is ever drawn by this stub, even though getLegend() hands out a Legend object.
        // The library draws an enabled legend by default, so legend settings change nothing on
        // screen here.
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void drawGridLines(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled()) {
            mGridPaint.setColor(mXAxis.getGridColor());
            for (float v : mXAxis.mEntries) {
                float x = (float) mLeftAxisTransformer.getPixelForValues(v, 0f).x;
                canvas.drawLine(x, content.top, x, content.bottom, mGridPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) continue;
            mGridPaint.setColor(axis.getGridColor());
            Transformer trans = getTransformer(axis.getAxisDependency());
            for (float v : axis.mEntries) {
                float y = (float) trans.getPixelForValues(0f, v).y;
                canvas.drawLine(content.left, y, content.right, y, mGridPaint);
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled()) {
            setLabelPaint(mXAxis);
            mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + mXAxis.getYOffset() + labelHeight(mAxisLabelPaint)
                    : content.top - mXAxis.getYOffset();
            float[] entries = mXAxis.mEntries;
            for (int i = 0; i < entries.length; i++) {
                String label = mXAxis.getFormattedLabel(entries[i]);
                float x = (float) mLeftAxisTransformer.getPixelForValues(entries[i], 0f).x;
                if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == entries.length - 1)) {
                    float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(label, x, y, mAxisLabelPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) continue;
            setLabelPaint(axis);
            boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
            boolean leftSide = axis == mAxisLeft;
            float x;
            if (leftSide) {
                mAxisLabelPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                x = inside ? content.left + axis.getXOffset() : content.left - axis.getXOffset();
            } else {
                mAxisLabelPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                x = inside ? content.right - axis.getXOffset() : content.right + axis.getXOffset();
            }
            float height = labelHeight(mAxisLabelPaint);
            Transformer trans = getTransformer(axis.getAxisDependency());
            for (float v : axis.mEntries) {
                float y = (float) trans.getPixelForValues(0f, v).y + height / 2f + axis.getYOffset();
                if (inside) {
                    // labels inside the plot stay inside it
                    y = Math.max(content.top + height + 1f, Math.min(content.bottom - 1f, y));
                }
                canvas.drawText(axis.getFormattedLabel(v), x, y, mAxisLabelPaint);
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription == null || !mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) return;
        setLabelPaint(mDescription);
        mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(),
                getHeight() - mDescription.getYOffset(), mAxisLabelPaint);
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) return;
        for (Highlight high : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null) continue;
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (e == null || !mViewPortHandler.isInBounds(high.getDrawX(), high.getDrawY())) continue;
            mMarker.refreshContent(e, high);
            mMarker.draw(canvas, high.getDrawX(), high.getDrawY());
        }
    }
}
