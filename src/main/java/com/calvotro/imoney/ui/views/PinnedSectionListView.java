package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section at the top in view while the list scrolls.
 * Rows whose view type the adapter marks pinned are the section headers; the next header pushes
 * the pinned one up and out. A tap on the pinned row clicks the button under it; a drag that
 * starts there scrolls the list.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    // the pinned copy of a section header, its adapter position, and how far it is pushed up
    View pinnedView;
    int pinnedPosition = -1;
    int pinnedOffset;

    private OnScrollListener delegateOnScrollListener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            destroyPinnedView();
        }

        @Override
        public void onInvalidated() {
            destroyPinnedView();
        }
    };

    private ListAdapter observedAdapter;

    // a touch that began on the pinned view
    private boolean touchOnPinned;
    private MotionEvent downEvent;
    private float downY;
    private int touchSlop;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(onScrollListener);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(dataSetObserver);
        }
        destroyPinnedView();
        super.setAdapter(adapter);
    }

    /**
     * Drops the pinned header so the next one is made again from the adapter. setAdapter then
     * empties the list's own recycled rows, so every row is built anew (after a style change).
     */
    public void cleanRecycleView() {
        destroyPinnedView();
        invalidate();
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof PinnedSectionListAdapter) {
            return (PinnedSectionListAdapter) adapter;
        }
        return null;
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        return pinnedAdapter != null && pinnedAdapter.isItemViewTypePinned(getAdapter().getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        if (getPinnedAdapter() == null || visibleItemCount == 0) {
            destroyPinnedView();
            return;
        }

        // the section the first visible row belongs to
        int sectionPosition = -1;
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(i)) {
                sectionPosition = i;
                break;
            }
        }
        // no section yet, or its own row is still fully in view at the top
        if (sectionPosition == -1
                || (sectionPosition == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
            destroyPinnedView();
            return;
        }

        if (pinnedView == null || pinnedPosition != sectionPosition) {
            createPinnedView(sectionPosition);
        }

        // the next section header pushes the pinned one up
        pinnedOffset = 0;
        int pinnedBottom = getPaddingTop() + pinnedView.getHeight();
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (isPinned(i)) {
                View next = getChildAt(i - firstVisibleItem);
                if (next != null && next.getTop() < pinnedBottom) {
                    pinnedOffset = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        View view = getAdapter().getView(position, null, this);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        if (layoutParams != null && layoutParams.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
        pinnedOffset = 0;
    }

    private void destroyPinnedView() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedOffset = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            canvas.save();
            canvas.clipRect(left, top, left + pinnedView.getWidth(), top + pinnedView.getHeight());
            canvas.translate(left, top + pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }

    private boolean isOnPinnedView(float x, float y) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + pinnedOffset;
        return x >= left && x < left + pinnedView.getWidth()
                && y >= top && y < top + pinnedView.getHeight();
    }

    /**
     * The pinned view is not attached to the window, so it cannot run its own clicks: the
     * innermost clickable view under the point is clicked directly.
     */
    private View findClickableView(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View found = findClickableView(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN && pinnedView != null && isOnPinnedView(ev.getX(), ev.getY())) {
            touchOnPinned = true;
            downY = ev.getY();
            downEvent = MotionEvent.obtain(ev);
            return true;
        }

        if (touchOnPinned) {
            if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop) {
                // a scroll: the list gets the whole gesture
                touchOnPinned = false;
                super.dispatchTouchEvent(downEvent);
                downEvent.recycle();
                downEvent = null;
                return super.dispatchTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchOnPinned = false;
                downEvent.recycle();
                downEvent = null;
                if (action == MotionEvent.ACTION_UP && pinnedView != null && isOnPinnedView(ev.getX(), ev.getY())) {
                    View clickable = findClickableView(pinnedView, ev.getX() - getPaddingLeft(), ev.getY() - getPaddingTop() - pinnedOffset);
                    if (clickable != null) {
                        clickable.performClick();
                    }
                }
            }
            // rows under the pinned header do not get the tap
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
