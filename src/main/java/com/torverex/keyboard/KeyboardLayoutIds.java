/*
 * Exposes the layout resource that SafeKeyboardEditText inflates as the content of its keyboard
 * popup.
 */
package com.torverex.keyboard;

public final class KeyboardLayoutIds {

    public final static int keyboardLayoutId = R.layout.keyboard;

}
