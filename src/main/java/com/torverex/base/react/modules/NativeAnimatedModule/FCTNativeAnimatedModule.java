/*
 * Exposes the inherited RCTNativeAnimatedModule behavior to React Native under the module name
 * NativeAnimatedModule, adding no overrides.
 */
package com.torverex.base.react.modules.NativeAnimatedModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "NativeAnimatedModule")
public class FCTNativeAnimatedModule extends RCTNativeAnimatedModule {

    /**
     * The context goes straight to the superclass constructor, with no extra setup.
     */
    public FCTNativeAnimatedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
