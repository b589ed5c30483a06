/*
 * Turns touches on a 3x3 grid into a pattern and also keeps a stored pattern. onSizeChanged places
 * the nine points, onTouchEvent picks them through findPoint and select, which also joins any
 * point jumped over, and on lift passes the pattern as a comma string to the OnCompleteListener.
 * The selected list and each point's lockState are what onDraw paints. markError switches them to
 * the error state, and clearPassword or the next touch resets them. getPassword and resetPassWord
 * read and write under getKey, apart from the drawing.
 */
package com.calvotro.clover_app.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.clover_app.lockUtils.CSLockPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern view that also keeps the pattern. Points are numbered 0..8 row by row, and a pattern
 * is its point numbers joined with "," (e.g. "0,3,6"), stored in the SharedPreferences file named
 * after this class under the custom key, or "password" without one.
 */
public class CSLocusPassWordView extends View {

    private static final String DEFAULT_KEY = "password";
    /**
     * How long clearPassword() without an argument waits, in milliseconds, before reset wipes the
     * drawing.
     */
    private static final long DEFAULT_CLEAR_DELAY = 1000L;

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * Indexed by point number. The objects are made once in the constructor; later only their x, y
     * and lockState change, and onSizeChanged sets the positions.
     */
    private final CSLockPoint[] points = new CSLockPoint[9];
    /**
     * Point numbers in the order they were joined. select never adds one twice, so the size stays
     * at most 9.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Side of one grid cell, a third of the largest square that fits inside the padding. The hit
     * radius, stroke width and dot radius all scale from it.
     */
    private float cellSize;
    /**
     * Latest touch position, kept so onDraw can stretch a line from the last joined point to the
     * finger.
     */
    private float moveX;
    private float moveY;
    /**
     * True from a down event until up or cancel. Only then do move events select points and the
     * trailing line get drawn.
     */
    private boolean isDrawing;
    private String customKey;
    private OnCompleteListener onCompleteListener;
    /**
     * One shared Runnable, because removeCallbacks cancels a queued post only for the same
     * instance. A new reference per call would leave the old clear queued.
     */
    private final Runnable clearTask = this::reset;

    public CSLocusPassWordView(Context context) {
        this(context, null);
    }

    public CSLocusPassWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSLocusPassWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; i < points.length; i++) {
            points[i] = new CSLockPoint();
        }
        // Round caps end each segment in a half circle, so consecutive segments meet smoothly at
        // the dots.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCustomKey(String key) {
        this.customKey = key;
    }

    private String getKey() {
        // A null key means the default. Another key keeps a separate pattern in the same
        // preferences file.
        return customKey != null ? customKey : DEFAULT_KEY;
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(CSLocusPassWordView.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * The stored pattern for the key, "" when none.
     */
    public String getPassword() {
        return getPreferences().getString(getKey(), "");
    }

    public void resetPassWord(String password) {
        // commit writes synchronously before returning; its success result is not used.
        getPreferences().edit().putString(getKey(), password).commit();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * Shows the drawn points in the error colour until the next clear.
     */
    public void markError() {
        // Only points already joined change state. onDraw checks the first of them to colour the
        // lines as well.
        for (int index : selected) {
            points[index].lockState = CSLockPoint.STATE_SECOND;
        }
        invalidate();
    }

    public void clearPassword() {
        clearPassword(DEFAULT_CLEAR_DELAY);
    }

    /**
     * Clears the drawing after delay ms (at once for 0). Touching the view again clears it too.
     */
    public void clearPassword(long delay) {
        // Drops any clear still queued, so repeated calls restart the delay instead of stacking.
        removeCallbacks(clearTask);
        if (delay <= 0) {
            reset();
        } else {
            postDelayed(clearTask, delay);
        }
    }

    /**
     * Back to no selection: every point goes to STATE_NONE and drawing stops, so the trailing line
     * disappears too.
     */
    private void reset() {
        selected.clear();
        for (CSLockPoint point : points) {
            point.lockState = CSLockPoint.STATE_NONE;
        }
        isDrawing = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: w=1000, h=1200 and no padding give side 1000, cellSize about 333.3, left 0 and
        // top 100, so point 4 sits at (500, 600).
        float side = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        cellSize = side / 3f;
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - side) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - side) / 2f;
        for (int i = 0; i < points.length; i++) {
            // i % 3 is the column and i / 3 the row, so point 5 is column 2, row 1.
            points[i].x = left + cellSize * (i % 3 + 0.5f);
            points[i].y = top + cellSize * (i / 3 + 0.5f);
        }
        linePaint.setStrokeWidth(cellSize / 12f);
    }

    private int findPoint(float x, float y) {
        // Dots are a full cell apart and the radius is 0.35 of a cell, so hit circles never
        // overlap and at most one point matches. -1 means the touch is between points.
        float hitRadius = cellSize * 0.35f;
        for (int i = 0; i < points.length; i++) {
            float dx = points[i].x - x;
            float dy = points[i].y - y;
            if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        // -1 and points already joined are ignored, so passing back over a point adds nothing.
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            // a line across a point in between (e.g. 0 to 2) takes that point too
            int last = selected.get(selected.size() - 1);
            // Column numbers and row numbers both match in parity only when the points are two
            // apart along a row, column or diagonal. Example: 0 and 8 pass, while 0 and 4 do not.
            if ((last % 3 + index % 3) % 2 == 0 && (last / 3 + index / 3) % 2 == 0) {
                // Both parities match, so the sum is even and halving gives the cell between: (0 +
                // 8) / 2 = 4, (1 + 7) / 2 = 4.
                int middle = (last + index) / 2;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                    points[middle].lockState = CSLockPoint.STATE_FIRST;
                }
            }
        }
        selected.add(index);
        points[index].lockState = CSLockPoint.STATE_FIRST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled view pass the gesture on.
        if (!isEnabled()) {
            return false;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops any queued clear and the previous drawing, even one still
                // shown as an error.
                removeCallbacks(clearTask);
                reset();
                isDrawing = true;
                select(findPoint(moveX, moveY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    select(findPoint(moveX, moveY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawing) {
                    isDrawing = false;
                    // A gesture that touched no point leaves nothing to report.
                    if (selected.isEmpty()) {
                        reset();
                    } else if (onCompleteListener != null) {
                        // The drawing stays after reporting until clearPassword, a cancel or the
                        // next touch removes it.
                        onCompleteListener.onComplete(toPassword(selected));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        // Redrawn on every event so the trailing line follows the finger.
        invalidate();
        // Claiming the down event is what keeps move and up events coming to this view.
        return true;
    }

    /**
     * Example: [0, 3, 6] becomes "0,3,6". A comma goes before every entry except the first.
     */
    private static String toPassword(List<Integer> pattern) {
        StringBuilder builder = new StringBuilder();
        for (int index : pattern) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(index);
        }
        return builder.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // markError changes all joined points at once, so the first one decides the line colour.
        boolean error = !selected.isEmpty() && points[selected.get(0)].lockState == CSLockPoint.STATE_SECOND;
        int lineColor = error ? Color.parseColor("#E53935") : Color.parseColor("#1E88E5");
        linePaint.setColor(lineColor);
        for (int i = 1; i < selected.size(); i++) {
            CSLockPoint from = points[selected.get(i - 1)];
            CSLockPoint to = points[selected.get(i)];
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
        // The loose segment from the last point to the finger, only while the finger is down.
        if (isDrawing && !selected.isEmpty()) {
            CSLockPoint last = points[selected.get(selected.size() - 1)];
            canvas.drawLine(last.x, last.y, moveX, moveY, linePaint);
        }
        // Dots are drawn after the lines so they sit on top. Each dot's colour follows its own
        // lockState.
        for (CSLockPoint point : points) {
            if (point.lockState == CSLockPoint.STATE_SECOND) {
                pointPaint.setColor(Color.parseColor("#E53935"));
            } else if (point.lockState == CSLockPoint.STATE_FIRST) {
                pointPaint.setColor(Color.parseColor("#1E88E5"));
            } else {
                pointPaint.setColor(Color.parseColor("#BDBDBD"));
            }
            canvas.drawCircle(point.x, point.y, cellSize * 0.12f, pointPaint);
        }
    }
}
