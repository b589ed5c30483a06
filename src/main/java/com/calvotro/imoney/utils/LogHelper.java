/*
 * Wraps android.util.Log so that every call is dropped while DEBUG is false.
 */
package com.calvotro.imoney.utils;

import android.util.Log;

/**
 * Debug logging. stamp() writes a trace line with the time passed since the previous stamp.
 */
public class LogHelper {

    public static boolean DEBUG = true;

    private static final String STAMP_TAG = "stamp";

    private static long lastStamp = 0;

    public static void stamp(String msg) {
        if (!DEBUG) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first stamp, with no earlier one, reports +0ms; stamps at 1000 and 1250 ms give
        // +250ms. lastStamp is static, so every caller shares one clock.
        long passed = lastStamp == 0 ? 0 : now - lastStamp;
        lastStamp = now;
        Log.d(STAMP_TAG, now + " (+" + passed + "ms) " + msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }
}
