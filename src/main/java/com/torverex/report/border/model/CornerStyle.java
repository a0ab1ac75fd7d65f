package com.torverex.report.border.model;

/**
 * Rounded corners of a cell: which corners are rounded, the radius in pixels, and the color that
 * fills the area outside the curve.
 */
public class CornerStyle {
    private boolean topLeft;
    private boolean topRight;
    private boolean bottomLeft;
    private boolean bottomRight;
    private int radius;
    private int outerBackground;

    public boolean isTopLeft() {
        return topLeft;
    }

    public void setTopLeft(boolean topLeft) {
        this.topLeft = topLeft;
    }

    public boolean isTopRight() {
        return topRight;
    }

    public void setTopRight(boolean topRight) {
        this.topRight = topRight;
    }

    public boolean isBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(boolean bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public boolean isBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(boolean bottomRight) {
        this.bottomRight = bottomRight;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * How far a border line stops short of a rounded corner: the radius.
     */
    public int getInset() {
        return radius;
    }

    /**
     * The outer background, read from "outerBackground".
     */
    public int getFillColor() {
        return outerBackground;
    }

    public void setOuterBackground(int outerBackground) {
        this.outerBackground = outerBackground;
    }
}
