/*
 * Fills its bounds by repeating a bitmap in both directions through a BitmapShader, optionally
 * transformed by a matrix such as a scale. The shader is built on the first draw with a usable
 * bitmap and reused after that. Alpha and color filters are ignored, and the opacity is always
 * reported as translucent.
 */
package com.torverex.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RepeatBitmapDrawable extends Drawable {

    private final Paint paint = new Paint();
    private transient BitmapShader shader = null;

    private final Bitmap bitmap;
    private Matrix matrix;

    public RepeatBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RepeatBitmapDrawable(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        this.matrix = matrix;
    }

    private BitmapShader getShader(Bitmap bitmap) {
        if (shader == null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // A null matrix, as left by the one-argument constructor, means no transform.
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.reset();
        canvas.clipRect(canvas.getClipBounds());
        Rect bounds = this.getBounds();
        if (bounds == null) {
            return;
        }
        // Nothing is drawn for a null, zero-sized or recycled bitmap.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0 && !bitmap.isRecycled()) {
            paint.setShader(getShader(bitmap));
            canvas.drawRect(bounds, paint);
            paint.setShader(null);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }
}
