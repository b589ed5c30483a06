package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that draws its left drawable and its text together in the middle, instead of the
 * drawable at the left edge. Both are laid out from the left and then shifted by half the room
 * that is left over.
 */
public class DrawableCenterButton extends AppCompatButton {

    public DrawableCenterButton(Context context) {
        super(context);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        // the laid-out line already has the all-caps form, the raw text may not
        float textWidth = getLayout() != null ? getLayout().getLineWidth(0) : getPaint().measureText(getText().toString());
        float bodyWidth = textWidth;
        if (drawableLeft != null) {
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        float room = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;

        canvas.save();
        canvas.translate(room / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
