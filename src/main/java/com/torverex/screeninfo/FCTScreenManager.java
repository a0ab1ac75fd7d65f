/*
 * Reports screen geometry to React Native JavaScript, both on request and as pushed events. While
 * the host activity is resumed, the module registers itself as a global layout listener on the
 * activity's content view. Once armed, each layout pass compares the current content size, display
 * rotation and navigation bar state with cached values. When any of them differ, it emits one
 * "screenConfigChange" event holding only the sections whose checks fired. The cached size, bar
 * width and rotation are static, and the last seen bar visibility is kept through AppState, so
 * each check both detects a change and records it.
 */
package com.torverex.screeninfo;

import android.app.Activity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.torverex.base.util.AppState;
import com.torverex.base.util.ScreenUtils;

public class FCTScreenManager extends ReactContextBaseJavaModule implements LifecycleEventListener, ViewTreeObserver.OnGlobalLayoutListener{

    private static final String TAG = "FCTScreenManager";

    /**
     * Last seen rotation, one of the Surface.ROTATION_* values 0 to 3; starting at 0, an activity
     * first seen at ROTATION_0 reports no change.
     */
    private static int screenRotation;

    /**
     * Cached content size in pixels; zero until the first check or after resetSize, so the next
     * check then reports a size change.
     */
    private static int width;
    private static int height;
    private static int navigationBarWidth;
    private FrameLayout content;

    private ReactApplicationContext context;

    private static String SCREEN_CONFIG_CHANGE = "screenConfigChange";
    private static String SCREEN_SIZE = "screenSize";
    private static String NAVIGATION_CONFIG = "navigationConfig";
    private static String FOCUS_CHANGED = "onfocusChanged";
    /**
     * Set by the runnable posted in startRootChangedListener and never cleared here, so layout
     * callbacks that arrive before that runnable runs are ignored.
     */
    private boolean mLayoutComplete = false;

    public FCTScreenManager(ReactApplicationContext context) {
        super(context);
        context.addLifecycleEventListener(this);
        this.context = context;
    }

    /**
     * True when the visibility stored through AppState.setDebuggable differs from the current
     * visibility, or else when the bar width moved. Because of the short-circuit, the width cache
     * is refreshed only when visibility is unchanged.
     */
    private boolean checkNavigationBarChanged() {
        return AppState.isDebuggable() != ScreenUtils.isNavigationBarVisible(getCurrentActivity()) || checkNavigationBarWidthChanged();
    }

    /**
     * With no current activity this reports false and keeps the cached width.
     */
    private boolean checkNavigationBarWidthChanged() {
        boolean sizeChanged = false;
        if(getCurrentActivity() == null){
            return sizeChanged;
        }
        if(navigationBarWidth != ScreenUtils.getNavigationBarViewWidth(getCurrentActivity())){
            sizeChanged = true;
            navigationBarWidth = ScreenUtils.getNavigationBarViewWidth(getCurrentActivity());
        }
        return sizeChanged;
    }

    /**
     * Reports a change if either dimension differs, then caches both, so a given size is reported
     * once; cached 1080x2200 against measured 2200x1080 returns true and stores 2200x1080.
     */
    private boolean checkSizeChanged() {
        boolean sizeChanged = false;
        if (width != ScreenUtils.getContentWidth(getCurrentActivity()) || height != ScreenUtils.getContentHeight(getCurrentActivity())){
            sizeChanged = true;
            width = ScreenUtils.getContentWidth(getCurrentActivity());
            height = ScreenUtils.getContentHeight(getCurrentActivity());
        }
        return sizeChanged;
    }

    private boolean isScreenRotationChanged() {
        if (getCurrentActivity() == null) {
            return false;
        }

        int newScreenRotation = getCurrentActivity().getWindowManager().getDefaultDisplay().getRotation();
        if (screenRotation != newScreenRotation) {
            screenRotation = newScreenRotation;
            return true;
        } else {
            return false;
        }
    }

    /**
     * After zeroing, any non-zero size or bar width measured later counts as a change.
     */
    private void resetSize(){
        width = 0;
        height = 0;
        navigationBarWidth = 0;
    }

    private void updateContentSizeConfig(WritableMap configMap){
        WritableMap screenSizeMap = Arguments.createMap();
        screenSizeMap.putInt("width", getCurrentActivity() == null ? 0 : ScreenUtils.getContentWidth(getCurrentActivity()));
        screenSizeMap.putInt("height", getCurrentActivity() == null ? 0 : ScreenUtils.getContentHeight(getCurrentActivity()));
        configMap.putMap(SCREEN_SIZE, screenSizeMap);
    }

    private void updateNavigationConfig(boolean navigationBarChanged, WritableMap configMap){
        WritableMap navigationConfig = Arguments.createMap();
        navigationConfig.putString("navigationBarPosition", ScreenUtils.getNavigationBarPosition(getCurrentActivity()));
        navigationConfig.putInt("navigationBarWidth", ScreenUtils.getNavigationBarWidth(getCurrentActivity()));
        configMap.putBoolean("navigationBarChanged",navigationBarChanged);
        configMap.putMap(NAVIGATION_CONFIG,navigationConfig);
    }

    private void updateScreenConfigIfNeed() {

        WritableMap configMap = Arguments.createMap();

        if (checkSizeChanged()) {
            updateContentSizeConfig(configMap);
        }

        // When rotation changed, the condition skips the bar check, so the flag passed down comes
        // from its own call, which also refreshes the cached width.
        if (isScreenRotationChanged() || checkNavigationBarChanged()) {
            updateNavigationConfig(checkNavigationBarChanged(),configMap);
        }

        // An empty map means nothing changed, so no event is sent; a pass where only the size
        // changed sends just screenSize.
        if(configMap.keySetIterator().hasNextKey()){
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(SCREEN_CONFIG_CHANGE, configMap);
        }
    }

    /**
     * The four getters answer through the callback only when an activity is current; otherwise the
     * callback is never invoked.
     */
    @ReactMethod
    public void getContentHeight(Callback callback) {
        if(callback != null && getCurrentActivity() != null) {
            callback.invoke(ScreenUtils.getContentHeight(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void getContentWidth(Callback callback) {
        if(callback != null && getCurrentActivity() != null) {
            callback.invoke(ScreenUtils.getContentWidth(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void getCurrentNavigationBarHeight(Callback callback) {
        if(callback != null && getCurrentActivity() != null) {
            callback.invoke(ScreenUtils.getNavigationBarHeight(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void isNavigationBarShown(Callback callback) {
        if (callback != null && getCurrentActivity() != null) {
            callback.invoke(ScreenUtils.isNavigationBarVisible(getCurrentActivity()));
        }
    }

    @Override
    public void onGlobalLayout() {
        if(!mLayoutComplete){
            return;
        }
        if ( getCurrentActivity() == null){
            return;
        }
        updateScreenConfigIfNeed();
        // Recording the visibility after the comparison makes it the baseline for the next layout
        // pass.
        AppState.setDebuggable(ScreenUtils.isNavigationBarVisible(getCurrentActivity()));
    }

    @Override
    public void onHostResume() {
        AppState.setDebuggable(ScreenUtils.isNavigationBarVisible(getCurrentActivity()));
        startRootChangedListener();
    }


    @Override
    public void onHostPause() {}

    @Override
    public void onHostDestroy() {
        stopRootChangedListener();
        resetSize();
    }

    public void startRootChangedListener(){
        Activity activity = getCurrentActivity();
        if(activity == null){
            return;
        }
        // Removes the registration on the previous content view so that repeated resumes do not
        // stack listeners.
        if (content != null) {
            stopRootChangedListener();
        }
        content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The posted runnable runs on a later turn of the main message queue, so layout callbacks
        // delivered before it are skipped.
        content.post(new Runnable() {
            @Override
            public void run() {
                mLayoutComplete = true;
            }
        });
        this.content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stopRootChangedListener(){
        this.content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }


    @Override
    public String getName() {
        return TAG;
    }
}
