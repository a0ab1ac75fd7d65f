package com.torverex.report.border.model;

/**
 * The box a piece of cell text is drawn in: top-left corner, width and height, in pixels.
 */
public class TextRect {
    private double x;
    private double y;
    private double width;
    private double height;

    public TextRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
