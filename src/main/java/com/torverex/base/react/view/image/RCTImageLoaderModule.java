package com.torverex.base.react.view.image;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * React Native's ImageLoaderModule with its JS methods declared on a class of the app's own: React Native reads
 * the JS methods of a module built over a spec-based module from the module's direct superclass, where
 * prefetchImage and abortRequest carry no declaration.
 */
public class RCTImageLoaderModule extends com.facebook.react.modules.image.ImageLoaderModule {
    public RCTImageLoaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void getSize(String uriString, Promise promise) {
        super.getSize(uriString, promise);
    }

    @ReactMethod
    @Override
    public void getSizeWithHeaders(String uriString, ReadableMap headers, Promise promise) {
        super.getSizeWithHeaders(uriString, headers, promise);
    }

    @ReactMethod
    @Override
    public void prefetchImage(String uriString, double requestId, Promise promise) {
        super.prefetchImage(uriString, requestId, promise);
    }

    @ReactMethod
    @Override
    public void abortRequest(double requestId) {
        super.abortRequest(requestId);
    }

    @ReactMethod
    @Override
    public void queryCache(ReadableArray uris, Promise promise) {
        super.queryCache(uris, promise);
    }
}
