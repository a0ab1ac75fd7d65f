/*
 * Maps the checked and unchecked states to the drawables that CheckBoxView shows.
 */
package com.torverex.checkbox;

public final class CheckIcons {

    public static final int checkedIcon = R.drawable.selected;
    public static final int uncheckedIcon = R.drawable.unselected;

}
