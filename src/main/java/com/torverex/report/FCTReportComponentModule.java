/*
 * Native module registered as "FCTReportComponentModule"; its only JavaScript-callable method,
 * globalBlur, hides the keyboard through ToolbarPopup.
 */
package com.torverex.report;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.text.ToolbarPopup;

public class FCTReportComponentModule extends ReactContextBaseJavaModule {

    private static final String TAG = "FCTReportComponentModule";

    public FCTReportComponentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Fire-and-forget from JavaScript: it takes no arguments and returns nothing.
     */
    @ReactMethod
    public void globalBlur() {
        ToolbarPopup.hideKeyboard();
    }
}
