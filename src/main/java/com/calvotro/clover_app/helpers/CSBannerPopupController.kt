/*
 * Shows a view as a banner in its own application window and slides it in from the top or bottom
 * edge. showBannerPopup adds the view invisible through WindowManager, then on a posted message
 * starts the animator built by generateShowAnim. Closing happens through the close view, or
 * through a timer when duration is positive. A close replays that animator in reverse, and only
 * when it ends does it remove the view with dismissPopup and call the caller's callback.
 */
package com.calvotro.clover_app.helpers

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Removes the view at once, with no animation; the close path here calls it only after the reverse
 * animation has ended.
 */
fun Context.dismissPopup(contentView: View) {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.removeViewImmediate(contentView)
}

/**
 * Builds, but does not start, a 300 ms animator of translationY toward 0, and moves the view to
 * the start offset at once. For a view 120 px tall, TOP runs from -120 to 0 and BOTTOM from 120 to
 * 0, so the banner slides in from just past its edge. Reversing the animator slides the banner
 * back out.
 */
fun generateShowAnim(contentView: View, direction: DIRECTION = DIRECTION.TOP): ValueAnimator {
    val height = contentView.measuredHeight.toFloat()
    return ValueAnimator().apply {
        interpolator = LinearOutSlowInInterpolator()
        duration = 300
        when (direction) {
            DIRECTION.TOP -> {
                val targetValue = -height
                contentView.translationY = targetValue
                setFloatValues(targetValue, 0f)
            }
            DIRECTION.BOTTOM -> {
                contentView.translationY = height
                setFloatValues(height,0f)
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {

            }

            // The view was added INVISIBLE so it does not show at its final place before the
            // offset applies; it becomes visible only once sliding starts.
            override fun onAnimationStart(animator: Animator) {
                contentView.visibility = View.VISIBLE
            }
        })
        addUpdateListener {
            contentView.translationY = (it.animatedValue as Float)
        }
    }
}

/**
 * Uses the window's decor view as parent, which must be a FrameLayout or the cast throws; unlike
 * the other overload, y has no default here.
 */
fun showBannerPopup(
        window: Window,
        contentView: View,
        closeId: Int,
        direction: DIRECTION = DIRECTION.TOP,
        y: Int,
        duration: Long = 0L,
        function: (() -> Unit)? = null
): View {
    return showBannerPopup(
            (window.decorView as FrameLayout),
            contentView,
            closeId,
            direction,
            y,
            duration,
            function
    )
}

fun showBannerPopup(
        parent: FrameLayout,
        contentView: View,
        closeId: Int,
        direction: DIRECTION = DIRECTION.TOP,
        y: Int = 0,
        duration: Long = 0L,
        function: (() -> Unit)? = null
): View {

    // Plays the show animation backwards, then removes the banner and calls function.
    // Only the first close does so, by hand or by the timer.
    var closed = false
    val closePopup: () -> Unit = closePopup@{
        if (closed) return@closePopup
        closed = true

        // A fresh animator played in reverse runs from 0 back to the off-edge offset, so the
        // banner leaves the way it came.
        val animator = generateShowAnim(contentView, direction)
        animator.reverse()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                parent.context.dismissPopup(contentView)
                function?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }
    // If closeId is not found in the view, the banner closes only by the timer, or never when
    // duration is 0.
    contentView.findViewById<View>(closeId)?.also {
        it.click {
            closePopup()
        }
    }
    val windowManager = parent.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val params = WindowManager.LayoutParams()
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION
    params.format = PixelFormat.TRANSLUCENT
    // Not focusable, so key events and focus stay with the activity window; no-limits lets the
    // window be placed past the screen bounds.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
    when (direction) {
        DIRECTION.TOP -> params.gravity = Gravity.TOP or Gravity.START
        DIRECTION.BOTTOM -> params.gravity = Gravity.BOTTOM or Gravity.START
    }
    params.x = 0
    // y offsets from the edge chosen by gravity: down from the top for TOP, up from the bottom for
    // BOTTOM.
    params.y = y
    contentView.visibility = View.INVISIBLE
    windowManager.addView(contentView, params)
    // Posting defers the start until after addView, so the view has been laid out and
    // measuredHeight gives a real slide distance rather than 0.
    contentView.post {

        val animator = generateShowAnim(contentView, direction)
        animator.start()

        if (duration > 0L) {

            // The timer starts with the show animation, so a 3000 ms duration includes the 300 ms
            // slide-in; a close by hand before then turns this later call into a no-op.
            contentView.postDelayed({
                closePopup.invoke()
            }, duration)

        }

    }

    return contentView
}
