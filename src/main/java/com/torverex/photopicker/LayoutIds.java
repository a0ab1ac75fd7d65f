/*
 * Holds the grid cell and picker layout resource ids as constants.
 */
package com.torverex.photopicker;

public final class LayoutIds {

    public static final int itemLayout = R.layout.photo_item;
    public static final int pickerLayout = R.layout.photo_picker_item;
}
