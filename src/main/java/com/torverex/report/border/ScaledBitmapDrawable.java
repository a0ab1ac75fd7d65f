/*
 * Draws one fixed bitmap into the drawable's bounds according to a scale mode string. "repeat"
 * tiles it with a shader, "stretch" fills the bounds, and "adapt" scales it uniformly to fit and
 * centres it. "center" and "default" draw it centred at native size, switching to tiling when the
 * bitmap is larger than the bounds in either direction. Any other mode, including null, is handled
 * as "adapt". Geometry derived from the bounds is cached lazily and dropped in onBoundsChange. The
 * shader and the bitmap's own rectangle are built once, since the bitmap is set only in the
 * constructor.
 */
package com.torverex.report.border;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ScaledBitmapDrawable extends Drawable {
    private String scaleMode;
    private Paint paint = new Paint();
    private Bitmap bitmap;
    /**
     * These are computed on the first draw. The fit, source and destination rectangles are
     * cleared when the bounds change.
     */
    private transient BitmapShader tileShader = null;
    private transient Rect bitmapBounds = null;
    private transient RectF fitRect = null;

    private transient Rect srcRect = null;
    private transient Rect dstRect = null;

    private void drawCentered(Canvas canvas, Paint paint, Rect bounds) {

        int dWidth = bounds.width();
        int dHeight = bounds.height();

        Bitmap bitmap = getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A bitmap no larger than the bounds in both directions is drawn once at native size;
        // anything bigger in either direction is tiled instead.
        if (width <= dWidth && height <= dHeight) {
            drawCropped(canvas, paint, bounds);
        } else {
            drawTiled(canvas, paint, bounds);
        }
    }



    /**
     * Uniform scale is the smaller of the two ratios: a 50x50 bitmap in 200x100 bounds gets scale
     * 2, giving a 100x100 rectangle centred in the bounds.
     */
    private RectF computeFitRect(Rect bounds, Bitmap bitmap) {
        if (fitRect == null) {
            float scaleX = bounds.width() / (float) bitmap.getWidth();
            float scaleY = bounds.height() / (float)bitmap.getHeight();
            float scale = Math.min(scaleX, scaleY);

            float dx = (scale * bitmap.getWidth()) / 2;
            float dy = (scale * bitmap.getHeight()) / 2;
            fitRect = new RectF(bounds.centerX() - dx, bounds.centerY() - dy, bounds.centerX() + dx, bounds.centerY() + dy);
        }
        return fitRect;
    }

    public ScaledBitmapDrawable(Bitmap bitmap, String scaleMode) {
        this.bitmap = bitmap;
        this.scaleMode = scaleMode;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // tileShader and bitmapBounds depend only on the bitmap, so they survive a bounds change.
        fitRect = null;
        srcRect = null;
        dstRect = null;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    /**
     * Get the current bitmap
     *
     * @return a bitmap
     */
    private Bitmap getBitmap() {
        return this.bitmap;
    }

    private BitmapShader getTileShader(Bitmap bitmap) {
        if (tileShader == null) {
            tileShader = new BitmapShader(bitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
        }
        return tileShader;
    }

    private Rect getBitmapBounds(Bitmap bitmap) {
        if (bitmapBounds == null) {
            bitmapBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return bitmapBounds;
    }

    /**
     * Each axis either crops the bitmap's middle or centres it with a margin. Bounds of 100x60 at
     * (10, 20) with an 80x90 bitmap give source (0, 15, 80, 75) and destination (20, 20, 100, 80).
     */
    private void computeSrcDst(Rect bounds) {

        double dWidth = bounds.width();
        double dHeight = bounds.height();

        Bitmap bitmap = getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int s_x = 0;
        int s_y = 0;

        int d_x = 0;
        int d_y = 0;

        if (dWidth < width) {
            s_x = (int) (0.5 * (width -dWidth));
        } else {
            d_x = (int) (0.5 * (dWidth -width));
        }

        if (dHeight < height) {
            s_y = (int) (0.5 * (height - dHeight));
        } else {
            d_y = (int) (0.5 * (dHeight - height));
        }


        int s_width = (int) Math.min(dWidth, width);
        int s_height = (int) Math.min(dHeight, height);

        int d_width = (int) Math.min(dWidth, width);
        int d_height = (int) Math.min(dHeight, height);

        d_x += bounds.left;
        d_y += bounds.top;
        srcRect = new Rect(s_x,s_y, s_x + s_width, s_y + s_height);
        dstRect = new Rect(d_x, d_y, d_x + d_width, d_y + d_height);
    }

    private void drawAdapted(Canvas canvas, Paint paint, Rect bounds) {
        Bitmap bitmap = getBitmap();
        if (bounds == null || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
            return; // nothing to draw
        }
        canvas.drawBitmap(bitmap, getBitmapBounds(bitmap), computeFitRect(bounds, bitmap), paint);
    }


    private void drawCropped(Canvas canvas, Paint paint, Rect bounds) {
        // Computed once and reused until onBoundsChange clears them.
        if (srcRect == null || dstRect == null) {
            computeSrcDst(bounds);
        }
        canvas.drawBitmap(this.bitmap, srcRect, dstRect, paint);
    }


    /**
     * Draw the bitmap stretched to fit the whole bounds
     */
    private void drawStretched(Canvas canvas, Paint paint, Rect bounds) {
        Bitmap bitmap = getBitmap();
        if (bounds == null || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
            return; // nothing to draw
        }
        canvas.drawBitmap(bitmap, getBitmapBounds(bitmap), bounds, paint);
    }

    private void drawTiled(Canvas canvas, Paint paint, Rect bounds) {
        Bitmap bitmap = getBitmap();
        if (bounds == null || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bitmap.isRecycled()) {
            return; // nothing to draw
        }

        // Draw the bitmap using a shader
        paint.setShader(getTileShader(bitmap));
        canvas.drawRect(bounds, paint);
        // Clearing the shader keeps it off the shared paint for later draws.
        paint.setShader(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0) {
            return;
        }
        // The shared paint is reset before every draw, so settings from an earlier draw do not
        // carry over.
        paint.reset();
        canvas.clipRect(canvas.getClipBounds());
        Rect bounds = this.getBounds();

        if ("repeat".equals(this.scaleMode)) {
            drawTiled(canvas, paint, bounds);
            return;
        }

        if ("stretch".equals(this.scaleMode)) {
            drawStretched(canvas, paint, bounds);
            return;
        }

        if ("adapt".equals(this.scaleMode)) {
            drawAdapted(canvas, paint, bounds);
            return;
        }

        if ("center".equals(this.scaleMode) || "default".equals(this.scaleMode)) {
            drawCentered(canvas, paint, bounds);
            return;
        }

        // default actions
        drawAdapted(canvas, paint, bounds);
    }
}
