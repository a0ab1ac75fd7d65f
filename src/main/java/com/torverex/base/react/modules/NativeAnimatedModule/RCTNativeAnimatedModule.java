/*
 * Subclasses React Native's animated module only so that each JS-facing method carries
 * @ReactMethod on this class, since the spec's annotations are not inherited. Every override
 * passes its arguments unchanged to super, so behaviour is the library's. A method added to the
 * spec without an override here is not reachable from JS.
 */
package com.torverex.base.react.modules.NativeAnimatedModule;

import com.facebook.react.animated.NativeAnimatedModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * React Native's NativeAnimatedModule with its JS methods declared on a class of the app's own: React Native
 * reads the JS methods of a module built over a spec-based module from the module's direct superclass, and
 * the spec's own declarations are not inherited by the overriding methods.
 */
public class RCTNativeAnimatedModule extends NativeAnimatedModule {
    /**
     * The context is passed on unchanged; the module keeps no state of its own.
     */
    public RCTNativeAnimatedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The annotation on each override, not its body, is what registers the method with the bridge.
     */
    @ReactMethod
    @Override
    public void startOperationBatch() {
        super.startOperationBatch();
    }

    @ReactMethod
    @Override
    public void finishOperationBatch() {
        super.finishOperationBatch();
    }

    @ReactMethod
    @Override
    public void createAnimatedNode(double tag, ReadableMap config) {
        // Tags are doubles because JS numbers cross the bridge as doubles, and the spec's
        // signatures fix that type.
        super.createAnimatedNode(tag, config);
    }

    @ReactMethod
    @Override
    public void getValue(double tag, Callback callback) {
        // The result reaches JS through the callback, which React Native allows to be invoked only
        // once.
        super.getValue(tag, callback);
    }

    @ReactMethod
    @Override
    public void startListeningToAnimatedNodeValue(double tag) {
        super.startListeningToAnimatedNodeValue(tag);
    }

    @ReactMethod
    @Override
    public void stopListeningToAnimatedNodeValue(double tag) {
        super.stopListeningToAnimatedNodeValue(tag);
    }

    @ReactMethod
    @Override
    public void connectAnimatedNodes(double parentNodeTag, double childNodeTag) {
        super.connectAnimatedNodes(parentNodeTag, childNodeTag);
    }

    @ReactMethod
    @Override
    public void disconnectAnimatedNodes(double parentNodeTag, double childNodeTag) {
        super.disconnectAnimatedNodes(parentNodeTag, childNodeTag);
    }

    @ReactMethod
    @Override
    public void startAnimatingNode(double animationId, double animatedNodeTag, ReadableMap animationConfig, Callback endCallback) {
        // endCallback is handed to super as it is.
        super.startAnimatingNode(animationId, animatedNodeTag, animationConfig, endCallback);
    }

    @ReactMethod
    @Override
    public void stopAnimation(double animationId) {
        super.stopAnimation(animationId);
    }

    @ReactMethod
    @Override
    public void setAnimatedNodeValue(double tag, double value) {
        super.setAnimatedNodeValue(tag, value);
    }

    @ReactMethod
    @Override
    public void setAnimatedNodeOffset(double tag, double value) {
        super.setAnimatedNodeOffset(tag, value);
    }

    @ReactMethod
    @Override
    public void flattenAnimatedNodeOffset(double tag) {
        super.flattenAnimatedNodeOffset(tag);
    }

    @ReactMethod
    @Override
    public void extractAnimatedNodeOffset(double tag) {
        super.extractAnimatedNodeOffset(tag);
    }

    @ReactMethod
    @Override
    public void connectAnimatedNodeToView(double animatedNodeTag, double viewTag) {
        super.connectAnimatedNodeToView(animatedNodeTag, viewTag);
    }

    @ReactMethod
    @Override
    public void disconnectAnimatedNodeFromView(double animatedNodeTag, double viewTag) {
        super.disconnectAnimatedNodeFromView(animatedNodeTag, viewTag);
    }

    @ReactMethod
    @Override
    public void restoreDefaultValues(double animatedNodeTag) {
        super.restoreDefaultValues(animatedNodeTag);
    }

    @ReactMethod
    @Override
    public void dropAnimatedNode(double tag) {
        super.dropAnimatedNode(tag);
    }

    @ReactMethod
    @Override
    public void addAnimatedEventToView(double viewTag, String eventName, ReadableMap eventMapping) {
        // eventMapping is passed through as a ReadableMap without being read here.
        super.addAnimatedEventToView(viewTag, eventName, eventMapping);
    }

    @ReactMethod
    @Override
    public void removeAnimatedEventFromView(double viewTag, String eventName, double animatedValueTag) {
        super.removeAnimatedEventFromView(viewTag, eventName, animatedValueTag);
    }

    @ReactMethod
    @Override
    public void addListener(String eventName) {
        // addListener and removeListeners are the calls that JS event emitters make on a native
        // module, so they must be exposed like the rest.
        super.addListener(eventName);
    }

    @ReactMethod
    @Override
    public void removeListeners(double count) {
        // count arrives as a double for the same reason as the tags.
        super.removeListeners(count);
    }
}
