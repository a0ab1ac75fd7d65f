package com.torverex.report;

/**
 * View ids of the report grid: the four pages of TableReportView, the cell data tag, the button
 * cell's text and icon, and the two icons CellEditorView takes from the text input layout.
 * cellDataTag, tagKey and abp_view_tag are one tag: CellAdapter sets the CellData under it and the
 * holders and PageRecyclerView read it back.
 */
public final class ResourceIds {

    public static final int top_left_page;

    public static final int top_right_page;

    public static final int bottom_left_page;

    public static final int bottom_right_page;

    public static final int cellDataTag;

    public static final int tagKey;

    public static final int iconId;

    public static final int textId;

    public static final int primaryIcon;

    public static final int secondaryIcon;

    public static final int abp_view_tag;

    static {
        top_left_page = R.id.report_top_left_page;
        top_right_page = R.id.report_top_right_page;
        bottom_left_page = R.id.report_bottom_left_page;
        bottom_right_page = R.id.report_bottom_right_page;
        cellDataTag = R.id.report_cell_data;
        tagKey = R.id.report_cell_data;
        iconId = R.id.report_button_icon;
        textId = R.id.report_button_text;
        primaryIcon = R.id.text_input_business_icon;
        secondaryIcon = R.id.text_input_password_icon;
        abp_view_tag = R.id.report_cell_data;
    }
}
