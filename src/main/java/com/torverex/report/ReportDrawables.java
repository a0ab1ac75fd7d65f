package com.torverex.report;

/**
 * Drawables of the file cells: the add button (dark or light theme, valid or not), the delete
 * badge and the error mark.
 */
public final class ReportDrawables {

    public static final int buttonDark;

    public static final int buttonDarkDisabled;

    public static final int buttonLight;

    public static final int buttonLightDisabled;

    public static final int deleteIcon;

    public static final int errorIcon;

    static {
        buttonDark = R.drawable.report_button_dark;
        buttonDarkDisabled = R.drawable.report_button_dark_disabled;
        buttonLight = R.drawable.report_button_light;
        buttonLightDisabled = R.drawable.report_button_light_disabled;
        deleteIcon = R.drawable.report_delete_icon;
        errorIcon = R.drawable.report_error_icon;
    }
}
