/*
 * Holds the layout resource that CheckBoxView inflates as its container.
 */
package com.torverex.checkbox;

public final class LayoutIds {
    public static final int layoutId = R.layout.view_checkbox;
}
