package com.torverex.base.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The registered "IntentAndroid". React Native reads a module's JS methods from its superclass's
 * @ReactMethod declarations, which IntentAndroidWithExtras carries.
 */
@ReactModule(name = "IntentAndroid")
public class IntentAndroidModule extends IntentAndroidWithExtras {

    public IntentAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
