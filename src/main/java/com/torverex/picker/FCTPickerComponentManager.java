/*
 * Exposes PickerView to React Native as the native component "FCTPicker". Its props pass items,
 * overflow mode, selected index and divider color to the view. Each view gets a listener when its
 * event emitters are added, and that listener turns wheel selections into "topChange" events that
 * carry the position.
 */
package com.torverex.picker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ColorParser;

public class FCTPickerComponentManager extends SimpleViewManager<PickerView> {

    /**
     * Holds the view it belongs to, so an event is addressed to that view's id when it fires.
     */
    private static class PickerSelectListener implements PickerView.OnSelectListener {

        private final RCTEventEmitter emitter;

        private final PickerView picker;

        public PickerSelectListener(PickerView picker, RCTEventEmitter emitter) {
            this.picker = picker;
            this.emitter = emitter;
        }

        /**
         * Sends {position} as a "topChange" event to the JavaScript side for this view. Any
         * exception while sending is logged and swallowed, so a failed send does not interrupt the
         * scroll.
         */
        @Override
        public void onSelect(int position) {
            WritableMap positionMap = Arguments.createMap();
            try {
                positionMap.putInt("position", position);
                this.emitter.receiveEvent(this.picker.getId(), "topChange", positionMap);
            } catch (Exception e) {
                IFLogger.error(e.getMessage());
            }
        }
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, PickerView view) {
        super.addEventEmitters(reactContext, view);
        // Without this listener PickerView records nothing when the wheel moves, because its
        // change callback only acts while a listener is attached.
        view.setOnSelectListener(new PickerSelectListener(view, reactContext.getJSModule(RCTEventEmitter.class)));
    }

    @Override
    protected PickerView createViewInstance(ThemedReactContext reactContext) {
        return new PickerView(reactContext);
    }

    @Override
    public String getName() {
        return "FCTPicker";
    }

    @Override
    protected void onAfterUpdateTransaction(PickerView view) {
        super.onAfterUpdateTransaction(view);
    }

    @ReactProp(name = "items")
    public void setItems(PickerView picker, ReadableArray items) {
        picker.setItems(items);
    }

    @ReactProp(name = "overflow")
    public void setOverflow(PickerView picker, String overflow) {
        picker.setOverflow(overflow);
    }

    /**
     * Passes animate as true, so the value at that position is stored as well. Later item updates
     * then keep the same value selected, even if its position changes.
     */
    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(PickerView picker, int index) {
        picker.selectIndex(index, true);
    }

    @ReactProp(name = "splitColor")
    public void setSplitColor(PickerView picker, String color) {
        // The color string goes through ColorParser before reaching the view.
        picker.setDividerColor(ColorParser.parse(color));
    }
}
