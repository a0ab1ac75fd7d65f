package com.reactnativecommunity.webview.event;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

/**
 * The page answered a callHandler command. Its data holds handlerName and the page's reply as a string.
 */
public class JsCallBackEvent extends Event<JsCallBackEvent> {
    public static final String EVENT_NAME = "onJsCallBack";

    private final WritableMap eventData;

    public JsCallBackEvent(int viewTag, WritableMap eventData) {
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
