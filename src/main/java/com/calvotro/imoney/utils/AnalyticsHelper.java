package com.calvotro.imoney.utils;

import android.os.Bundle;

import com.calvotro.imoney.ui.application.AppApplication;

/**
 * Sends a user action to Firebase Analytics. The action is the event name; the page, category
 * and label go along as parameters. Nothing is sent before the application has set up Firebase.
 */
public class AnalyticsHelper {

    public static void logEvent(String page, String category, String action) {
        logEvent(page, category, action, null);
    }

    public static void logEvent(String page, String category, String action, String label) {
        if (AppApplication.firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("page", page);
        bundle.putString("category", category);
        if (label != null) {
            bundle.putString("label", label);
        }
        AppApplication.firebaseAnalytics.logEvent(action, bundle);
    }
}
