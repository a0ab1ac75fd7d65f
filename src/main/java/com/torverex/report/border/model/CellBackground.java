package com.torverex.report.border.model;

/**
 * An image background of a cell, shown by the drawee container: the image URI and its layout
 * type.
 */
public class CellBackground {
    private String imageUri;
    private String layoutType;

    public CellBackground(String imageUri, String layoutType) {
        this.imageUri = imageUri;
        this.layoutType = layoutType;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getLayoutType() {
        return layoutType;
    }
}
