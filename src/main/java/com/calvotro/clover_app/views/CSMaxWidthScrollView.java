/*
 * Keeps a ScrollView's content within a maximum width by adding equal left and right padding,
 * while the view itself still takes the full width. Each measure pass recomputes the horizontal
 * padding from the values captured at construction, so repeated passes do not pile up margins. The
 * bound comes from the BoundedView styleable and defaults to 500 dp in pixels; built in code, it
 * stays 0 and no extra margin is added.
 */
package com.calvotro.clover_app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.DimenHelper;

public class CSMaxWidthScrollView extends ScrollView {

    private int boundedWidth;
    private int originalPaddingLeft;
    private int originalPaddingRight;

    public CSMaxWidthScrollView(Context context) {
        super(context);
    }

    public int getBoundedWidth() {
        return boundedWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (boundedWidth > 0 && boundedWidth < specWidth) {
            // For a 1080 px spec and a 600 px bound, the margin is 240 px per side; integer
            // division drops an odd leftover pixel.
            int margin = (specWidth - boundedWidth) / 2;
            setPadding(originalPaddingLeft + margin,
                    getPaddingTop(),
                    originalPaddingRight + margin,
                    getPaddingBottom());
        } else {
            setPadding(originalPaddingLeft,
                    getPaddingTop(),
                    originalPaddingRight,
                    getPaddingBottom());
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBoundedWidth(int boundedWidth) {
        this.boundedWidth = boundedWidth;
    }

    public CSMaxWidthScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
        boundedWidth = a
                .getDimensionPixelSize(R.styleable.BoundedView_max_custom_width, DimenHelper.dp2px
                        (500.0F));
        a.recycle();

        // Read after super so that padding from XML is already applied; the else branch in
        // onMeasure restores these values when the bound stops applying.
        originalPaddingLeft = getPaddingLeft();
        originalPaddingRight = getPaddingRight();
    }
}
