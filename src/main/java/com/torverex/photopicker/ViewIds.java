/*
 * Holds the resource ids of the check box, hint text, photo drawee and grid RecyclerView that the
 * picker views look up.
 */
package com.torverex.photopicker;

public final class ViewIds {

    public static final int checkBoxId = R.id.checkbox;
    public static final int hintViewId = R.id.hint_view;
    public static final int imageViewId = R.id.photo;
    public static final int recyclerViewId = R.id.photo_picker_recycler;
}
