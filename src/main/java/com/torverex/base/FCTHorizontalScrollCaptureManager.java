/*
 * Registers a React Native view manager that creates HorizontalScrollCaptureView instances and
 * forwards the swipeable prop to them. It also exports onSwiping as a direct event, so JavaScript
 * can receive the swipe ratios the view emits.
 */
package com.torverex.base;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FCTHorizontalScrollCaptureManager extends ViewGroupManager<HorizontalScrollCaptureView> {
    public static final String TAG = "FCTFRHorizontalScrollCapture";

    @Override
    public String getName() {
        return TAG;
    }

    @ReactProp(name = "swipeable")
    public void setSwipeable(HorizontalScrollCaptureView view, boolean value) {
        view.setSwipeable(value);
    }

    @Override
    protected HorizontalScrollCaptureView createViewInstance(ThemedReactContext reactContext) {
        return new HorizontalScrollCaptureView(reactContext);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // The registrationName must match the event name the view passes to receiveEvent;
        // otherwise the JavaScript handler never fires.
        return MapBuilder.<String, Object>builder()
                .put("onSwiping", MapBuilder.of("registrationName", "onSwiping"))
                .build();
    }
}
