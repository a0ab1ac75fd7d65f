/*
 * Shows an image cell sized from the grid's column widths and row heights. bindCell replaces the
 * base bind and clears the old image. It then either loads a drawable from the model's data,
 * cached on the model, or hands the src and layout to the image view. A web image with the default
 * layout also gets an adapted size whose longer side is 200.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.base.callback.ValueCallback;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.model.ImageModel;
import com.torverex.report.cell.view.FrescoImageView;
import com.torverex.report.module.utils.BackgroundDrawables;

import com.facebook.drawee.drawable.ScalingUtils;

public class ImageCell extends CellViewHolder {

    private float targetSize = 200;

    private FrescoImageView imageView;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public ImageCell(ViewGroup parent) {
        super(parent);
    }

    private void loadImageDrawable(final ImageModel model) {
        if (model.getImage() != null) {
            imageView.setImageDrawable(model.getImage());
        } else {
            BackgroundDrawables.loadImageDrawable(model.getData(), model.getLayout(), imageWidth, imageHeight, new ValueCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // Shown only if the holder still displays this model; the drawable is stored
                    // on the model either way, so later binds skip the load.
                    if (isBoundTo(model)) {
                        imageView.setImageDrawable(result);
                    }
                    model.setImage(result);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void applyImageLayout(ImageModel model) {
        imageView.setLayout(model.getLayout());
        imageView.setSrcString(model.getSrc());
    }

    private void applyAdaptiveSize(ImageModel model) {
        String name = model.getName();
        String layout = model.getLayout();

        if ("webimage".equals(name) && "default".equals(layout)) {
            // Example: 300 by 150 gives a scale of 200 / 300, so the adapted size is 200 by 100.
            float scale = targetSize / Math.max(imageWidth, imageHeight);
            imageView.setAdaptWidth((int) (imageWidth * scale));
            imageView.setAdaptHeight((int) (imageHeight * scale));
            imageView.setNeedAdaptSize(true);
        }
    }

    @Override
    public void bindCell(ReportGrid grid, CellData cell) {
        imageWidth = computeWidth(grid, cell);
        imageHeight = computeHeight(grid, cell);

        // -1 means the grid has no size info; a negative value also comes from padding larger than
        // the spanned size. Either way the view is left untouched.
        if (imageWidth < 0 || imageHeight < 0)
            return;

        ImageModel model = (ImageModel) cell.getModel();

        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Cleared so the previous cell's image does not stay while the new one loads.
        imageView.setImageDrawable(null);
        if (TextUtils.isEmpty(model.getSrc())) {
            loadImageDrawable(model);
        } else {
            applyAdaptiveSize(model);
            applyImageLayout(model);
        }

        imageView.setVisible(cell.isVisible());

    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    protected void createView(Context context) {
        setClickListener(this);
        imageView = new FrescoImageView(context);
    }
}
