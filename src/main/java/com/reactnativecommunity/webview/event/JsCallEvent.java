package com.reactnativecommunity.webview.event;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * The page called a handler that registerHandler set up. Its data holds handlerName, the page's data and
 * jsCallId, the id by which handlerCallback answers the page.
 */
public class JsCallEvent extends Event<JsCallEvent> {
    public static final String EVENT_NAME = "onJsCall";

    private final WritableMap eventData;

    public JsCallEvent(int viewTag, WritableMap eventData) {
        super(viewTag);
        this.eventData = eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Every call and answer reaches JS, so none is merged with another.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    protected WritableMap getEventData() {
        return eventData;
    }
}
