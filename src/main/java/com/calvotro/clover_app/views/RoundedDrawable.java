/*
 * Draws a bitmap clipped to a rounded rectangle by filling a round rect with a clamped
 * BitmapShader. onBoundsChange shrinks the bounds by the inset and maps the bitmap's inset
 * rectangle onto them with a FILL matrix, which stretches the picture rather than cropping it.
 * Until bounds are set, draw fills an empty rectangle.
 */
package com.calvotro.clover_app.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable {

    protected final RectF bounds = new RectF();
    protected final BitmapShader shader;
    protected final Paint paint;
    protected final RectF bitmapRect;
    protected final float radius;
    protected final int inset;

    public RoundedDrawable(Bitmap bitmap, int radius, int inset) {
        this.radius = radius;
        this.inset = inset;

        shader = new BitmapShader(bitmap,
                BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP
        );

        // Trims inset pixels from every bitmap edge; a 100x100 bitmap with inset 4 gives the
        // source (4,4)-(96,96).
        bitmapRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() -
                inset);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Built from width and height alone, so the rectangle starts at the inset rather than at
        // the bounds' left and top.
        this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);


        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setRectToRect(bitmapRect, this.bounds, Matrix.ScaleToFit.FILL);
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
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
