/*
 * Holds a button control's label, pixel font size, ARGB colors for the text and two background
 * states, and the icon sources, along with a decoded icon bitmap held only softly.
 */
package com.torverex.report.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class ButtonModel extends ControlModel {
	private String text;
	private int fontSize;
	private int color;
    private int normalBackgroundColor;
    private int pressBackgroundColor;
	private String iconData;
    private String iconSrc;
    /**
     * Held through a SoftReference so the garbage collector may drop the bitmap under memory
     * pressure. getIcon then returns null, as it also does before setIcon is first called.
     */
    private SoftReference<Bitmap> icon;

    public int getFontSize() {
        return fontSize;
    }

    public Bitmap getIcon() {
        return icon != null ?icon.get() : null;
    }

    public String getIconData() {
        return iconData;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public int getPressBackgroundColor() {
        return pressBackgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Each call wraps the bitmap in a new SoftReference, even when it is null.
     */
    public void setIcon(Bitmap icon) {
        this.icon = new SoftReference<>(icon);
    }

    @Override
    public String toString() {
        return text;
    }

    public void setIconData(String iconData) {
        this.iconData = iconData;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public void setNormalBackgroundColor(int normalBackgroundColor) {
        this.normalBackgroundColor = normalBackgroundColor;
    }

    public void setPressBackgroundColor(int pressBackgroundColor) {
        this.pressBackgroundColor = pressBackgroundColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
