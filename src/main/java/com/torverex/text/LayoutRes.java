/*
 * Holds the layout ids inflated for the toolbar popup and the input view.
 */
package com.torverex.text;

public final class LayoutRes {

    public static final int popupLayout;

    public static final int inputLayout;

    static {
        popupLayout = 2131427387;
        inputLayout = 2131427388;
    }
}
