/*
 * Defines the "topSubmitEditing" event sent when an editor action submits a text input. It stores
 * the text given at construction and dispatches it together with the view tag as "target".
 * Coalescing is refused, so every submit is delivered.
 */
package com.torverex.keyboard;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class SubmitEditingEvent extends Event<SubmitEditingEvent> {

    private String text;

    public SubmitEditingEvent(int viewTag, String text) {
        super(viewTag);
        this.text = text;
    }

    @Override
    public String getEventName() {
        return "topSubmitEditing";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    private WritableMap buildEventMap() {

        WritableMap event = Arguments.createMap();
        event.putInt("target", getViewTag());
        event.putString("text", text);
        return event;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventMap());
    }
}
