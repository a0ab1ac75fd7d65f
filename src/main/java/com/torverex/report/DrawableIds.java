package com.torverex.report;

/**
 * Drawables of ButtonCellView: the bitmap whose width pads the label, and the icons of types 11,
 * 12 and the rest.
 */
public final class DrawableIds {

    public static final int biasDrawable;

    public static final int iconDrawable11;

    public static final int iconDrawable12;

    public static final int iconDrawableDefault;

    static {
        biasDrawable = R.drawable.report_bias;
        iconDrawable11 = R.drawable.report_icon_datetime;
        iconDrawable12 = R.drawable.report_icon_scan;
        iconDrawableDefault = R.drawable.report_icon_combo;
    }
}
