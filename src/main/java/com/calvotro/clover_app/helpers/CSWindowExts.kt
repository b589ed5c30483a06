package com.calvotro.clover_app.helpers

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Lays the activity out edge to edge behind transparent system bars and hands every insets
 * dispatch to block, so the caller can pad its own views.
 */
fun Activity.fullScreen(block: (WindowInsetsCompat) -> Unit) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    val content: View = window.decorView.findViewById(android.R.id.content) ?: window.decorView
    ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
        block(insets)
        insets
    }
    ViewCompat.requestApplyInsets(content)
}
