/*
 * Layout id that ItemListAdapter inflates for each item view.
 */
package com.torverex.selector;

/**
 * 子元素布局
 */

public final class LayoutResources {
    public static final int itemLayout = R.layout.layout_selectviewitem;
}
