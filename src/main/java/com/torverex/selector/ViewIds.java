/*
 * Ids of the icon and label views looked up in each item view.
 */
package com.torverex.selector;

/**
 * 控件ID
 */

public final class ViewIds {
    public static final int labelId = R.id.select_item_label;
    public static final int iconId = R.id.select_item_checkbox;
}
