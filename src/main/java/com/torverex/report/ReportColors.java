package com.torverex.report;

/**
 * Colour of SingleFileView's count text.
 */
public final class ReportColors {

    public static final int textColor;

    static {
        textColor = R.color.report_text_color;
    }
}
