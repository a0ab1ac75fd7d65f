package com.torverex.location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * Spec of the location module JS calls "FCTLocationModule", with the error codes and the error map
 * its callbacks and "geolocationError" events carry.
 */
public abstract class NativeLocationAndroidSpec extends ReactContextBaseJavaModule {
    public static final String NAME = "FCTLocationModule";

    public static final int UNAVAILABLE = 2;
    public static final int TIMEOUT = 3;

    public NativeLocationAndroidSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The error JS receives: {code, message}.
     */
    public static WritableMap buildError(int code, String message) {
        WritableMap error = Arguments.createMap();
        error.putInt("code", code);
        error.putString("message", message);
        return error;
    }

    @ReactMethod
    public abstract void getCurrentPosition(ReadableMap options, Callback success, Callback error);

    @ReactMethod
    public abstract void startObserving(ReadableMap options);

    @ReactMethod
    public abstract void stopObserving();
}
