/*
 * Holds a radio control's label, checked state, font size and two colors.
 */
package com.torverex.report.model;

public class RadioModel extends ControlModel {
    private String text;
    private int fontSize;
    /**
     * An ARGB int, black when RadioParser finds no "color".
     */
    private int color;
    /**
     * The checked state, false at start and false from a missing key.
     */
    private boolean value;
    private int unselectedIconColor;

    public String getText() {
        return text;
    }

    public int getUnselectedIconColor() {
        return unselectedIconColor;
    }


    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnselectedIconColor(int unselectedIconColor) {
        this.unselectedIconColor = unselectedIconColor;
    }

    @Override
    public String toString() {
        return text;
    }
}
