package com.calvotro.clover_app.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * The image loader the library draws through. The app supplies one implementation with init (for
 * example over Universal Image Loader); getInstance returns null until then.
 */
public abstract class CSAppImageLoader {
    private static CSAppImageLoader instance;

    /**
     * Replaces any loader set before; later getInstance calls return this one.
     */
    public static void init(CSAppImageLoader imageLoader) {
        instance = imageLoader;
    }

    public static CSAppImageLoader getInstance() {
        return instance;
    }

    /**
     * Loads url into imageView, asynchronously.
     */
    public abstract void displayImage(ImageView imageView, String url);

    /**
     * Loads url and reports the bitmap, or the failure, to listener.
     */
    public abstract void loadImageAsync(String url, ImageLoadingListener listener);

    /**
     * The bitmap cached in memory under uri, or null.
     */
    public abstract Bitmap loadImageFromMemoryCache(String uri);

    public abstract void putImageToMemoryCache(String uri, Bitmap bitmap);

    /**
     * Synchronous: the cached bitmap for url, or the downloaded one; null when neither is
     * available. Not to be called on the main thread when it may download.
     */
    public abstract Bitmap getImageFromCacheOrDownload(String url);

    public interface ImageLoadingListener {
        void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

        void onLoadingFailed(String imageUri, View view);
    }
}
