/*
 * Holds the drawable resource ids of the two shift-key icons that KeyboardHelper swaps between.
 */
package com.torverex.keyboard;

public final class KeyboardDrawableIds {

    public final static int shiftLockedIcon = 2131165310;
    public final static int shiftIcon = 2131165311;

}
