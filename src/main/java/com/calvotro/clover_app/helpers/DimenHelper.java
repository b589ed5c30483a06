package com.calvotro.clover_app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Pixel sizes for the library's views. The dp conversion and the activity screen sizes are those of
 * CSViewExts.kt; clover_common.ViewHelper gives the same answers to the app.
 */
public class DimenHelper {

    /**
     * Uses the system density, so no context is needed. The value is rounded to whole dp first,
     * as CSViewExts' getDp takes whole dp: 16f at density 2.75 gives 44.
     */
    public static int dp2px(float dpValue) {
        return CSViewExtsKt.getDp(Math.round(dpValue));
    }

    /**
     * The window's width for an activity; the display's width from the resources otherwise.
     */
    public static int getScreenWidth(Context context) {
        if (context instanceof Activity) {
            return CSViewExtsKt.screenWidth((Activity) context);
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The window's height for an activity (status bar included); the display's height from the
     * resources otherwise.
     */
    public static int getScreenHeight(Context context) {
        if (context instanceof Activity) {
            return CSViewExtsKt.screenHeight((Activity) context);
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The platform's status bar height, or 0 when the platform does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
