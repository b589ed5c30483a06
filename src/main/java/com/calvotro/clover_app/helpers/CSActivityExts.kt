/*
 * Helpers on Activity, Context and Fragment that hide or show the soft keyboard, start activities
 * by reified class with optional flags and extras, and reset orientation on API 26.
 * fixApi26OrientationIssue runs only on API 26 and first asks isActivityTranslucentOrFloating.
 * That helper reads the platform's internal Window styleable through reflection. Only when it
 * returns true does resetActivityOrientation overwrite the private mActivityInfo orientation with
 * unspecified. Both reflective helpers catch every exception, print the trace and fall back to
 * false, so a failed lookup leaves the orientation untouched.
 */
package com.calvotro.clover_app.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

/**
 * Uses the decor view's window token, so the keyboard is hidden whichever view in the window holds
 * focus.
 */
fun Activity.closeKeyboard() = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)

fun Activity.fixApi26OrientationIssue() {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
        if (isActivityTranslucentOrFloating()) resetActivityOrientation()
    }
}

fun Activity.showKeyboard(view: View) {
    view.requestFocus()
    val imm = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
    // This toggles the keyboard rather than only showing it, so calling it while the keyboard is
    // already up can hide it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

}

inline fun <reified T> Context.startActivity(flags: Int = -1, bundle: Bundle? = null) {
    val intent = Intent(this, T::class.java)
    // A non-Activity context has no task to launch into, so the platform needs NEW_TASK there.
    if (this !is Activity) {
        //not start from activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // -1 is the "no extra flags" sentinel used by all three launch helpers.
    if (flags != -1) {
        intent.addFlags(flags)
    }
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    this.startActivity(intent)
}


inline fun <reified T> Activity.startActivityWithResult(flags: Int = -1, bundle: Bundle? = null, requestCode: Int) {
    val intent = Intent(this, T::class.java)

    if (flags != -1) {
        intent.addFlags(flags)
    }
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    this.startActivityForResult(intent, requestCode)
}

/**
 * The intent is built from the given context but started from the fragment, so the result is
 * delivered to this fragment's onActivityResult.
 */
inline fun <reified T> Fragment.startActivityWithResult(context: Context, flags: Int = -1, bundle: Bundle? = null, requestCode: Int) {
    val intent = Intent(context, T::class.java)
    if (flags != -1) {
        intent.addFlags(flags)
    }
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    this.startActivityForResult(intent, requestCode)
}

private fun Activity.resetActivityOrientation(): Boolean {
    return try {
        // If the private field is missing or inaccessible, the exception is caught and false is
        // returned with the orientation unchanged.
        var field = Activity::class.java.getDeclaredField("mActivityInfo")
        field.isAccessible = true
        val o = field.get(this) as ActivityInfo
        o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        field.isAccessible = false
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

private fun Activity.isActivityTranslucentOrFloating(): Boolean {
    var isTranslucentOrFloating = false
    try {
        val styleableClass = Class.forName("com.android.internal.R\$styleable")
        val windowStyle = styleableClass.getField("Window")[null] as IntArray

        val typedArray = obtainStyledAttributes(windowStyle)
        val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
        method.isAccessible = true
        // The platform method is static, so it is invoked with a null receiver.
        isTranslucentOrFloating = method.invoke(null, typedArray) as Boolean
        typedArray.recycle()
        method.isAccessible = false
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return isTranslucentOrFloating
}
