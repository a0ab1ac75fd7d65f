/*
 * Holds an editable field's configuration as parsed by EditParser: content strings, font size and
 * ARGB colors, input-mode flags and limits. Fields are plain values with no validation or
 * cross-checks, so combinations such as number together with multiline are stored as given.
 */
package com.torverex.report.model;

public class EditModel extends ControlModel {
    private String text;
    /**
     * A separate string from text, read from its own "cellText" key.
     */
    private String cellText;
    private String watermark;
    /**
     * Stored as EditParser reads it (default 11), without the DIP-to-pixel conversion that
     * ButtonParser applies.
     */
    private int fontSize;
    /**
     * The four color fields hold ints produced by ColorParser.parse, which is called with no
     * fallback.
     */
    private int color;
    private int countColor;
    private int clearIconColor;
    private int placeholderColor;

    private boolean multiline;
    private boolean password;
    private boolean secureInput;
    private boolean number;
    private boolean allowDecimal;
    private boolean allowNegative;
    /**
     * Starts false here, but EditParser reads it with true as the default.
     */
    private boolean valid;
    /**
     * EditParser never sets this, so it stays false unless setSelectable is called.
     */
    private boolean selectable;
    /**
     * Initialized explicitly to false, which is also the Java default for a boolean field.
     */
    private boolean supportManual=false;
    private boolean clearable;
    private boolean showPassword;
    private boolean showCount;
    /**
     * Read through ReadableMapUtils.getInt with no default passed; the same holds for iconType.
     */
    private int maxLength;
    private int iconType;

    public boolean isShowCount() {
        return showCount;
    }

    public boolean isShowPassword() {
        return showPassword;
    }

    public boolean isSupportManual() {
        return supportManual;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public void setCellText(String cellText) {
        this.cellText = cellText;
    }

    public void setClearIconColor(int clearIconColor) {
        this.clearIconColor = clearIconColor;
    }

    public void setCountColor(int countColor) {
        this.countColor = countColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setPlaceholderColor(int placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    public void setSecureInput(boolean secureInput) {
        this.secureInput = secureInput;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
    }

    public void setSupportManual(boolean supportManual) {
        this.supportManual = supportManual;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public boolean isClearable() {
        return clearable;
    }

    public String getCellText() {
        return cellText;
    }

    public int getClearIconColor() {
        return clearIconColor;
    }

    public int getCountColor() {
        return countColor;
    }

    public int getIconType() {
        return iconType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getPlaceholderColor() {
        return placeholderColor;
    }

    public String getText() {
        return text;
    }

    public String getWatermark() {
        return watermark;
    }

    public boolean isAllowDecimal() {
        return allowDecimal;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public boolean isNumber() {
        return number;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isSecureInput() {
        return secureInput;
    }

    @Override
    public String toString() {
        return text;
    }
}
