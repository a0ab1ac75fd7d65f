/*
 * Exposes toDataURL to JavaScript under the module name RNSVGSvgViewManager. Each request is
 * scheduled as a ToDataUrlTask on the UI thread.
 */
package com.torverex.svg;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

class SvgViewModule extends ReactContextBaseJavaModule {
    SvgViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The retry tasks re-enter through this overload, each passing a higher retryCount, while the
     * public method starts every request at zero.
     */
    static void toDataURL(int tag, ReadableMap options, Callback callback, int retryCount) {
        UiThreadUtil.runOnUiThread(new ToDataUrlTask(tag, options, callback, retryCount));
    }

    @ReactMethod
    public void toDataURL(int tag, ReadableMap options, Callback callback) {
        toDataURL(tag, options, callback, 0);
    }

    @Override
    public String getName() {
        return "RNSVGSvgViewManager";
    }
}
