/*
 * Drawable ids that ItemListAdapter uses as the base icon and the checked icon of each item.
 */
package com.torverex.selector;

/**
 * 图标资源
 */

public final class IconResources {
    public static final int singleSelectIcon = R.drawable.icon_circle_checked_white;
    public static final int multiSelectIcon = R.drawable.icon_rect_checked_white;
    public static final int defaultIcon = R.drawable.icon_rect_unchecked;
}
