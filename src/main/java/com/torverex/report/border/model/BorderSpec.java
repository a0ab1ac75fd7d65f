package com.torverex.report.border.model;

/**
 * One segment of a cell side border: stroke width in pixels, color, line type ("double", a dash
 * type, or solid) and the number of rows or columns it spans.
 */
public class BorderSpec {
    private int width;
    private int color;
    private String type;
    private int span;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The line type read from "type".
     */
    public String getStyle() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }
}
