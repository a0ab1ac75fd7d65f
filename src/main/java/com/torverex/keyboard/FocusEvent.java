/*
 * Defines the React Native "topFocus" event sent when a text input gains focus. It carries only
 * the view tag, placed as "target" in the dispatched map. Coalescing is refused, so each focus
 * change is delivered separately.
 */
package com.torverex.keyboard;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class FocusEvent extends Event<FocusEvent> {

    public FocusEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topFocus";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    private WritableMap buildEventMap() {
        WritableMap event = Arguments.createMap();
        event.putInt("target", getViewTag());
        return event;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventMap());
    }
}
