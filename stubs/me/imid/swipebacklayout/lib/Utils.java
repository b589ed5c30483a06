/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout), written for this project: only the
 * members the app calls. Not the library's code.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public final class Utils {

    private Utils() {
    }

    /**
     * Makes the activity's window translucent, so the activity below shows while this one is
     * dragged away. Done through Activity.setTranslucent, which exists from Android 11 (API 30);
     * on older systems the window stays opaque and only the content slides.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(true);
        }
    }
}
