package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A wheel of five rows. Its adapter pads the data with two blank rows at each end, so data item
 * i is display row i + 2, and the row in the middle of the window belongs to data item
 * getFirstVisiblePosition(). After a scroll the wheel snaps so that one row sits exactly in the
 * middle, and reports that data index when it changed. setSelection(i) puts data item i in the
 * middle without reporting it.
 */
public class PickerListView extends ListView {

    private static final int SNAP_DURATION = 150;

    public interface OnCurrentPosChangeListener {
        void onChange(int position);
    }

    private OnCurrentPosChangeListener onCurrentPosChangeListener;
    // data index now in the middle
    private int currentPos = 0;
    // a snap scroll of our own is running
    private boolean snapping = false;

    public PickerListView(Context context) {
        super(context);
        init();
    }

    public PickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // the finger took over from any snap of ours
                    snapping = false;
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // posted: on a slow release the list reports idle and then stops any scroll
                    // started meanwhile, which would leave the rows off the middle
                    post(new Runnable() {
                        @Override
                        public void run() {
                            snap();
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Moves the nearest row to the middle. When the rows are already in place (or the list
     * cannot move any further) the middle item is reported.
     */
    private void snap() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int pos = getFirstVisiblePosition();
        int top = first.getTop() - getPaddingTop();
        // past half of the first row: the next row is the nearest
        if (-top > first.getHeight() / 2) {
            pos++;
        }
        pos = clampPosition(pos);

        if (top != 0 && !snapping) {
            snapping = true;
            View target = getChildAt(pos - getFirstVisiblePosition());
            int distance = target != null ? target.getTop() - getPaddingTop() : 0;
            if (distance != 0) {
                smoothScrollBy(distance, SNAP_DURATION);
                return;
            }
        }
        snapping = false;
        report(pos);
    }

    /**
     * Turns the wheel to data item position and reports it at once.
     */
    public void setPosition(int position) {
        position = clampPosition(position);
        snapping = true;
        smoothScrollToPositionFromTop(position, 0, SNAP_DURATION * 2);
        report(position);
    }

    @Override
    public void setSelection(int position) {
        currentPos = position;
        super.setSelection(position);
    }

    public void setOnCurrentPosChangeListener(OnCurrentPosChangeListener listener) {
        this.onCurrentPosChangeListener = listener;
    }

    private void report(int position) {
        if (position == currentPos) {
            return;
        }
        currentPos = position;
        if (onCurrentPosChangeListener != null) {
            onCurrentPosChangeListener.onChange(position);
        }
    }

    // the last data index is display count - 5 (four blank rows, one more for the index)
    private int clampPosition(int position) {
        int max = getAdapter() == null ? 0 : getAdapter().getCount() - 5;
        if (position > max) {
            position = max;
        }
        if (position < 0) {
            position = 0;
        }
        return position;
    }
}
