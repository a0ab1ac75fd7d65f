package com.torverex.base.react.modules.NativeAnimatedModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "NativeAnimatedModule")
public class FCTNativeAnimatedModule extends com.facebook.react.animated.NativeAnimatedModule {

    /**
     * Adds no behaviour of its own; everything is inherited from React Native's NativeAnimatedModule.
     */
    public FCTNativeAnimatedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
