/*
 * A React Native chart web view with two touch modes. By default the BaseChartView gestureHelper
 * is active. When the report type is "flow", ChartTouchController takes over baseTouchEvent,
 * onTouchEvent and isHorizontal and drives a point mode in the page through "enable" and "disable"
 * bridge events. Every touch is also sent to JS as a ChartTouchEvent, and hyperlink clicks go out
 * as a ClickEvent with an added screen offset. reset restores the default mode, and onReloadReady
 * returns the view to HChartPool.
 */
package com.torverex.chart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartView extends BaseChartView {

    private EventDispatcher eventDispatcher = null;
    private final int[] screenLocation = new int[2];
    public ChartTouchController touchHelper;

    public ChartView(Context context) {
        super(context);
        // The context must be a ReactContext; any other context makes this cast throw.
        eventDispatcher = ((ReactContext) context).getNativeModule(UIManagerModule.class).getEventDispatcher();
        // Both -1 values are MATCH_PARENT, so the chart fills its parent.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        setLayoutParams(layoutParams);
        if (gestureHelper != null) {
            gestureHelper.setListener(new ChartGestureHandler(context, this));
        }
        touchHelper = new ChartTouchController(context);
        // Default mode: gesture handler on, touch controller off; setReportType on the view
        // manager swaps these.
        gestureHelper.setActive(true);
        touchHelper.setActive(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Tracks point mode in the page. pointEnabled is set only after the page answers an "enable"
     * with true, and touchOwned records whether that enable came from a tap. nativeHandleNext and
     * pointCanceled are set from page events and from clicks, and updateScrollState combines them
     * into the answer isHorizontal gives.
     */
    public class ChartTouchController {
        private boolean scrollEnabled = true;
        private boolean nativeHandleNext = false;
        private boolean active = false;
        private boolean pointEnabled = false;
        private boolean touchOwned = false;
        private boolean pointCanceled = false;

        private final GestureDetector gestureDetector;

        private ChartTouchController(Context context) {
            // onDown returning true keeps the detector tracking the gesture, and onSingleTapUp
            // returning true makes onTouchEvent return true on a tap's ACTION_UP, which
            // handleGestureTouch checks for.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            ChartView.this.registerHandler("listenChartEvent", new jsbridge.wvjb.core.callback.MessageHandler() {
                @Override
                public void handle(Object data, jsbridge.wvjb.core.callback.ResponseCallback callback) {
                    // Each payload goes to JS as "onChartEventTrigger" before its "event" name is
                    // read, so a payload without "event" is still forwarded, then throws and is
                    // only logged.
                    try {
                        JSONObject jsonData = new JSONObject(data.toString());
                        WritableMap wm = JsonConverter.toWritableMap(jsonData);
                        ReactContext context = (ReactContext) ChartView.this.getContext();
                        context.getJSModule(RCTEventEmitter.class).receiveEvent(ChartView.this.getId(), "onChartEventTrigger", wm);
                        String eventName = jsonData.getString("event");
                        if ("nativeHandleNext".equals(eventName)) {
                            nativeHandleNext = true;
                        } else if ("pointCanceled".equals(eventName)) {
                            setPointCanceled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private boolean updateScrollState() {
            // Scrolling stays enabled unless the page asked for native handling and no point was
            // canceled; for example, nativeHandleNext true with pointCanceled false gives
            // scrollEnabled false, so this returns false.
            scrollEnabled = !nativeHandleNext || pointCanceled;
            return pointEnabled && scrollEnabled;
        }

        private void sendDisable() {
            // The flags are cleared only when the page replies true; a reply that is not a Boolean
            // fails the cast.
            if (pointEnabled) {
                ChartView.this.triggerEvent("disable", null, new jsbridge.wvjb.core.callback.ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        boolean disabled = (Boolean) data;
                        if (disabled) {
                            pointEnabled = false;
                            touchOwned = false;
                        }
                    }
                });
            }
        }

        private void sendEnable(float rawX, float rawY, boolean owned) {
            // A tap-owned enable is never repeated, but an enable that was not owned can still be
            // taken over by a later tap, which sets touchOwned to true.
            if (pointEnabled && touchOwned) {
                return;
            }

            JSONObject value = new JSONObject();
            try {
                value.put("x", rawX);
                value.put("y", rawY);
                ChartView.this.triggerEvent("enable", value, new jsbridge.wvjb.core.callback.ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        boolean enabled = (Boolean) data;
                        if (enabled) {
                            pointEnabled = true;
                            touchOwned = owned;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each new gesture turns nested scrolling on and a second finger turns it off, so
         * multi-finger gestures do not scroll ancestors; the event then goes to the base
         * onTouchEvent.
         */
        private boolean handleNestedTouch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    ChartView.this.setNestedScrollingEnabled(true);
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    ChartView.this.setNestedScrollingEnabled(false);
                    break;
                }
            }
            return ChartView.super.onTouchEvent(ev);
        }

        private boolean handleGestureTouch(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (!pointEnabled) {
                // Before point mode is on, a tap's ACTION_UP asks the page to enable it at the tap
                // position, in view-local dp; once it is on, events go to the base chart handler.
                // Every event is consumed.
                if (gestureDetector.onTouchEvent(ev) && action == MotionEvent.ACTION_UP) {
                    float x = PixelUtil.toDIPFromPixel(ev.getX());
                    float y = PixelUtil.toDIPFromPixel(ev.getY());
                    sendEnable(x, y, true);
                }
            } else {
                ChartView.super.baseTouchEvent(ev);
            }
            return true;
        }

        /**
         * nativeHandleNext and touchOwned keep their values through a reset.
         */
        void reset() {
            active = false;
            pointEnabled = false;
            pointCanceled = false;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }

        public void setNestedScrollingAllowed(boolean blocked) {
            // Acts only when pointEnabled equals blocked. For example, blocked true with point
            // mode on disables it, and blocked false with point mode off enables it at (0,0)
            // without tap ownership. The other two cases do nothing.
            boolean stateChanged = pointEnabled == blocked;
            if (stateChanged) {
                if (active) {
                    ChartView.this.setNestedScrollingEnabled(!blocked);
                }
                if (!blocked) {
                    nativeHandleNext = false;
                    this.sendEnable(0, 0, false);
                } else {
                    this.sendDisable();
                }
            }
        }

        public void setPointCanceled(boolean cancel) {
            pointCanceled = cancel;
        }
    }

    @Override
    public boolean baseTouchEvent(MotionEvent ev) {
        return touchHelper != null && touchHelper.isActive() ?
                touchHelper.handleGestureTouch(ev) : super.baseTouchEvent(ev);
    }

    @Override
    protected void onHyperClick(String data) {
        WritableMap wm;
        try {
            // A malformed payload gives an empty map, so the click event is still dispatched, just
            // without a screenOffset.
            JSONObject json = new JSONObject(data);
            wm = JsonConverter.toWritableMap(json);
        } catch (JSONException e) {
            IFLogger.error("Error in new create Info WritableMap");
            wm = Arguments.createMap();
        }
        // screenOffset is the payload position plus PixelUtil.toDIPFromPixel of the view's screen
        // position. For example, x 10 with an PixelUtil.toDIPFromPixel(screenLocation[0]) of 100
        // gives 110.
        if (wm.hasKey("x") && wm.hasKey("y")) {
            double x = wm.getDouble("x");
            double y = wm.getDouble("y");
            // getLocationOnScreen writes pixel coordinates into the reused field array.
            getLocationOnScreen(screenLocation);
            double screenX = x + PixelUtil.toDIPFromPixel(screenLocation[0]);
            double screenY = y + PixelUtil.toDIPFromPixel(screenLocation[1]);
            WritableMap offset = Arguments.createMap();
            offset.putDouble("x", screenX);
            offset.putDouble("y", screenY);
            wm.putMap("screenOffset", offset);
        }
        eventDispatcher.dispatchEvent(new ClickEvent(getId(), wm));
    }

    @Override
    protected void onReloadReady() {
        HChartPool.INSTANCE.recycle(this);
    }

    @Override
    public void reset() {
        super.reset();
        // The controller's point state is cleared before the default touch mode is restored.
        touchHelper.reset();
        gestureHelper.setActive(true);
        touchHelper.setActive(false);
    }

    @Override
    @JavascriptInterface
    public void doHyper(String data) {
        super.doHyper(data);
        // Marks a point as selected, which sets pointCanceled and so lets updateScrollState
        // re-enable scrolling.
        setPointSelected(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is reported to JS first, whichever touch mode handles it.
        eventDispatcher.dispatchEvent(new ChartTouchEvent(getId(), ev));
        return touchHelper != null && touchHelper.isActive() ?
                touchHelper.handleNestedTouch(ev) : super.onTouchEvent(ev);
    }

    @Override
    protected void setPointSelected(boolean canceled) {
        touchHelper.setPointCanceled(canceled);
    }

    @Override
    public boolean isHorizontal() {
        // In flow mode this also refreshes scrollEnabled as a side effect.
        return touchHelper != null && touchHelper.isActive() ?
                touchHelper.updateScrollState() : super.isHorizontal();
    }
}
