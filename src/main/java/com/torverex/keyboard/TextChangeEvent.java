/*
 * Defines the "topChange" event, which carries an input's full text, the event counter taken from
 * the view and the view tag as "target". Unlike the other events in this package it does not
 * override canCoalesce, so the Event base class's default applies.
 */
package com.torverex.keyboard;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TextChangeEvent extends Event<TextChangeEvent> {

    private String text;
    /**
     * The counter is passed by the caller, which increments it on the view for each change; it is
     * sent to JavaScript as "eventCount".
     */
    private int eventCount;

    public TextChangeEvent(int viewTag, String text, int eventCount) {
        super(viewTag);
        this.text = text;
        this.eventCount = eventCount;
    }

    @Override
    public String getEventName() {
        return "topChange";
    }

    private WritableMap buildEventMap() {
        WritableMap event = Arguments.createMap();
        event.putString("text", text);
        event.putInt("eventCount", eventCount);
        event.putInt("target", getViewTag());
        return event;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventMap());
    }
}
