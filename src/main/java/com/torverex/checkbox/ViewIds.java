/*
 * Holds the ids CheckBoxView uses to find its icon and label.
 */
package com.torverex.checkbox;

public final class ViewIds {

    public static final int iconViewId = R.id.iconView;
    public static final int labelViewId = R.id.labelView;

}
