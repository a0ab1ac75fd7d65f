/*
 * Loads an image by URL into a full-size Fresco SimpleDraweeView, using a layout mode string.
 * setImageUri builds the request: it attaches TilePostprocessor for "repeat" and "default", adds
 * resize options when size adaptation is on, applies a scale type from ImageLayoutHelper, and
 * installs an auto-playing controller. The postprocessor checks each decoded bitmap and may
 * replace the shown image with a tiled background. Layout and adapt settings are read only inside
 * setImageUri, so they must be set before it.
 */
package com.torverex.report.cell.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torverex.base.react.view.image.ImageLayoutHelper;
import com.torverex.base.util.RepeatBitmapDrawable;

public class FrescoImageView extends FrameLayout{

    private SimpleDraweeView draweeView;
    private String layout;
    private int adaptWidth = 0;
    private int adaptHeight = 0;
    private boolean needAdaptSize = false;

    public FrescoImageView(Context context) {
        super(context);
        draweeView = new SimpleDraweeView(context);
        initView();
    }

    /**
     * Scales the bitmap by scaledDensity before comparing. "repeat" always tiles; "default" tiles
     * only if the scaled image is wider or taller than this view, so 100 px at 3.0 = 300 px tiles
     * in a 250 px wide view.
     */
    private boolean shouldTileBitmap(Bitmap bitmap) {
        float scale = com.facebook.react.uimanager.DisplayMetricsHolder.getScreenDisplayMetrics().scaledDensity;
        int width = (int)(bitmap.getWidth() * scale);
        int height = (int)(bitmap.getHeight() * scale);
        boolean repeatImage = "repeat".equals(layout);
        // Uses the measured size; before the first measure both are 0, so any non-empty bitmap
        // counts as larger.
        boolean autoRepeatImage = "default".equals(layout) && (width > this.getMeasuredWidth() || height > this.getMeasuredHeight());
        return repeatImage || autoRepeatImage;
    }

    private void initView(){
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(draweeView, params);
    }

    private void applyScaleType(){
        getHierarchy().setActualImageScaleType(ImageLayoutHelper.toScaleType(layout));
    }

    public com.facebook.drawee.generic.GenericDraweeHierarchy getHierarchy(){
        return draweeView.getHierarchy();
    }

    public void setAdaptHeight(int adaptHeight) {
        this.adaptHeight = adaptHeight;
    }

    public void setAdaptWidth(int adaptWidth) {
        this.adaptWidth = adaptWidth;
    }

    public void setImageDrawable(Drawable drawable){
        draweeView.setImageDrawable(drawable);
    }

    public void setImageUri(String url){
        com.facebook.imagepipeline.request.ImageRequestBuilder imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // Only these two layouts get the postprocessor, so any other layout never tiles.
        if ("repeat".equals(layout) || "default".equals(layout)) {
            imageRequest.setPostprocessor(new TilePostprocessor());
        }
        if (needAdaptSize) {
            imageRequest.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(adaptWidth, adaptHeight));
        }
        // The scale type is applied to the hierarchy on every load, using the layout current at
        // that call.
        applyScaleType();
        
        // 配置请求参数
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder requestParams = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
            .setAutoPlayAnimations(true);
        com.facebook.drawee.controller.AbstractDraweeControllerBuilder draweeBuilder = requestParams.setImageRequest(imageRequest.build());
        draweeView.setController(draweeBuilder.build());
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setNeedAdaptSize(boolean needAdaptSize) {
        this.needAdaptSize = needAdaptSize;
    }

    public void setSrcString(String src){
        // Same as setImageUri.
        setImageUri(src);
    }

    public void setVisible(boolean visible){
        draweeView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces the drawee's image drawable, not the background of any view.
     */
    public void setWidgetBackgroundDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * Runs on each decoded bitmap for "repeat" and "default" requests; shouldTileBitmap decides
     * per image.
     */
    private class TilePostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {

        @Override
        public com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap source, com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory bitmapFactory) {
            // 根据具体逻辑判断是否需要特殊处理
            if (shouldTileBitmap(source)) { 
                // Tiling clears the image drawable and paints the bitmap as the background
                // instead, on the UI thread. The matrix uses the same density as shouldTileBitmap,
                // so tile size matches the size that was tested.

                // 获取屏幕像素密度
                float scale = com.facebook.react.uimanager.DisplayMetricsHolder.getScreenDisplayMetrics().scaledDensity;
                
                // 使用系统API创建矩阵
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                // 创建平铺渲染的Drawable
                // from a copy, as the pipeline releases source once process returns
                final RepeatBitmapDrawable tiledDrawable = new RepeatBitmapDrawable(source.copy(source.getConfig(), false), matrix);
                // Fresco runs postprocessors off the UI thread, so the view changes are posted to
                // it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setWidgetBackgroundDrawable(null);
                        draweeView.setBackground(tiledDrawable);
                    }
                });
            }

            // Returns the default BasePostprocessor result, so the pipeline still delivers the
            // image whether or not it was tiled.
            return super.process(source, bitmapFactory);
        }
    }
}
