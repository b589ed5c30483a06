/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout), written for this project: only the
 * members the app calls. Not the library's code.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content (moved in from the decor view by attachToActivity). A drag that
 * starts at the left edge moves the content right with the finger; let go past a third of the
 * width (or flung right) it slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float EDGE_SIZE_DP = 20f;
    private static final float FINISH_FRACTION = 0.3f;
    private static final int SLIDE_MILLIS = 250;

    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;

    private final float mEdgeSize;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private boolean mEdgeTouched;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density;
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    /** Moves the decor view's content into this layout and this layout into the decor view. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // the window background (made transparent by the helper) is painted behind the content instead
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != null) decorChild.setBackground(background);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        if (mContentView == null || getWidth() == 0) {
            mActivity.finish();
            return;
        }
        mContentView.animate().translationX(getWidth()).setDuration(SLIDE_MILLIS)
                .withEndAction(() -> mActivity.finish()).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mEdgeTouched = mDownX <= mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEdgeTouched && ev.getX() - mDownX > mTouchSlop) {
                    startDrag(ev);
                }
                break;
            default:
                mEdgeTouched = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached only when no child took the touch
                mDownX = ev.getX();
                mEdgeTouched = mDownX <= mEdgeSize;
                return mEdgeTouched;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mEdgeTouched && ev.getX() - mDownX > mTouchSlop) startDrag(ev);
                if (mDragging) {
                    mVelocityTracker.addMovement(ev);
                    mContentView.setTranslationX(Math.max(0f, ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                mEdgeTouched = false;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mDownX = ev.getX();
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        Utils.convertActivityToTranslucent(mActivity);
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void release(boolean lifted) {
        mDragging = false;
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocity = mVelocityTracker.getXVelocity();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        float moved = mContentView.getTranslationX();
        if (lifted && (moved > getWidth() * FINISH_FRACTION || velocity > mMinFlingVelocity)) {
            scrollToFinishActivity();
        } else {
            mContentView.animate().translationX(0f).setDuration(SLIDE_MILLIS).start();
        }
    }
}
