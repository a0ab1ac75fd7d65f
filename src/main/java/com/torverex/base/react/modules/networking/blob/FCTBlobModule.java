package com.torverex.base.react.modules.networking.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.network.NetworkingModule;
import com.torverex.base.react.modules.networking.FCTNetworkingModule;

import java.lang.reflect.Field;

/**
 * The app's "BlobModule". React Native's BlobModule hands its networking handlers to the module it
 * finds as NetworkingModule; "Networking" is FCTNetworkingModule here, so they go to that one.
 */
@ReactModule(name = BlobModule.NAME)
public class FCTBlobModule extends RCTBlobModule {

    public FCTBlobModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void addNetworkingHandler() {
        ReactApplicationContext context = getReactApplicationContextIfActiveOrWarn();
        if (context != null) {
            FCTNetworkingModule networking = context.getNativeModule(FCTNetworkingModule.class);
            networking.addUriHandler((NetworkingModule.UriHandler) handler("mNetworkingUriHandler"));
            networking.addRequestBodyHandler((NetworkingModule.RequestBodyHandler) handler("mNetworkingRequestBodyHandler"));
            networking.addResponseHandler((NetworkingModule.ResponseHandler) handler("mNetworkingResponseHandler"));
        }
    }

    /**
     * BlobModule keeps its handlers in private fields.
     */
    private Object handler(String field) {
        try {
            Field handler = BlobModule.class.getDeclaredField(field);
            handler.setAccessible(true);
            return handler.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
