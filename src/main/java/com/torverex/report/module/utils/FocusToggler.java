/*
 * Hides the keyboard, then clears the view's focus if it has it, or moves focus to its parent if
 * it does not.
 */
package com.torverex.report.module.utils;

import android.view.View;
import android.view.ViewGroup;

import com.torverex.base.keyboard.KeyboardHelper;

public class FocusToggler {
    public static void toggleFocus(View view) {
        KeyboardHelper.hideKeyboard(view);
        if (view.isFocused()) {
            view.clearFocus();
        } else {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.requestFocus();
            }
        }

    }
}
