package com.torverex.text;

/**
 * Drawable ids: the accessory icon of each type number (see KeyboardIconMap), and the password
 * icon while the text is masked (show) or shown (hide).
 */
public final class DrawableRes {

    public static final int iconType1;

    public static final int iconType2;

    public static final int iconType3;

    public static final int iconType4;

    public static final int iconType6;

    public static final int iconType7;

    public static final int iconType11;

    public static final int iconType13;

    public static final int showPasswordIcon;

    public static final int hidePasswordIcon;

    static {
        iconType1 = R.drawable.text_icon_type1;
        iconType2 = R.drawable.text_icon_type2;
        iconType3 = R.drawable.text_icon_type3;
        iconType4 = R.drawable.text_icon_type4;
        iconType6 = R.drawable.text_icon_type6;
        iconType7 = R.drawable.text_icon_type7;
        iconType11 = R.drawable.text_icon_type11;
        iconType13 = R.drawable.text_icon_type13;
        showPasswordIcon = R.drawable.text_show_password;
        hidePasswordIcon = R.drawable.text_hide_password;
    }
}
