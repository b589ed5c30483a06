package com.calvotro.clover_app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

/**
 * Installed-app checks, launching, and sending a user to a recommended app. The "schemes" and
 * "bundle_id" fields of the cross-promotion data are package names. From Android 11 the manifest
 * must list those packages under queries, or they always read as not installed.
 */
public class AppPackageHelper {

    /**
     * False for a null or empty name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity; does nothing when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the app's download page: url when given, else the store page of bundleId. When url
     * cannot be opened the store page is tried. source names the place the user came from; it is
     * not sent anywhere.
     */
    public static void getRecommendApp(Context context, String bundleId, String url, String source) {
        if (!TextUtils.isEmpty(url) && CSUrlControllerKt.openUrlByIntent(context, url)) {
            return;
        }
        if (!TextUtils.isEmpty(bundleId)) {
            CSUrlControllerKt.openUrlByIntent(context, "market://details?id=" + bundleId);
        }
    }

    /**
     * The activity behind context (unwrapping ContextWrappers), or null.
     */
    public static Activity getActivityByView(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivityByView(View view) {
        return getActivityByView(view.getContext());
    }
}
