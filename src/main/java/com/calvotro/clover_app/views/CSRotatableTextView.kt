/*
 * Draws this view's text rotated by customRotation. It copies the text and style into an inner
 * text view and paints that view instead of drawing the text the usual way. The first onMeasure
 * fixes the inner box width to the longer side of this view, and targetHeight stays 150 unless it
 * is set. Each onDraw restyles and lays out the inner view, centres it on this view and rotates it
 * about its own centre.
 */
package com.calvotro.clover_app.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

class CSRotatableTextView(context: Context, attributeSet: AttributeSet? = null):
    AppCompatTextView(context, attributeSet) {

    private val logTag = "CSRotatableTextView"

    /**
     * This view is measured, laid out and drawn by hand in prepareInnerTextView rather than by a
     * parent.
     */
    var innerTextView: AppCompatTextView = AppCompatTextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Zero means unset, so the first onMeasure replaces it; a nonzero value set earlier is kept.
     */
    var targetWidth: Int = 0
    var targetHeight: Int = 150

    var customRotation = 0f


    private fun prepareInnerTextView(): TextView {
        innerTextView.gravity = gravity
        innerTextView.text = text
        innerTextView.maxLines = maxLines
        innerTextView.textSize = textSize
        innerTextView.typeface = typeface
        innerTextView.setTextColor(currentTextColor)
        innerTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        innerTextView.setShadowLayer(
            shadowRadius, shadowDx, shadowDy, shadowColor
        )
        // Text auto-sizes in 3 px steps between this view's own auto-size bounds, so it shrinks to
        // fit the target box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            innerTextView,
            TextViewCompat.getAutoSizeMinTextSize(this),
            TextViewCompat.getAutoSizeMaxTextSize(this),
            3,
            TypedValue.COMPLEX_UNIT_PX
        )
        // Exact specs force the target box size whatever the text needs, so onDraw can rely on its
        // centre.
        innerTextView.measure(
            MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        )
        innerTextView.layout(0, 0, targetWidth, targetHeight)
        return innerTextView
    }

    override fun onDraw(canvas: Canvas) {
        val saved = canvas.save()
        try {
            val textCenterX = targetWidth / 2f
            val textCenterY = targetHeight / 2f
            val viewCenterX = measuredWidth / 2
            val viewCenterY = measuredHeight / 2

            Log.d(logTag, "onDraw textCenterX:$textCenterX textCenterY:$textCenterY viewCenterX:$viewCenterX viewCenterY:$viewCenterY")

            // For a 100x300 view with a 300x150 box, the shift is -100 and 75, which puts the box
            // centre (150, 75) on the view centre (50, 150).
            val translateX = -(textCenterX - viewCenterX)
            val translateY = viewCenterY.toFloat()
            canvas.translate(translateX, translateY - textCenterY)
            Log.d(logTag, "translate x:$translateX y:${translateY + textCenterY}")

            // The pivot is the box centre after the shift, so the text turns in place.
            canvas.rotate(customRotation, textCenterX, textCenterY)
            Log.d(logTag, "rotate customRotation:$customRotation textCenterX:$textCenterX textCenterY:${-textCenterY}")
            prepareInnerTextView().draw(canvas);
        } finally {
            // This runs even if drawing throws, so the translate and rotate never leak into later
            // drawing.
            canvas.restoreToCount(saved)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (targetWidth == 0) {
            // A 100x300 view gives 300, so text turned 90 degrees can span the height.
            targetWidth = measuredWidth.coerceAtLeast(measuredHeight)
        }
        Log.d(logTag, "onMeasure measuredWidth:$measuredWidth measuredHeight:$measuredHeight targetTextViewWidth:$targetWidth")
    }
}
