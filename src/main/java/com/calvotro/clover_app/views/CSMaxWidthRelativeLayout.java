/*
 * Caps a RelativeLayout's measured width. When a positive bound is smaller than the width the
 * parent offers, onMeasure replaces the width spec with one of the bound's size and the same mode;
 * otherwise the spec passes through unchanged. Inflated from XML, the bound comes from the
 * BoundedView styleable and defaults to 500 dp converted to pixels. setBoundedWidth takes effect
 * at the next measure pass.
 */
package com.calvotro.clover_app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.DimenHelper;

public class CSMaxWidthRelativeLayout extends RelativeLayout {

    private int boundedWidth;

    /**
     * Built in code, the bound stays 0, so no cap applies until setBoundedWidth is called.
     */
    public CSMaxWidthRelativeLayout(Context context) {
        super(context);
    }

    public int getBoundedWidth() {
        return boundedWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        // For a 1200 px spec and a 1000 px bound, children are measured against 1000 px; a 900 px
        // spec is left alone.
        if (boundedWidth > 0 && boundedWidth < specWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(boundedWidth, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBoundedWidth(int boundedWidth) {
        this.boundedWidth = boundedWidth;
    }

    public CSMaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
        boundedWidth = a
                .getDimensionPixelSize(R.styleable.BoundedView_max_custom_width, DimenHelper.dp2px
                        (500.0F));
        a.recycle();
    }
}
