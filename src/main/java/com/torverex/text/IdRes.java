/*
 * Holds the view ids of the text input and toolbar layouts as int constants, each filled in once
 * from the generated R.id class by the static block below.
 */
package com.torverex.text;

/**
 * View ids: BaseTextInput looks its views up in inputLayout, and ToolbarPopup its buttons in
 * popupLayout.
 */
public final class IdRes {

    public static final int businessIcon;

    public static final int passwordIcon;

    public static final int countView;

    public static final int clearIcon;

    public static final int displayView;

    public static final int editText;

    public static final int refreshLayout;

    public static final int clearButton;

    public static final int doneButton;

    public static final int accessoryIcon;

    static {
        // Each id is copied from R.id when the class is first loaded; if a layout id is renamed it
        // must be renamed here too, or this block no longer compiles.
        businessIcon = R.id.text_input_business_icon;
        passwordIcon = R.id.text_input_password_icon;
        countView = R.id.text_input_count;
        clearIcon = R.id.text_input_clear_icon;
        displayView = R.id.text_input_display;
        editText = R.id.text_input_edit;
        refreshLayout = R.id.text_input_refresh_layout;
        clearButton = R.id.toolbar_clear_button;
        doneButton = R.id.toolbar_done_button;
        accessoryIcon = R.id.text_input_accessory_icon;
    }
}
