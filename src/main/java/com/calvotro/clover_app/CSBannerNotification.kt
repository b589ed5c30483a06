/*
 * Queues banner views and shows them over an activity's decor view, using one queue shared by
 * every activity. show builds a view and a config, adds the config to the queue and calls
 * showNext, which shows the head, shows it over the current banner, swaps it in for the current
 * one, or leaves it waiting. A config stays in the queue while it is on screen. Only
 * dismissCurrent removes it, and dismissCurrent is called by the timer, the action button and the
 * close button, after which it calls showNext again.
 */
package com.calvotro.clover_app

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.calvotro.clover_app.helpers.click
import com.calvotro.clover_app.helpers.removeFromParent
import java.util.UUID

/**
 * The lint warning is silenced because currentBanner and queue keep inflated views, and those
 * views hold the activity's context for as long as they stay queued.
 */
@SuppressLint("StaticFieldLeak")
object CSBannerNotification {

    data class CSBannerNotificationConfig(
        val category: String,
        val replaceExist: Boolean,
        val cutInQueue: Boolean,
        val delay: Long,
        val gravity: Int,
        val animation: Boolean,
        val view: View
    ) {
        /**
         * This field is outside the primary constructor, so data-class equality ignores it;
         * showNext and dismissCurrent compare it to find the displayed banner.
         */
        val id: String = UUID.randomUUID().toString()
    }

    class ArrayQueue<E> {
        private val items = mutableListOf<E>()
        fun clear() {
            items.clear()
        }

        fun cutInQueue(item: E) {
            items.add(index = 0, item)
        }

        /**
         * Removes the first element equal to item and ignores items that are absent; for configs,
         * equality compares the constructor properties, including view.
         */
        fun dequeue(item: E) {
            items.remove(item)
        }

        fun enqueue(item: E) {
            items.add(item)
        }

        val first: E?
            get() = items.firstOrNull()

        val size: Int
            get() = items.size

        fun isEmpty(): Boolean {
            return items.isEmpty()
        }

    }

    private var currentBanner: CSBannerNotificationConfig? = null
    private val queue = ArrayQueue<CSBannerNotificationConfig>()

    /**
     * For exactly TOP or BOTTOM the banner slides toward that edge, and any other gravity fades
     * it.
     */
    private fun removeView(activity: Activity, view: View, gravity: Int, animate: Boolean) {
        val transition = when (gravity) {
            Gravity.TOP -> Slide(Gravity.TOP)
            Gravity.BOTTOM -> Slide(Gravity.BOTTOM)
            else -> Fade()
        }
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
            }

            override fun onTransitionEnd(transition: Transition) {
                view.removeFromParent()
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }
        })

        // The delayed transition must begin before the visibility change so that going to GONE is
        // animated; the listener detaches the view once the transition ends.
        if (animate) {
            TransitionManager.beginDelayedTransition(
                activity.window.decorView as ViewGroup,
                transition
            )
            view.visibility = View.GONE
        } else {
            view.removeFromParent()
        }
    }


    private fun dismissCurrent(activity: Activity, config: CSBannerNotificationConfig) {
        // Cleared before showNext runs, so the next head of the queue is displayed rather than
        // compared against this banner. A banner that is no longer the shown one (closed early,
        // replaced or shown over) leaves the shown one in place.
        if (currentBanner?.id == config.id) currentBanner = null
        removeView(activity, config.view, config.gravity, config.animation)
        // The config stayed queued while it was shown, so it leaves the queue here, and showNext
        // then looks at the new head.
        queue.dequeue(config)
        showNext(activity)
    }

    /**
     * The current view is removed at once, and config is shown without an entry animation. The old
     * config stays queued until its own dismissal removes it.
     */
    private fun replaceCurrent(activity: Activity, config: CSBannerNotificationConfig) {
        val currentBanner = currentBanner ?: return
        currentBanner.view.removeFromParent()
        displayBanner(activity, config, true)
    }

    @JvmStatic
    fun dismissAll(activity: Activity) {
        // Only direct children of the decor view that carry the tag set in show are found, and
        // each is removed without animation.
        val views =
            (activity.window.decorView as ViewGroup).children.filter { it.tag == "CSBannerNotification" }
        views.forEach {
            removeView(activity, it, Gravity.NO_GRAVITY, false)
        }
        queue.clear()
        currentBanner = null
    }

    // Shows the head of the queue unless it is already on screen; while a banner is shown,
    // only one of the same category may replace it or be shown over it.
    private fun showNext(activity: Activity) {
        val first = queue.first ?: return
        if (first.id == currentBanner?.id) {
            return
        }
        if (currentBanner == null) {
            displayBanner(activity, first, false)
        } else {
            // A head of another category waits until currentBanner becomes null. An appended
            // banner of the same category sits behind the shown config, which stays at the head,
            // so it waits too; a banner that cut in lands at the head and is handled here.
            if (first.category == currentBanner?.category) {
                if (first.replaceExist) {
                    replaceCurrent(activity, first)
                } else {
                    // Stacks the new view on top, and currentBanner moves to it; the earlier view
                    // stays until its own timer or buttons dismiss it.
                    displayBanner(activity, first, false)
                }
            }
        }
    }

    private fun displayBanner(
        activity: Activity,
        config: CSBannerNotificationConfig,
        replacing: Boolean
    ) {
        val rootView = activity.window.decorView as ViewGroup
        // This is null when the decor view is not attached, and the margins below then fall back
        // to 0.
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView)?.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            config.gravity or Gravity.CENTER_HORIZONTAL
        )
        // The margin keeps the banner clear of the system bars. For example, TOP with a top inset
        // of 84 px gives a topMargin of 84. Combined gravities such as TOP or START get no margin.
        when (config.gravity) {
            Gravity.TOP -> {
                params.topMargin = insets?.top ?: 0
            }

            Gravity.BOTTOM -> {
                params.bottomMargin = insets?.bottom ?: 0
            }
        }

        // The timer starts when the banner is displayed, not when it is queued. With the default
        // of 3000, the banner leaves three seconds after it appears, and a delay of 0 keeps it
        // until a button closes it.
        if (config.delay != 0L) {
            rootView.postDelayed({
                dismissCurrent(activity, config)
            }, config.delay)
        }

        if (config.animation && !replacing) {
            val transition = when (config.gravity) {
                Gravity.TOP -> Slide(Gravity.TOP)
                Gravity.BOTTOM -> Slide(Gravity.BOTTOM)
                else -> Fade()
            }
            TransitionManager.beginDelayedTransition(rootView, transition)
        }

        // A view can have only one parent, and addView throws if it already has one.
        config.view.removeFromParent()
        rootView.addView(
            config.view,
            params
        )
        currentBanner = config
    }

    @JvmStatic
    fun show(
        activity: Activity,
        category: String = "CATEGORY_DEFAULT",
        replaceExist: Boolean = false,
        cutInQueue: Boolean = false,
        layoutId: Int = R.layout.cs_include_banner_notification,
        bitmap: Bitmap? = null,
        title: String,
        subtitle: String? = null,
        delay: Long = 3000,
        gravity: Int = Gravity.TOP,
        animation: Boolean = true,
        buttonText: String? = activity.getString(R.string.cs_check),
        onAction: (() -> Unit)? = null,
        showClose: Boolean = true,
    ) {
        // The view is inflated without a parent, so the layout root's params are ignored;
        // displayBanner supplies them.
        val view = activity.layoutInflater.inflate(layoutId, null)
        view.tag = "CSBannerNotification"

        val config = CSBannerNotificationConfig(
            category = category,
            replaceExist = replaceExist,
            cutInQueue = cutInQueue,
            delay = delay,
            gravity = gravity,
            animation = animation,
            view = view
        )

        // Each lookup may return null for a custom layoutId that lacks the id, so every use below
        // is null-safe.
        val icon = view.findViewById<ImageView>(R.id.icon)
        val titleView = view.findViewById<TextView>(R.id.title)
        val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        val button = view.findViewById<TextView>(R.id.button_action)
        val close = view.findViewById<View>(R.id.button_close)

        if (bitmap != null) {
            icon?.setImageBitmap(bitmap)
        } else {
            icon?.visibility = View.GONE
        }

        titleView?.text = title
        if (subtitle != null) {
            subtitleView?.text = subtitle
        } else {
            subtitleView?.visibility = View.GONE
        }

        if (buttonText != null) {
            button?.text = buttonText
            // The banner is dismissed before onAction runs, so the next banner has already been
            // chosen when the callback runs.
            button?.click {
                dismissCurrent(activity, config)
                onAction?.invoke()
            }
        } else {
            button?.visibility = View.GONE
        }


        if (showClose) {
            close?.visibility = View.VISIBLE
            close?.click {
                dismissCurrent(activity, config)
            }
        } else {
            close?.visibility = View.GONE
        }

        // cutInQueue counts only when the shown banner has the same category. With nothing shown,
        // the null category never matches, so the config is appended.
        if (currentBanner?.category == config.category) {
            if (config.cutInQueue) {
                queue.cutInQueue(config)
            } else {
                queue.enqueue(config)
            }
        } else {
            queue.enqueue(config)
        }
        showNext(activity)
    }

    /**
     * The banner queues behind others of its category, and if it reaches the head while one of
     * them is shown, it appears over it.
     */
    @JvmStatic
    fun showBannerNotification(
        activity: Activity,
        category: String,
        layoutId: Int = R.layout.cs_include_banner_notification,
        bitmap: Bitmap?,
        title: String,
        subtitle: String?,
        buttonText: String?,
        onAction: (() -> Unit)?
    ) {
        show(
            activity = activity,
            category = category,
            replaceExist = false,
            cutInQueue = false,
            layoutId = layoutId,
            bitmap = bitmap,
            title = title,
            subtitle = subtitle,
            buttonText = buttonText,
            onAction = onAction
        )
    }

    /**
     * When the shown banner shares its category, this banner goes to the front and appears over it
     * at once.
     */
    @JvmStatic
    fun showBannerNotificationCutInQueue(
        activity: Activity,
        category: String,
        layoutId: Int = R.layout.cs_include_banner_notification,
        bitmap: Bitmap?,
        title: String,
        subtitle: String?,
        buttonText: String?,
        onAction: (() -> Unit)?
    ) {
        show(
            activity = activity,
            category = category,
            replaceExist = false,
            cutInQueue = true,
            layoutId = layoutId,
            bitmap = bitmap,
            title = title,
            subtitle = subtitle,
            buttonText = buttonText,
            onAction = onAction
        )
    }

    @JvmStatic
    fun showToast(activity: Activity, title: String) {
        showToast(
            activity = activity,
            layoutId = R.layout.cs_include_banner_notification,
            bitmap = null,
            title = title
        )
    }

    /**
     * Toasts cut in and replace, so a new toast swaps out a shown one immediately. They keep the
     * default 3000 ms delay, top gravity and close button, and have no subtitle or action button.
     */
    @JvmStatic
    fun showToast(
        activity: Activity,
        layoutId: Int = R.layout.cs_include_banner_notification,
        bitmap: Bitmap?,
        title: String
    ) {
        show(
            activity = activity,
            category = "CATEGORY_TOAST",
            replaceExist = true,
            cutInQueue = true,
            layoutId = layoutId,
            bitmap = bitmap,
            title = title,
            subtitle = null,
            buttonText = null,
            onAction = null
        )
    }
}
