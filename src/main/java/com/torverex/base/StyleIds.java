package com.torverex.base;

public final class StyleIds {

    // Style resource id of the full screen dialog theme
    public static final int dialogTheme;

    static {
        dialogTheme = 2131689829;
    }

}
