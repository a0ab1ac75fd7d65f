/*
 * Holds a width and a height as doubles, settable after construction.
 */
package com.torverex.report.border.model;

/**
 * Width and height of measured text, in pixels.
 */
public class Size {
    private double width;
    private double height;

    /**
     * The no-argument constructor leaves both values at 0 until the setters run.
     */
    public Size() {
    }

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
