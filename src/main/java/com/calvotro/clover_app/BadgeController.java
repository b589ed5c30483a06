package com.calvotro.clover_app;

import android.content.Context;

import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;

/**
 * The "new" badge of the app's more page. A badge is named by its stamp; once cleared, the stamp
 * is kept as the last cleared one.
 */
public class BadgeController {
    private static final String KEY_CLEARED_BADGE_STAMP = "cleared_badge_stamp";

    public static void clearCurrentBadge(Context context, long badgeStamp) {
        context.getSharedPreferences(CSAppSharedPreferencesHelper.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putLong(KEY_CLEARED_BADGE_STAMP, badgeStamp).apply();
    }
}
