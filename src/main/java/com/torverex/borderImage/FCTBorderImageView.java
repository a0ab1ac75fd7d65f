/*
 * Shows an image as a border around the view. It loads the image from source, shrinks it to fit
 * the view, and builds a nine-patch background whose stretch area lies inside the slice insets. At
 * draw time it clips the view's inner area away. Slice insets are in original-image pixels and are
 * multiplied by scale to map them onto the loaded bitmap, so the original width and height must be
 * set by the time a load finishes.
 */
package com.torverex.borderImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.torverex.base.IFLogger;
import com.torverex.base.callback.ValueCallback;
import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.StringUtils;
import com.torverex.borderImage.ninepatch.NinePatchBuilder;

@SuppressLint("AppCompatCustomView")
public class FCTBorderImageView extends ImageView {
    private int originalImageWidth;
    private int originalImageHeight;
    /**
     * Ratio from original-image pixels to loaded-bitmap pixels. It starts at 1, so draw can run
     * before any image arrives, and it is updated on each load.
     */
    private float scale = 1;
    private Rect slice = new Rect();
    private final Rect sliceBounds = new Rect();

    private final ImageView self = this;

    public FCTBorderImageView(Context context) {
        super(context);
    }

    private Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height, float scale) {
        // A scale of 1 or more returns the source bitmap itself, so the bitmap is only ever
        // shrunk. For example, 400x200 at 0.5 becomes 200x100.
        if (scale >= 1) return srcBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
    }

    private void updateSliceBounds() {
        // The inner rectangle is the view minus the scaled insets. A 300-wide view with left and
        // right slices of 20 at scale 0.5 gives left 10 and right 290.
        int h = getHeight(), w = getWidth();
        sliceBounds.left = (int) (slice.left * scale);
        sliceBounds.right = (int) (w - slice.right * scale);
        sliceBounds.top = (int) (slice.top * scale);
        sliceBounds.bottom = (int) (h - slice.bottom * scale);
    }

    private Bitmap scaleBitmapToView(Bitmap srcBitmap) {
        if (srcBitmap == null) return null;

        int srcW = srcBitmap.getWidth(), srcH = srcBitmap.getHeight();
        // This local fit-inside ratio only resizes the bitmap. A 300x100 view and a 600x400 bitmap
        // give min(0.5, 0.25) = 0.25.
        float scale = Math.min(1f * getWidth() / srcW, 1f * getHeight() / srcH);

        Bitmap bitmap = scaleBitmap(srcBitmap, srcW, srcH, scale);
        updateScale(bitmap);
        return bitmap;
    }

    private void updateScale(Bitmap srcBitmap) {
        int srcW = srcBitmap.getWidth(), srcH = srcBitmap.getHeight();
        // An original width of 600 and a bitmap width of 150 give 0.25 (if the height ratio is not
        // smaller), so a 40-pixel slice becomes 10 pixels.
        scale = Math.min((float) srcW / originalImageWidth, (float) srcH / originalImageHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        updateSliceBounds();
        // The save and restore pair keeps the clip from outliving this draw call.
        canvas.save();
        // Exclude the inner area so only the border region is drawn
        canvas.clipRect(sliceBounds, Region.Op.DIFFERENCE);
        super.draw(canvas);
        canvas.restore();
    }

    private String source;
    public void applyNinePatchBackground() {
        // Nothing loads until a non-empty source is set.
        if (StringUtils.isEmpty(source)) return;
        // Deferred with post, so the view's size is read later on its thread rather than during
        // the prop update.
        self.post(new Runnable() {
            @Override
            public void run() {
                int height = self.getHeight(), width = self.getWidth();
                ImageUtils.fetchResizedBitmap(source, height, width, new ValueCallback<Bitmap>() {
                    @Override
                    public void onCancel() {
                        // On cancel only an error is logged, and the previous background stays.
                        IFLogger.error("load image cause error");
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Bitmap mutableBitmap = scaleBitmapToView(bitmap);

                        // The stretch area is the bitmap minus the scaled insets. Right and bottom
                        // are coordinates, so they are taken from the bitmap's size.
                        int top = (int) (slice.top * scale);
                        int left = (int) (slice.left * scale);
                        int right = (int) (mutableBitmap.getWidth() - slice.right * scale);
                        int bottom = (int) (mutableBitmap.getHeight() - slice.bottom * scale);

                        NinePatchDrawable drawable = NinePatchBuilder.build(getResources(), mutableBitmap, top, left, bottom, right, null);
                        FCTBorderImageView.this.setBackground(drawable);
                    }
                });
            }
        });
    }

    public void setOriginImageWidth(int originalImageWidth) {
        this.originalImageWidth = originalImageWidth;
    }
    public void setOriginalImageHeight(int originalImageHeight) {
        this.originalImageHeight = originalImageHeight;
    }
    public void setSlice(Rect slice) {
        // A new slice reloads the image, because the insets are fixed into the nine-patch drawable
        // when it is built.
        this.slice = slice;
        applyNinePatchBackground();
    }
    public void setSource(String source) {
        this.source = source;
        applyNinePatchBackground();
    }
}
