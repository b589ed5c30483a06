package com.calvotro.clover_common;

import android.content.Context;
import android.database.ContentObserver;

import com.calvotro.clover_app.helpers.CSViewExtsKt;
import com.calvotro.clover_app.helpers.DimenHelper;

/**
 * Sizes for the app's views; the same answers as clover_app's DimenHelper and CSViewExts.kt.
 */
public class ViewHelper {
    /**
     * The observer of the system brightness setting, while one is registered.
     */
    private static ContentObserver brightnessObserver;

    public static int dp2px(float dpValue) {
        return DimenHelper.dp2px(dpValue);
    }

    /**
     * Uses the system's scaled density, so the user's font scale is included.
     */
    public static int sp2px(int spValue) {
        return CSViewExtsKt.getSp(spValue);
    }

    public static int getScreenWidth(Context context) {
        return DimenHelper.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DimenHelper.getScreenHeight(context);
    }

    /**
     * The screen height less the status bar: the height the app's content can use.
     */
    public static int getAppScreenHeight(Context context) {
        return DimenHelper.getScreenHeight(context) - DimenHelper.getStatusBarHeight(context);
    }

    /**
     * Unregisters the brightness observer, if one is registered.
     */
    public static void removeSystemBrightnessListener(Context context) {
        if (brightnessObserver != null) {
            context.getContentResolver().unregisterContentObserver(brightnessObserver);
            brightnessObserver = null;
        }
    }
}
