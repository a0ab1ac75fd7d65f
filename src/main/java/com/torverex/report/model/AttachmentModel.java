/*
 * Holds the parsed state of an attachment control: a display drawable and source string, the
 * multi-file and valid flags, and the current selection as a URI, a count and an ImageItem array.
 * The fields are plain holders with no checks; AttachmentParser sets them.
 */
package com.torverex.report.model;

import android.graphics.drawable.Drawable;

import com.torverex.report.file.view.cell.ImageItem;

public class AttachmentModel extends ControlModel{

    /**
     * Stays null unless a "value" object with "data" yields a drawable.
     */
    private Drawable image;
    private String src;
    private String selectedImageURI;
    private boolean multiFile;
    /**
     * Starts false here, but AttachmentParser passes true as the default when reading it.
     */
    private boolean valid;
    private int selectedImageNumber;
    /**
     * May be null, and may hold null slots where the source array had null entries.
     */
    private ImageItem[] selectedImages;

    public Drawable getImage() {
        return image;
    }

    public int getSelectedImageNumber() {
        return selectedImageNumber;
    }

    public String getSelectedImageURI() {
        return selectedImageURI;
    }

    public ImageItem[] getSelectedImages() {
        return selectedImages;
    }

    public String getSrc() {
        return src;
    }

    public boolean isMultiFile() {
        return multiFile;
    }

    public boolean isValid() {
        return valid;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setMultiFile(boolean multiFile) {
        this.multiFile = multiFile;
    }

    public void setSelectedImageNumber(int selectedImageNumber) {
        this.selectedImageNumber = selectedImageNumber;
    }

    public void setSelectedImageURI(String selectedImageURI) {
        this.selectedImageURI = selectedImageURI;
    }

    public void setSelectedImages(ImageItem[] selectedImages) {
        this.selectedImages = selectedImages;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
