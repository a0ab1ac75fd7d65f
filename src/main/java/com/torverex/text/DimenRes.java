/*
 * Holds the dimension resource id read by ToolbarPopup.getPopupOffset.
 */
package com.torverex.text;

public final class DimenRes {

    public static final int popupOffsetRes;

    static {
        popupOffsetRes = 2131099782;
    }

}
