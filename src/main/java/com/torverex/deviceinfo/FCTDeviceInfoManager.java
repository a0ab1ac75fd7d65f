/*
 * Exposes a React Native module that reports the device's identity and whether the device appears
 * rooted. The device ID is offered both as a constant, fixed when the module is set up and read
 * through the current activity, and through a callback that reads it through the application
 * context; the name and root status are returned only through callbacks.
 */
package com.torverex.deviceinfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Device information judgment
 *
 */

public class FCTDeviceInfoManager extends ReactContextBaseJavaModule {
    private static final String TAG = "FCTDeviceInfoManager";

    private ReactApplicationContext mContext;

    public FCTDeviceInfoManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // Constants are gathered once when the module is registered, when there may be no current
        // activity yet; the value then depends on how ScreenUtils handles a null context.
        constants.put("deviceUniqueID", ScreenUtils.getDeviceId(getCurrentActivity()));

        return constants;
    }

    /**
     * Get device ID
     */
    @ReactMethod
    public void getDeviceID(Callback callback) {
        if (callback != null) {
            callback.invoke(ScreenUtils.getDeviceId(mContext));
        }
    }

    /**
     * Get Device Name
     */
    @ReactMethod
    public void getDeviceName(Callback callback) {
        if (callback != null) {
            callback.invoke(ScreenUtils.getDeviceName());
        }
    }

    /**
     * isJailBreak
     */
    @ReactMethod
    public void getIsJailBreak(Callback callback) {
        // Defaults to false, so an exception during the root check reports the device as not
        // rooted.
        boolean result = false;
        try {
            result = RootChecker.isDeviceRooted();
        } catch (Exception e) {
            IFLogger.error(TAG, "checkRootError: " + e.getMessage());
        }

        if (callback != null) {
            callback.invoke(result);
        }
    }
}
