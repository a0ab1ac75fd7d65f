/*
 * Renders one grid cell: a Fresco drawee showing the photo scaled to the cell size, and a check
 * box whose icon and background follow the item's selected flag. bind stores the item and its
 * position, loads the image and refreshes the check box. setPreBindData must supply the size
 * before the first bind. Clicks on the check box report a select action and clicks on the image a
 * preview action, both with the bound item and position.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.photopicker.media.MediaItem;

public class PhotoItemView extends FrameLayout implements View.OnClickListener {

    private static final com.facebook.imagepipeline.common.ImageDecodeOptions imageOptions;

    static {
        // Shared by all cells. It asks Fresco to decode the preview frame and all frames of an
        // image.
        imageOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder()
                .setDecodePreviewFrame(true)
                .setDecodeAllFrames(true)
                .build();
    }

    private SimpleDraweeView imageView;
    private ImageView checkBox;

    private ItemSizeData sizeData;

    private MediaItem photo;
    private int position;

    private int selectedColor;

    public interface OnItemClickListener {
        void onItemClick(MediaItem photo, int position, int action);
    }

    private OnItemClickListener itemClickListener;

    public PhotoItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.itemLayout,
                this, true);
        //留出圆角边
        final int margin = (int) PixelUtil.toPixelFromDIP(7);
        imageView = (SimpleDraweeView) findViewById(ViewIds.imageViewId);
        checkBox = (ImageView) findViewById(ViewIds.checkBoxId);
        checkBox.setOnClickListener(this);
        //裁剪
        checkBox.setClipToOutline(true);
        // Clips the check box to a rounded rect with radius PixelUtil.toPixelFromDIP(18), so the selected background
        // color in updateCheckState is shown only inside it.
        checkBox.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                //限定范围为ImageView内部，这样ImageView的内容就会被剪裁到这个圆角范围内
                outline.setRoundRect(margin, margin, view.getWidth() - margin,
                        view.getHeight() - margin, PixelUtil.toPixelFromDIP(18));
            }
        });
        imageView.setOnClickListener(this);
    }

    private void updateCheckState() {
        // A selected item shows the selected icon over the theme color. An unselected item shows
        // the other icon over a transparent background. The rounded outline clips either
        // background.
        int resId = photo.isSelected() ? DrawableIds.selectedIcon : DrawableIds.unselectedIcon;
        checkBox.setImageResource(resId);
        checkBox.setBackgroundColor(photo.isSelected() ? selectedColor : Color.TRANSPARENT);
    }

    private void loadImage() {
        // The resize options ask for a decode at the cell size in both dimensions, so large photos
        // are not decoded at full resolution.
        com.facebook.imagepipeline.request.ImageRequest previewRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(photo.getUri())
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(sizeData.size, sizeData.size)).setImageDecodeOptions(imageOptions).build();
        // Passing the old controller lets Fresco reuse it when a recycled cell is bound again.
        com.facebook.drawee.controller.AbstractDraweeController draweeController = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(previewRequest)
                .setOldController(imageView.getController()).build();
        imageView.setController(draweeController);
    }

    public void bind(MediaItem photoItem, int position) {
        this.photo = photoItem;
        this.position = position;
        loadImage();
        updateCheckState();
    }

    @Override
    public void onClick(View v) {
        // Any click that does not come from the check box, which means the image, counts as a
        // preview.
        int action = v == checkBox ? PhotoAdapter.ACTION_SELECT : PhotoAdapter.ACTION_PREVIEW;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(photo, position, action);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the cell side in pixels computed by PhotoAdapter. It is used for both resize
     * dimensions.
     */
    public static class ItemSizeData {
        public ItemSizeData(int size) {
            this.size = size;
        }

        int size;
    }

    public void setPreBindData(ItemSizeData data) {
        this.sizeData = data;
    }

    public void setThemeColor(int color) {
        this.selectedColor = color;
    }
}
