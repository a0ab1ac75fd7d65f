package com.reactnativecommunity.webview.event;

import com.facebook.react.bridge.WritableMap;

/**
 * The page answered a callHandler command. Its data holds handlerName and the page's reply as a string.
 * It differs from JsCallEvent in its name only.
 */
public class JsCallBackEvent extends JsCallEvent {
    public static final String EVENT_NAME = "onJsCallBack";

    public JsCallBackEvent(int viewTag, WritableMap eventData) {
        super(viewTag, eventData);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
