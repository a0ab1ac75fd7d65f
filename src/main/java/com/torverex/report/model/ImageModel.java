/*
 * Holds an image cell's data string, source and layout, the name given at creation, and a Drawable
 * slot.
 */
package com.torverex.report.model;

import android.graphics.drawable.Drawable;

public class ImageModel extends ModelBase {
    private String name;
    private String data;
    private String src;
    private String layout;
    /**
     * ImageParser never sets this; it stays null until setImage is called.
     */
    private Drawable image;

    /**
     * Leaves name null; ImageParser.create uses the named constructor instead.
     */
    public ImageModel() {

    }

    public ImageModel(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public Drawable getImage() {
        return image;
    }

    public String getLayout() {
        return layout;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
