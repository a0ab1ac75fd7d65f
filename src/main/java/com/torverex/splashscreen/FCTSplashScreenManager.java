/*
 * Exposes splash-screen control to JavaScript as a React Native module named by TAG. One method
 * dismisses the splash dialog of the current activity and logs a startup timestamp. The other
 * passes a splash image URI to SplashScreenController, which stores it.
 */
package com.torverex.splashscreen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.util.Monitor;

public class FCTSplashScreenManager extends ReactContextBaseJavaModule {
    private static final String TAG = "FCTSplashScreenManager";

    public FCTSplashScreenManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The log line is written even when there is no current activity, because dismissSplashScreen
     * just returns on a null activity.
     */
    @ReactMethod public void hide() {
        SplashScreenController.dismissSplashScreen(getCurrentActivity());
        Monitor.log("APP启动", "页面初始化完成 " + System.currentTimeMillis());
    }

    @ReactMethod public void registerSplashScreenImageUri(String splashUri) {
        SplashScreenController.saveSplashImageUri(getCurrentActivity(), splashUri);
    }

    /**
     * JavaScript uses this returned name to look up the module.
     */
    @Override public String getName() {
        return TAG;
    }
}
