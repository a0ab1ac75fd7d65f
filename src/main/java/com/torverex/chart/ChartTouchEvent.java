/*
 * Converts a MotionEvent into a React Native event. It picks a JS event name from the action and
 * stores the raw screen position in dp. dispatch sends a map with the type, x and y, and only move
 * events may be merged by the dispatcher.
 */
package com.torverex.chart;

import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.StringUtils;

/**
 * Touch reported to JS in raw screen coordinates passed through PixelUtil.toDIPFromPixel.
 */
public class ChartTouchEvent extends Event<ChartTouchEvent> {
    private String eventName;
    private int viewTag;
    private float rawX;
    private float rawY;

    ChartTouchEvent(int viewTag, MotionEvent event) {
        super(viewTag);
        this.viewTag = viewTag;
        // getAction() is not masked, so pointer-down and pointer-up actions, which carry an index,
        // fall to the default branch; for example, ACTION_POINTER_DOWN becomes "onTouchMove".
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventName = "onTouchStart";
                break;
            case MotionEvent.ACTION_CANCEL:
                eventName = "onTouchCancel";
                break;
            case MotionEvent.ACTION_UP:
                eventName = "onTouchEnd";
                break;
            default:
                eventName = "onTouchMove";
                break;
        }
        rawX = PixelUtil.toDIPFromPixel(event.getRawX());
        rawY = PixelUtil.toDIPFromPixel(event.getRawY());
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public boolean canCoalesce() {
        // Start, cancel and end events are never coalesced, so JS always receives the edges of a
        // gesture, while runs of moves may be merged.
        switch (eventName) {
            case "onTouchStart":
            case "onTouchCancel":
            case "onTouchEnd":
                return false;
            default:
                return true;
        }
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        if (StringUtils.isNotEmpty(eventName)) {
            WritableMap event = Arguments.createMap();
            event.putString("type", eventName);
            event.putDouble("x", rawX);
            event.putDouble("y", rawY);
            rctEventEmitter.receiveEvent(viewTag, getEventName(), event);
        }
    }
}
