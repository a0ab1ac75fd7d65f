/*
 * Callback that CheckBoxView calls after a click with the new checked value.
 */
package com.torverex.checkbox;

public interface OnCheckedChangeListener {
    void onCheckedChanged(boolean value);
}
