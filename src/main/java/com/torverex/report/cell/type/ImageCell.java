/*
 * Shows one image in a SingleFileView, or text instead when several images are selected. bindData
 * styles the text paint and alignment, then bindContent applies the shared attachment state and
 * chooses what to show. For a single selection it uses the model's src when present. Otherwise it
 * decodes a selected image URI at the cached cell size, or falls back to the model's drawable.
 */
package com.torverex.report.cell.type;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.torverex.base.util.FilePathUtils;
import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.StringUtils;
import com.torverex.report.border.model.CellData;
import com.torverex.report.model.AttachmentModel;
import com.torverex.report.file.view.FileSelectorLayout;
import com.torverex.report.file.view.SingleFileView;

public class ImageCell extends ChoiceCell {

    public ImageCell(ViewGroup container) {
        super(container);
    }

    /**
     * A selected URI takes precedence over the drawable. The decoded bitmap is rotated by its EXIF
     * orientation before it is shown.
     */
    private void loadImage(AttachmentModel model){
        String imageUri = model.getSelectedImageURI();
        Drawable drawable = model.getImage();
        if (StringUtils.isNotEmpty(imageUri)) {
            Uri uri = Uri.parse(imageUri);
            // content: URIs are converted to file URIs before decoding and the EXIF read.
            if ("content".equals(uri.getScheme())) {
                uri = FilePathUtils.toFileUri(getView().getContext(), uri);
            }
            // Decoding is sampled to the cell size cached by bindCell, which is 0 before the
            // first update.
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(getView().getContext(), uri, getCellWidth(), getCellHeight());
            bitmap = ImageUtils.rotateBitmapByExif(uri, bitmap);
            getView().setSelectedBitmap(bitmap);
        } else {
            getView().setImageDrawable(drawable);
        }
    }

    @Override
    public void bindData(CellData cell) {
        // The text paint and alignment are set before content, so the text view is styled even
        // when only text is shown.
        applyTextStyle(getView().getPaint(), cell.getTextStyle());
        applyTextAlignment(cell);
        bindContent(cell);
    }

    @Override
    public FileSelectorLayout getContentView() {
        return getView();
    }

    @Override
    protected void bindContent(CellData cell){
        super.bindContent(cell);
        int number = getCellValue(cell).getSelectedImageNumber();
        // Zero or one selected image shows the image and hides the text. Any higher count, such as
        // 3, hides the image and shows the text.
        if(number <= 1){
            getView().setImageVisible(true);
            getView().setTextVisible(false);
            String src = getCellValue(cell).getSrc();
            // A non-empty src wins over both the selected URI and the drawable.
            if (StringUtils.isNotEmpty(src)) {
                getView().setImageURI(src);
            } else {
                loadImage(getCellValue(cell));
            }
        }
        else{
            getView().setImageVisible(false);
            getView().setTextVisible(true);
        }
    }

    @Override
    public SingleFileView getView(){
        return (SingleFileView) super.getContentView();
    }

    @Override
    public SingleFileView createContentView(Context context) {
        SingleFileView imageCellView = new SingleFileView(context);
        return imageCellView;
    }

    /**
     * Horizontal gravity defaults to left and vertical gravity to center, and unmatched strings
     * keep these. Example: right and top combine to RIGHT | TOP. The theme color is applied here
     * too.
     */
    protected void applyTextAlignment(CellData cell) {
        String halign = cell.getHorizontalAlign();
        String valign = cell.getVerticalAlign();
        int gravity = Gravity.LEFT;
        if (TextUtils.equals("center", halign)) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (TextUtils.equals("right", halign)) {
            gravity = Gravity.RIGHT;
        }
        int verticalGravity = Gravity.CENTER_VERTICAL;
        if (TextUtils.equals(valign, "bottom")) {
            verticalGravity = Gravity.BOTTOM;
        } else if (TextUtils.equals(valign, "top")) {
            verticalGravity = Gravity.TOP;
        }
        getView().setTextGravity(gravity | verticalGravity);
        getView().setThemeColor(cell.getThemeColor());
    }

}
