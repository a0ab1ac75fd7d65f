/*
 * Exposes the id of the KeyboardView that is looked up inside the inflated keyboard layout.
 */
package com.torverex.keyboard;

public final class KeyboardViewIds {

    public final static int keyboardViewId = R.id.keyboard_view;

}
