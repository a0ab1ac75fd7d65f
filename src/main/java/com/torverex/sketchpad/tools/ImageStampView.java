/*
 * Places one image stamp. setDrawOption loads an image asynchronously through the Fresco pipeline
 * and keeps a version scaled to the requested pixel size. A touch-down centres it on the finger,
 * and a lift passes the view to SketchPadView.addLayer. bitmapX and bitmapY double as the "placed"
 * flag, so drawing, hasContent and the commit on lift all check the same conditions.
 */
package com.torverex.sketchpad.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.sketchpad.SketchLayerView;
import com.torverex.sketchpad.SketchPadView;

public class ImageStampView extends SketchLayerView {

    /**
     * 30dp fallback for each side when the options omit width or height.
     */
    private final int defaultWidth = (int) PixelUtil.toPixelFromDIP(30.0F);
    private final int defaultHeight = (int) PixelUtil.toPixelFromDIP(30.0F);

    private Paint paint;

    private SketchPadView listener;

    private Bitmap bitmap = null;

    /**
     * -1 marks the stamp as not yet placed; any negative value is treated the same way.
     */
    private int bitmapX = -1;
    private int bitmapY = -1;

    public ImageStampView(Context context, SketchPadView listener) {
        super(context);
        init(context, listener);
    }

    private Uri buildUri(Context context, String uriString) {
        return com.facebook.react.views.imagehelper.ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(context, uriString);
    }

    private Uri parseUri(Context context, String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            // A string without a scheme, such as a bare name, is resolved as a drawable resource
            // URI; a parse exception takes the same fallback.
            if (uri.getScheme() == null) {
                uri = buildUri(context, uriString);
            }
            return uri;
        } catch (Exception e) {
            return buildUri(context, uriString);
        }
    }

    private void init(Context context, SketchPadView listener) {
        setBackgroundColor(Color.TRANSPARENT);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.listener = listener;
    }

    @Override
    public void setDrawOption(ReadableMap option) {
        int width = option.hasKey("width") ? (int) PixelUtil.toPixelFromDIP(option.getInt("width")) : this.defaultWidth;
        int height = option.hasKey("height") ? (int) PixelUtil.toPixelFromDIP(option.getInt("height")) : this.defaultHeight;
        // Nothing loads when uri is absent, empty, or either size is zero or negative after dp
        // conversion, and the current bitmap is then kept.
        if (option.hasKey("uri") && width > 0 && height > 0) {
            String src = option.getString("uri");
            if (src != null && !TextUtils.isEmpty(src)) {
                Uri uri = parseUri(getContext(), src);
                com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequest.fromUri(uri);
                // The decoded image arrives asynchronously, and CallerThreadExecutor runs the
                // callbacks on whichever thread delivers the result.
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getContext()).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            // Scaled without filtering to the target pixel size, e.g. 30dp at
                            // density 3 gives a 90x90 bitmap whatever the source dimensions.
                            ImageStampView.this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        }
                    }

                    @Override
                    protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                        // A failed load drops any earlier bitmap, so the stamp can't be drawn or
                        // committed until another load succeeds.
                        ImageStampView.this.bitmap = null;
                    }
                }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
            }
        }
    }

    @Override
    public void setMinimumSize(int width, int height) {
        // nothing
    }

    @Override
    public boolean hasContent() {
        return bitmap != null
                && bitmap.getWidth() > 0
                && bitmap.getHeight() > 0
                && bitmapX >= 0
                && bitmapY >= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmapX >= 0 && bitmapY >= 0 && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            canvas.save();
            canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    // Centres the stamp on the touch: a 90x90 bitmap touched at (300, 400) gets
                    // its corner at (255, 355). Touching within half a side of the left or top
                    // edge gives a negative corner, which drawing and commit treat as unplaced.
                    bitmapX = touchX - bitmap.getWidth() / 2;
                    bitmapY = touchY - bitmap.getHeight() / 2;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Commits only a placed, loaded stamp; moves between down and up don't reposition
                // it.
                if (bitmapX >= 0 && bitmapY >= 0 && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    listener.addLayer(this);
                }
                break;
            default:
                break;
        }

        return true;
    }
}
