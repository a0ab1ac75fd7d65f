/*
 * Registers DatePickerView with React Native under the JS name "FCTDatePicker". It creates one
 * view per component instance and forwards each new options prop to that view's setOptions.
 */
package com.torverex.datepicker;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FCTDatePickerComponentManager extends SimpleViewManager<DatePickerView> {

    @Override
    public String getName() {
        return "FCTDatePicker";
    }

    @Override
    protected DatePickerView createViewInstance(ThemedReactContext reactContext) {
        return new DatePickerView(reactContext);
    }


    @ReactProp(name = "options")
    public void setOptions(DatePickerView view, ReadableMap options) {
        view.setOptions(options);
    }
}
