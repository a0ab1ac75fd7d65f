/*
 * Holds one cell's side segments and corner style with no logic of its own. Each setter stores the
 * array reference it is given and each getter returns that same reference, so an edit to a
 * returned array shows in every later read.
 */
package com.torverex.report.border.model;

/**
 * The borders of one cell: the segments of each side and the corner style. Sides not given stay
 * null.
 */
public class CellBorders {
    /**
     * Each side's array holds that side's segments, and each segment covers the rows or columns
     * given by its span.
     */
    private BorderSpec[] left;
    private BorderSpec[] top;
    private BorderSpec[] right;
    private BorderSpec[] bottom;
    /**
     * Stays null until setBorderRadius is called.
     */
    private CornerStyle borderRadius;

    public BorderSpec[] getLeft() {
        return left;
    }

    public void setLeft(BorderSpec[] left) {
        this.left = left;
    }

    public BorderSpec[] getTop() {
        return top;
    }

    public void setTop(BorderSpec[] top) {
        this.top = top;
    }

    public BorderSpec[] getRight() {
        return right;
    }

    public void setRight(BorderSpec[] right) {
        this.right = right;
    }

    public BorderSpec[] getBottom() {
        return bottom;
    }

    public void setBottom(BorderSpec[] bottom) {
        this.bottom = bottom;
    }

    public CornerStyle getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(CornerStyle borderRadius) {
        this.borderRadius = borderRadius;
    }

    /**
     * Same as getBorderRadius.
     */
    public CornerStyle getCornerStyle() {
        return borderRadius;
    }
}
