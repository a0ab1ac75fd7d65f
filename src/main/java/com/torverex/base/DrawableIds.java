/*
 * Holds one drawable resource id, assigned once in a static initializer.
 */
package com.torverex.base;

public final class DrawableIds {

    // Drawable resource id
    public static final int resId;

    static {
        resId = 2131230998;
    }
}
