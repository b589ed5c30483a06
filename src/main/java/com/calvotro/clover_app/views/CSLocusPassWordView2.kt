/*
 * Turns touches on a 3x3 grid into a list of point numbers without storing anything. onSizeChanged
 * places the nine points, and onTouchEvent selects them through findPoint and select, which also
 * joins any point jumped over. On lift the listener receives a copy of the selection. The selected
 * list and the points' lockState drive onDraw; markError and clearPassword change them from
 * outside, and a new touch resets them.
 */
package com.calvotro.clover_app.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.calvotro.clover_app.lockUtils.CSLockPoint
import kotlin.math.min

/**
 * 3x3 pattern view that only draws and reports: points are numbered 0..8 row by row, and each
 * finished drawing is handed to the listener as its point numbers. It stores nothing (the lock's
 * verify controller does).
 */
class CSLocusPassWordView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Nine points indexed by point number; only their coordinates and lockState change later.
     */
    private val points = Array(9) { CSLockPoint() }
    private val selected = mutableListOf<Int>()
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private var cellSize = 0f
    private var moveX = 0f
    private var moveY = 0f
    private var isDrawing = false
    /**
     * Receives point numbers in drawing order. Null means finished drawings go unreported.
     */
    private var onDrawCompleteListener: ((MutableList<Int>) -> Unit)? = null
    /**
     * A single instance, so removeCallbacks in clearPassword and on touch down can cancel a queued
     * clear.
     */
    private val clearTask = Runnable { reset() }

    fun setOnDrawCompleteListener(listener: ((MutableList<Int>) -> Unit)?) {
        onDrawCompleteListener = listener
    }

    /**
     * Shows the drawn points in the error colour until the next clear.
     */
    fun markError() {
        selected.forEach { points[it].lockState = CSLockPoint.STATE_SECOND }
        invalidate()
    }

    /**
     * Clears the drawing after delay ms (at once for 0). Touching the view again clears it too.
     */
    fun clearPassword(delay: Long = 1000L) {
        // Any queued clear is dropped first, so only the newest delay runs. A delay below 0 acts
        // like 0.
        removeCallbacks(clearTask)
        if (delay <= 0) {
            reset()
        } else {
            postDelayed(clearTask, delay)
        }
    }

    private fun reset() {
        selected.clear()
        points.forEach { it.lockState = CSLockPoint.STATE_NONE }
        isDrawing = false
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w=900, h=600 and no padding give side 600, cellSize 200, left 150 and top 0, so
        // point 0 is at (250, 100).
        val width = (w - paddingLeft - paddingRight).toFloat()
        val height = (h - paddingTop - paddingBottom).toFloat()
        val side = min(width, height)
        cellSize = side / 3f
        val left = paddingLeft + (width - side) / 2f
        val top = paddingTop + (height - side) / 2f
        points.forEachIndexed { i, point ->
            point.x = left + cellSize * (i % 3 + 0.5f)
            point.y = top + cellSize * (i / 3 + 0.5f)
        }
        linePaint.strokeWidth = cellSize / 12f
    }

    private fun findPoint(x: Float, y: Float): Int {
        val hitRadius = cellSize * 0.35f
        // indexOfFirst yields -1 when the touch lies outside every hit circle, and select ignores
        // that.
        return points.indexOfFirst {
            val dx = it.x - x
            val dy = it.y - y
            dx * dx + dy * dy <= hitRadius * hitRadius
        }
    }

    private fun select(index: Int) {
        // Re-crossing a joined point adds nothing.
        if (index < 0 || index in selected) {
            return
        }
        selected.lastOrNull()?.let { last ->
            // a line across a point in between (e.g. 0 to 2) takes that point too
            if ((last % 3 + index % 3) % 2 == 0 && (last / 3 + index / 3) % 2 == 0) {
                // Example: from 2 to 6 both parities match, and (2 + 6) / 2 = 4 is joined before
                // 6.
                val middle = (last + index) / 2
                if (middle !in selected) {
                    selected.add(middle)
                    points[middle].lockState = CSLockPoint.STATE_FIRST
                }
            }
        }
        selected.add(index)
        points[index].lockState = CSLockPoint.STATE_FIRST
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        moveX = event.x
        moveY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch overrides a queued clear and starts from an empty grid.
                removeCallbacks(clearTask)
                reset()
                isDrawing = true
                select(findPoint(moveX, moveY))
            }
            MotionEvent.ACTION_MOVE -> if (isDrawing) select(findPoint(moveX, moveY))
            MotionEvent.ACTION_UP -> if (isDrawing) {
                isDrawing = false
                if (selected.isEmpty()) {
                    reset()
                } else {
                    // A copy is passed, so a later reset clearing selected does not empty the list
                    // the listener keeps.
                    onDrawCompleteListener?.invoke(selected.toMutableList())
                }
            }
            // A cancelled gesture is dropped unreported.
            MotionEvent.ACTION_CANCEL -> reset()
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // After markError every joined point is in STATE_SECOND, so the first one decides the line
        // colour.
        val error = selected.isNotEmpty() && points[selected[0]].lockState == CSLockPoint.STATE_SECOND
        linePaint.color = if (error) ERROR_COLOR else SELECTED_COLOR
        for (i in 1 until selected.size) {
            val from = points[selected[i - 1]]
            val to = points[selected[i]]
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint)
        }
        // The trailing segment to the finger, shown only mid-gesture.
        if (isDrawing && selected.isNotEmpty()) {
            val last = points[selected.last()]
            canvas.drawLine(last.x, last.y, moveX, moveY, linePaint)
        }
        points.forEach {
            pointPaint.color = when (it.lockState) {
                CSLockPoint.STATE_SECOND -> ERROR_COLOR
                CSLockPoint.STATE_FIRST -> SELECTED_COLOR
                else -> NORMAL_COLOR
            }
            canvas.drawCircle(it.x, it.y, cellSize * 0.12f, pointPaint)
        }
    }

    /**
     * Colours are parsed once here and reused by every onDraw.
     */
    private companion object {
        val NORMAL_COLOR = Color.parseColor("#BDBDBD")
        val SELECTED_COLOR = Color.parseColor("#1E88E5")
        val ERROR_COLOR = Color.parseColor("#E53935")
    }
}
