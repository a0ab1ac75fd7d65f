package com.torverex.base.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The registered "PermissionsAndroid". React Native reads a module's JS methods from its
 * superclass's @ReactMethod declarations, which PermissionsModuleCompat carries.
 */
@ReactModule(name = "PermissionsAndroid")
public class PermissionsModuleWrapper extends PermissionsModuleCompat {

    public PermissionsModuleWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
