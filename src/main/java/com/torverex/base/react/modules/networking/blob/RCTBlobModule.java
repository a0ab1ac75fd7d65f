package com.torverex.base.react.modules.networking.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.blob.BlobModule;

/**
 * React Native's BlobModule with its JS methods declared on a class of the app's own: React Native reads the
 * JS methods of a module built over a spec-based module from the module's direct superclass.
 */
public class RCTBlobModule extends BlobModule {
    public RCTBlobModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void addNetworkingHandler() {
        super.addNetworkingHandler();
    }

    @ReactMethod
    @Override
    public void addWebSocketHandler(double id) {
        super.addWebSocketHandler(id);
    }

    @ReactMethod
    @Override
    public void removeWebSocketHandler(double id) {
        super.removeWebSocketHandler(id);
    }

    @ReactMethod
    @Override
    public void sendOverSocket(ReadableMap blob, double id) {
        super.sendOverSocket(blob, id);
    }

    @ReactMethod
    @Override
    public void createFromParts(ReadableArray parts, String blobId) {
        super.createFromParts(parts, blobId);
    }

    @ReactMethod
    @Override
    public void release(String blobId) {
        super.release(blobId);
    }
}
