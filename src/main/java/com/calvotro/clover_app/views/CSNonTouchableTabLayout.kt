package com.calvotro.clover_app.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

class CSNonTouchableTabLayout(context: Context, attributeSet: AttributeSet) : TabLayout(context, attributeSet) {

    /**
     * While disabled, every touch is intercepted here, so tabs never receive taps or swipes.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return !isEnabled
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Child 0 is taken as the tab strip; each tab view is toggled too, but only tabs present
        // at this call.
        val slidingTabStrip = getChildAt(0)
        if (slidingTabStrip is ViewGroup) {
            // discover view tree
            for (i in 0 until slidingTabStrip.childCount) {
                (slidingTabStrip.getChildAt(i)).isEnabled = enabled
            }
        }
    }

    /**
     * Disables tooltips for tabs when long tapping.
     * Must be called after all tabs are added.
     */
    fun disableTooltip() {
        val slidingTabStrip = getChildAt(0)
        if (slidingTabStrip is ViewGroup) {
            // discover view tree
            for (i in 0 until slidingTabStrip.childCount) {
                (slidingTabStrip.getChildAt(i)).setOnLongClickListener { _ ->
                    // consume the event so tooltip won't show up
                    true
                }
            }
        }
    }
}
