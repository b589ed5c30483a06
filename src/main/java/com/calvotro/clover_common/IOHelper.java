package com.calvotro.clover_common;

import android.graphics.Bitmap;
import android.view.View;

import com.calvotro.clover_app.helpers.CSIOHelper;

/**
 * The app's view snapshots, drawn by clover_app's CSIOHelper.
 */
public class IOHelper {

    /**
     * The view at its current size; null when it has no size yet.
     */
    public static Bitmap viewToBitmap(View view) {
        return CSIOHelper.INSTANCE.viewToBitmap(view);
    }

    /**
     * The view laid out at width x height; null for a zero size.
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        return CSIOHelper.INSTANCE.viewToBitmap(view, width, height);
    }
}
