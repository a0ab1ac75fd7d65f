package com.torverex.picker;

/**
 * Told when the user settles the wheel on another row; setValue calls do not report here.
 */
public interface OnValueChangedListener {
    void onValueChanged(WheelPicker picker, int oldVal, int newVal);
}
