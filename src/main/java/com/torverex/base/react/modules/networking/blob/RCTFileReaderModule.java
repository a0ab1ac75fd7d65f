package com.torverex.base.react.modules.networking.blob;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * React Native's FileReaderModule with its JS methods declared on a class of the app's own: React Native reads
 * the JS methods of a module built over a spec-based module from the module's direct superclass.
 */
public class RCTFileReaderModule extends com.facebook.react.modules.blob.FileReaderModule {
    public RCTFileReaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void readAsText(ReadableMap blob, String encoding, Promise promise) {
        super.readAsText(blob, encoding, promise);
    }

    @ReactMethod
    @Override
    public void readAsDataURL(ReadableMap blob, Promise promise) {
        super.readAsDataURL(blob, promise);
    }
}
