package com.torverex.report;

/**
 * Layout that ButtonCellView inflates into itself.
 */
public final class LayoutIds {

    public static final int cellButtonLayout;

    static {
        cellButtonLayout = R.layout.report_cell_button;
    }
}
