/*
 * Wraps React children in a view group that, while swipeable is on, runs touches through a gesture
 * detector. It reports horizontal drags to JavaScript as onSwiping events, carrying the drag
 * distance as a fraction of the view's width. For each event, dispatch decides whether to keep the
 * gesture, which blocks parent interception and tells React a native gesture started, or to pass
 * it on to the children.
 */
package com.torverex.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

public class HorizontalScrollCaptureView extends ReactViewGroup {
    private GestureDetector gestureDetector;
    private boolean swipeable = false;
    private double touchSlop;

    public HorizontalScrollCaptureView(Context context) {
        super(context);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only drags more horizontal than vertical are claimed. For example, width 400,
                // start x 100 and current x 200 give a ratio of 0.25; leftward drags give negative
                // ratios.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    float swipingRatio = 0f;
                    // Before layout the width is zero, and dividing by it would give a non-finite
                    // ratio, so the ratio stays 0.
                    if (getWidth() > 0) {
                        swipingRatio = (float) (e2.getX() - e1.getX()) / getWidth();
                    }
                    sendSwipingEvent(swipingRatio);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector follow the gesture, so later moves
                // reach onScroll.
                return true;
            }
        });

    }

    public void sendSwipingEvent(float ratio) {
        WritableMap result = Arguments.createMap();
        result.putDouble("ratio", ratio);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSwiping", result);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While swipeable, any touch that reaches this view is consumed even if no child took it.
        if (swipeable) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeable) {
            boolean handled = gestureDetector.onTouchEvent(event);

            final int action = event.getAction();
            boolean isMovement = action == MotionEvent.ACTION_MOVE;
            boolean isPointerDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;

            if (handled && isMovement) {
                NativeGestureUtil.notifyNativeGestureStarted(this, event);
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // Parent interception is allowed again on every other event, including up events
                // and vertical moves.
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            // Down events still reach the children; later handled events are consumed here
            if (handled && !isPointerDown) {
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
