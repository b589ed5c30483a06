package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The small operator keyboard: a column of rows of keys (key_plus, key_minus, key_multiply,
 * key_divide, key_equal). A key is chosen by where the finger is let go, so the whole touch
 * goes to this view's touch listener and never to a single key.
 */
public class MiniKeyboardView extends LinearLayout {

    public MiniKeyboardView(Context context) {
        super(context);
    }

    public MiniKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
