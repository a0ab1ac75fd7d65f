package com.torverex.report.border.model;

import androidx.core.util.Pools;

/**
 * A cell background as read from JSON: its type ("color", "image", "gradient",
 * "TextureBackground", "PatternBackground", …) and the values that type uses. Specs from obtain
 * go back to the pool through recycle.
 */
public class BackgroundSpec {
    private static final Pools.SynchronizedPool<BackgroundSpec> pool = new Pools.SynchronizedPool<>(10);

    private String type;
    /**
     * The color, the image data, or the texture source, depending on type.
     */
    private String value;
    private String src;
    private String layout;
    private String direction;
    private String beginColor;
    private String endColor;

    public static BackgroundSpec create() {
        return new BackgroundSpec();
    }

    public static BackgroundSpec obtain() {
        BackgroundSpec spec = pool.acquire();
        return spec != null ? spec : new BackgroundSpec();
    }

    /**
     * Clears every field and returns the spec to the pool. It must not be used afterwards.
     */
    public void recycle() {
        type = null;
        value = null;
        src = null;
        layout = null;
        direction = null;
        beginColor = null;
        endColor = null;
        pool.release(this);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * The image layout, used as the scale mode of an image background.
     */
    public String getScaleMode() {
        return layout;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getBeginColor() {
        return beginColor;
    }

    public void setBeginColor(String beginColor) {
        this.beginColor = beginColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }
}
