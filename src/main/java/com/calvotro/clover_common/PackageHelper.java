package com.calvotro.clover_common;

import android.content.Context;

import com.calvotro.clover_app.helpers.AppPackageHelper;

/**
 * The app's installed-app checks and app recommendations, done by clover_app's AppPackageHelper.
 */
public class PackageHelper {

    public static boolean isAppInstalled(Context context, String bundleId) {
        return AppPackageHelper.isAppInstalled(context, bundleId);
    }

    /**
     * Opens url, or the store page of bundleId when there is no url.
     */
    public static void getRecommendApp(Context context, String bundleId, String url) {
        AppPackageHelper.getRecommendApp(context, bundleId, url, null);
    }
}
