/*
 * Holds the animation style id that ToolbarPopup applies to its popup window.
 */
package com.torverex.text;

public final class AnimRes {

    public static final int popupAnimation;

    static {
        popupAnimation = 2131689995;
    }
}
