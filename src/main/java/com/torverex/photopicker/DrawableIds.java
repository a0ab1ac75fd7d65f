/*
 * Holds the two check box drawable resource ids as constants for item views.
 */
package com.torverex.photopicker;

public final class DrawableIds {

    public static final int unselectedIcon = R.drawable.unselected_icon;
    public static final int selectedIcon = R.drawable.selected_icon;
}
