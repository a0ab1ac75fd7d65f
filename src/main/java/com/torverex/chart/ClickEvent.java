/*
 * React Native event that sends the given map to JS as "onClick" for one view tag; canCoalesce is
 * false, so queued clicks are each delivered rather than merged.
 */
package com.torverex.chart;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ClickEvent extends Event<ClickEvent> {
    public static String eventName = "onClick";
    private WritableMap eventData;

    public ClickEvent(int viewId, WritableMap data) {
        super(viewId);
        eventData = data;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }
}
