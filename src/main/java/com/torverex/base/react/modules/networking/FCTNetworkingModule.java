/*
 * Serves the JS networking calls by forwarding each one, unchanged, to a NetworkingModule that it
 * creates and owns. Requests, aborts and cookie clearing all run through that inner module. The
 * lifecycle calls reach it the same way. The handler-adding methods let another module register
 * URI, request body and response handlers on the inner module, next to the requests they serve.
 */
package com.torverex.base.react.modules.networking;

import com.facebook.fbreact.specs.NativeNetworkingAndroidSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.network.NetworkingModule;

/**
 * The app's "Networking" module. React Native's NetworkingModule is final, so this one serves the
 * JS calls through a NetworkingModule of its own; that module takes its client from
 * OkHttpClientProvider, where installClientFactory puts the OEM client.
 */
@ReactModule(name = NetworkingModule.NAME)
public class FCTNetworkingModule extends NativeNetworkingAndroidSpec {

    private final NetworkingModule networking;

    public FCTNetworkingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The inner module shares this module's context and is created once, so every forwarded
        // call and every added handler reaches the same instance.
        networking = new NetworkingModule(reactContext);
    }

    @Override
    public String getName() {
        return NetworkingModule.NAME;
    }

    @Override
    public void initialize() {
        // The inner module is built here rather than registered, so its initialize and invalidate
        // run only through these forwards.
        networking.initialize();
    }

    @Override
    public void invalidate() {
        networking.invalidate();
    }

    /**
     * The handlers FCTBlobModule adds for blob requests and responses.
     */
    public void addUriHandler(NetworkingModule.UriHandler handler) {
        networking.addUriHandler(handler);
    }

    public void addRequestBodyHandler(NetworkingModule.RequestBodyHandler handler) {
        networking.addRequestBodyHandler(handler);
    }

    public void addResponseHandler(NetworkingModule.ResponseHandler handler) {
        networking.addResponseHandler(handler);
    }

    @Override
    public void sendRequest(String method, String url, double requestId, ReadableArray headers, ReadableMap data,
                            String responseType, boolean useIncrementalUpdates, double timeout, boolean withCredentials) {
        // Every argument passes through as received, including the numeric requestId that
        // abortRequest later uses to find the request.
        networking.sendRequest(method, url, requestId, headers, data, responseType, useIncrementalUpdates, timeout,
                withCredentials);
    }

    @Override
    public void abortRequest(double requestId) {
        networking.abortRequest(requestId);
    }

    @Override
    public void clearCookies(Callback callback) {
        networking.clearCookies(callback);
    }

    /**
     * Listener bookkeeping is accepted and ignored; both calls do nothing here.
     */
    @Override
    public void addListener(String eventName) {
    }

    @Override
    public void removeListeners(double count) {
    }
}
