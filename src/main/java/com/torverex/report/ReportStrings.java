package com.torverex.report;

/**
 * SingleFileView's count text; a format taking the number of files.
 */
public final class ReportStrings {

    public static final int selectedNonZero;

    static {
        selectedNonZero = R.string.report_selected_non_zero;
    }
}
