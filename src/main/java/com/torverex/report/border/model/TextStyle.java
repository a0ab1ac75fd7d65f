package com.torverex.report.border.model;

/**
 * The font of a cell: color, size in pixels, extra style and the bold, italic, underline, shadow
 * and strike-through flags.
 */
public class TextStyle {
    /**
     * The color string as read, kept beside the parsed color.
     */
    private String colorValue;
    private int color;
    private float textSize;
    /**
     * 1 forces top and 2 forces bottom alignment of the text.
     */
    private int extraTextStyle;
    private boolean italic;
    private boolean bold;
    private boolean underLine;
    private boolean shadow;
    private boolean strikeThrough;

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public int getColor() {
        return color;
    }

    /**
     * Same as getColor.
     */
    public int getTextColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Same as getTextSize.
     */
    public float getFontSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getExtraTextStyle() {
        return extraTextStyle;
    }

    public void setExtraTextStyle(int extraTextStyle) {
        this.extraTextStyle = extraTextStyle;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    /**
     * Same as isStrikeThrough.
     */
    public boolean isStrikeThru() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }
}
