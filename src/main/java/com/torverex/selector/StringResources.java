/*
 * String id used as the select-all item's title and subtitle.
 */
package com.torverex.selector;

/**
 * 字符串资源
 */

public final class StringResources {
    public static final int defaultLabel = R.string.select_view_default_all;
}
