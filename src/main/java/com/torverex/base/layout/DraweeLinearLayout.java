/*
 * Shows a Fresco-loaded image as a LinearLayout background through a DraweeHolder, which receives
 * this view's attach, detach and touch events. setImageUri builds a request, sets the hierarchy's
 * scale type from backgroundLayoutType and installs a controller. For every type except "repeat",
 * the holder's top-level drawable becomes the background. For "repeat" and "default", a
 * postprocessor may swap in a tiled, density-scaled copy of the loaded bitmap instead.
 * setBackgroundLayoutType must therefore be called before setImageUri.
 */
package com.torverex.base.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.torverex.base.react.view.image.ImageResizeMode;
import com.torverex.base.util.RepeatBitmapDrawable;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

public class DraweeLinearLayout extends LinearLayout {

    private com.facebook.drawee.view.DraweeHolder draweeHolder;
    /**
     * Layout mode read by setImageUri, setController and the postprocessor; while it is null,
     * neither "repeat" nor "default" matches.
     */
    private String backgroundLayoutType;

    // Replaces the background with a tiled, density-scaled copy of the bitmap when required
    private class BitmapPostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {

        @Override
        public com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
            if (shouldScaleBitmap(bitmap)) {
                // Unhooks the holder's drawable from this view, because it is about to stop being
                // the background.
                draweeHolder.getTopLevelDrawable().setCallback(null);
                float density = DisplayMetricsHolder.getScreenDisplayMetrics().scaledDensity;
                Matrix scaleMatrix = new Matrix();
                // Tiles are scaled by scaledDensity, so a bitmap 10 px wide at 2.0 repeats every
                // 20 px.
                scaleMatrix.postScale(density, density);
                // The pipeline releases its bitmap once process returns, so the tiles take a copy;
                // the background is set on the UI thread.
                final RepeatBitmapDrawable tiled = new RepeatBitmapDrawable(bitmap.copy(bitmap.getConfig(), false), scaleMatrix);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackground(tiled);
                    }
                });
            }
            // The holder still receives the base class result, whether or not the tiled background
            // replaces its drawable.
            return super.process(bitmap, bitmapFactory);
        }
    }

    public DraweeLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        draweeHolder = com.facebook.drawee.view.DraweeHolder.create(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build(), context);
    }

    private boolean shouldScaleBitmap(Bitmap bitmap) {
        float density = DisplayMetricsHolder.getScreenDisplayMetrics().scaledDensity;
        // Example: a 300 × 200 bitmap at scaledDensity 2.0 becomes 600 × 400. In "default" mode it
        // is tiled when the layout measured narrower than 600 or shorter than 400. Before any
        // measure pass, sizes of 0 make every non-empty bitmap qualify.
        int bitmapWidth = (int) (bitmap.getWidth() * density);
        int bitmapHeight = (int) (bitmap.getHeight() * density);
        boolean isModeRepeat = "repeat".equals(backgroundLayoutType);
        boolean isModeDefault = "default".equals(backgroundLayoutType)
                && (bitmapWidth > getMeasuredWidth() || bitmapHeight > getMeasuredHeight());
        if (isModeRepeat || isModeDefault) {
            return true;
        }
        return false;
    }

    private void setDrawableBackground() {
        // With this view as the callback, and verifyDrawable accepting the drawable, the holder's
        // drawable can invalidate and animate the background.
        draweeHolder.getTopLevelDrawable().setCallback(this);
        setBackground(draweeHolder.getTopLevelDrawable());
    }

    /**
     * Only the hierarchy's scale type changes here; the request built in setImageUri is left as it
     * is.
     */
    private void configureRequestPostprocessor() {
        ((com.facebook.drawee.generic.GenericDraweeHierarchy) draweeHolder.getHierarchy()).setActualImageScaleType(ImageResizeMode.toScaleType(backgroundLayoutType));
    }

    public void release() {
        // Undoes both setController and setDrawableBackground, so this view no longer holds the
        // image or its drawable.
        draweeHolder.getTopLevelDrawable().setCallback(null);
        draweeHolder.setController(null);
        setBackground(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The holder sees each touch first; the layout's own handling runs only when the holder
        // does not consume it.
        return draweeHolder.onTouchEvent(motionEvent) || super.onTouchEvent(motionEvent);
    }

    public void setBackgroundLayoutType(String type) {
        backgroundLayoutType = type;
    }

    public void setController(com.facebook.drawee.interfaces.DraweeController controller) {
        draweeHolder.setController(controller);
        // In "repeat" mode the holder's drawable is never made the background, so the layout shows
        // only what the postprocessor posts.
        if (!"repeat".equals(backgroundLayoutType)) {
            setDrawableBackground();
        }
    }

    public void setImageUri(String uri) {
        com.facebook.imagepipeline.request.ImageRequestBuilder imageRequestBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));

        if ("repeat".equals(backgroundLayoutType) || "default".equals(backgroundLayoutType)) {
            imageRequestBuilder.setPostprocessor(new BitmapPostprocessor());
        }

        configureRequestPostprocessor();

        setController(((PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)).setImageRequest(imageRequestBuilder.build()).build());
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        if (drawable == draweeHolder.getHierarchy().getTopLevelDrawable()) {
            return true;
        }
        return super.verifyDrawable(drawable);
    }
}
