/*
 * Gives JS the screen orientation and control over it: each lock method passes one ActivityInfo
 * constant to request, which applies it to the current activity, while getOrientation reads the
 * application resources' configuration rather than the activity's.
 */
package com.torverex.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Reads the screen orientation and locks the activity to portrait or landscape, or frees it.
 */
public class FCTOrientationModule extends ReactContextBaseJavaModule {

    public FCTOrientationModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTOrientationModule";
    }

    /**
     * The callback gets "LANDSCAPE" or "PORTRAIT".
     */
    @ReactMethod
    public void getOrientation(Callback callback) {
        int orientation = getReactApplicationContext().getResources().getConfiguration().orientation;
        // Every value other than landscape, ORIENTATION_UNDEFINED included, is reported as
        // "PORTRAIT".
        callback.invoke(orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
    }

    @ReactMethod
    public void lockToPortrait() {
        request(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @ReactMethod
    public void lockToLandscape() {
        // Sensor landscape lets the screen turn between both landscape sides, whereas the portrait
        // lock keeps only the one upright side.
        request(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @ReactMethod
    public void unlockAllOrientations() {
        // UNSPECIFIED hands the choice back to the system, undoing either lock.
        request(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Without an activity there is nothing to lock.
     */
    private void request(int orientation) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
