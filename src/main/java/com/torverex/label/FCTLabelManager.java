/*
 * Exposes LabelTextView to React Native under the view name "FCTLabel" and creates one view per
 * instance. setSource reads HTMLString, truncatingTail and singleLine from the single "source"
 * prop map and applies each to the view in that order.
 */
package com.torverex.label;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.util.ReadableMapUtilsKt;

public class FCTLabelManager extends SimpleViewManager<LabelTextView> {

    @Override
    public String getName() {
        return "FCTLabel";
    }

    @Override
    protected LabelTextView createViewInstance(ThemedReactContext reactContext) {
        LabelTextView textView = new LabelTextView(reactContext);
        return textView;
    }

    @ReactProp(name = "source")
    public void setSource(LabelTextView labelTextView, ReadableMap source) {
        labelTextView.setHTMLString(ReadableMapUtilsKt.getString(source,"HTMLString"));
        labelTextView.setTruncatingTail(ReadableMapUtilsKt.getBoolean(source,"truncatingTail"));
        labelTextView.setSingleLine(ReadableMapUtilsKt.getBoolean(source,"singleLine"));
    }
}
