package com.torverex.base.remeasure;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * The root view that BaseActivity's delegate hands to React Native for the app's main component.
 */
public class ActivityRootFactory extends ReactRootView {
    public ActivityRootFactory(Context context) {
        super(context);
    }
}
