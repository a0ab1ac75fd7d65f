package com.torverex.report;

/**
 * Drawables of ButtonCellView: the bitmap whose width pads the label, and the datetime (type 11),
 * scan (type 12) and combo icons; the combo icon also serves every other type.
 */
public final class DrawableIds {

    public static final int biasDrawable;

    public static final int datetimeIcon;

    public static final int scanIcon;

    public static final int comboIcon;

    static {
        biasDrawable = R.drawable.report_bias;
        datetimeIcon = R.drawable.report_icon_datetime;
        scanIcon = R.drawable.report_icon_scan;
        comboIcon = R.drawable.report_icon_combo;
    }
}
