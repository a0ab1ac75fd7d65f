/*
 * Holds a text input's text, valid flag and watermark; the placeholder color string goes into the
 * inherited name field.
 */
package com.torverex.report.model;

public class TextInputModel extends ControlModel {
    private boolean valid;
    private String text;
    /**
     * Starts as an empty string, but TextInputParser overwrites it on each parse.
     */
    private String watermark="";

    public String getText() {
        return text;
    }

    public String getWatermark() {
        return watermark;
    }

    public boolean isValid() {
        return valid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    @Override
    public String toString() {
        return text;
    }
}
