/*
 * Answers one JS query with the active network's state, read from ConnectivityManager on each
 * call; nothing is cached or watched between calls, so JS must call again to see a change.
 */
package com.torverex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Tells JS whether the network is reachable and through what.
 */
public class FCTNetworkModule extends ReactContextBaseJavaModule {

    public FCTNetworkModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTNetworkModule";
    }

    /**
     * The callback gets {isConnected, type}, type being "wifi", "cellular", "other" or "none".
     */
    @ReactMethod
    public void getNetworkState(Callback callback) {
        ConnectivityManager manager = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which below becomes
        // isConnected false and type "none".
        NetworkInfo info = manager.getActiveNetworkInfo();
        WritableMap state = Arguments.createMap();
        // A network can be present without being connected, for example while it is still
        // connecting, so isConnected can be false while type is "wifi" or "cellular".
        state.putBoolean("isConnected", info != null && info.isConnected());
        if (info == null) {
            state.putString("type", "none");
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            state.putString("type", "wifi");
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            state.putString("type", "cellular");
        } else {
            // Every other transport type, such as Ethernet or Bluetooth, is reported as "other".
            state.putString("type", "other");
        }
        callback.invoke(state);
    }
}
