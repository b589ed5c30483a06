/*
 * Puts the loaded bitmap into the view and starts a decelerating alpha fade on the wrapped view.
 * It then swaps in a RoundedDrawable, which paints the bitmap through a clamped shader onto a
 * rounded rectangle. The drawable rebuilds its shader matrix whenever its bounds change, so the
 * bitmap always stretches to the view's current size.
 */
package com.calvotro.clover_app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays images which
 * 1.fade in when loaded
 * 2.have their corners rounded with the given radius.
 */
public class CSRoundedFadeInBitmapDisplayer implements BitmapDisplayer {

    protected final int cornerRadius;
    protected final int borderWidth;
    private final int animationDuration;

    private final boolean animateFromNetwork;
    private final boolean animateFromDiscCache;
    private final boolean animateFromMemoryCache;

    /**
     * All three source flags are set true and the border is fixed at zero, so images from network,
     * disc cache and memory cache all fade in over fadeduration milliseconds.
     */
    public CSRoundedFadeInBitmapDisplayer(int cornerRadius,int fadeduration) {
        this.animationDuration=fadeduration;
        this.animateFromNetwork=true;
        this.animateFromDiscCache=true;
        this.animateFromMemoryCache=true;
        this.cornerRadius=cornerRadius;
        this.borderWidth=0;
    }

    /**
     *
     * @param imageAware view to fade in
     * @param durationMillis
     */
    public static void animate(View imageAware, int durationMillis) {
        // A null view is skipped without error, so display still goes on to set the rounded
        // drawable.
        if (imageAware != null) {
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageAware.startAnimation(fadeImage);
        }
    }


    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (animateFromDiscCache && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (animateFromMemoryCache && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            animate(imageAware.getWrappedView(), animationDuration);//firstly add animation
        }

        // The rounded drawable replaces the plain bitmap set above, and the fade already running
        // on the view applies to whatever the view now draws.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, borderWidth)); //then round the corners of the bitmap

    }


    public static class RoundedDrawable extends Drawable {

        protected final float cornerRadius;
        protected final int borderWidth;

        protected final RectF bounds = new RectF();
        protected final RectF sourceRect;
        protected final BitmapShader shader;
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int borderWidth) {
            this.cornerRadius = cornerRadius;
            this.borderWidth = borderWidth;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source rect trims borderWidth from each edge of the bitmap; with the displayer's
            // zero border it covers the whole bitmap.
            sourceRect = new RectF(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        public void draw(Canvas canvas) {
            // The shader paints only inside this rounded rect, so pixels outside the corners stay
            // transparent.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Built from width and height alone, so the rect starts borderWidth from the canvas
            // origin rather than at bounds.left and bounds.top.
            this.bounds.set(borderWidth, borderWidth, bounds.width() - borderWidth, bounds.height() - borderWidth);

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own: a 200x100 bitmap in 100x100 bounds with zero
            // border gets x scale 0.5 and y scale 1.0, so the aspect ratio is not kept.
            shaderMatrix.setRectToRect(sourceRect, this.bounds, Matrix.ScaleToFit.FILL);//scale the bitmap to fill the drawable bounds
            shader.setLocalMatrix(shaderMatrix);

        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners leave transparent pixels and setAlpha can
            // lower the paint's alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
