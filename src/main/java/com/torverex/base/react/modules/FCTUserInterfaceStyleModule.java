/*
 * Keeps the current light or dark style in a field, set from the context's configuration at
 * construction and updated by a local broadcast receiver. The receiver is registered in the
 * constructor and removed in invalidate. Emits only when the style actually changes.
 */
package com.torverex.base.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Tells JS whether the system is in the light or dark style, and emits
 * "userInterfaceStyleDidChange" with the new style when BaseActivity reports a configuration
 * change that switches it.
 */
public class FCTUserInterfaceStyleModule extends ReactContextBaseJavaModule {

    /**
     * getUserInterfaceStyle answers from this field without rereading the configuration.
     */
    private String style;

    private BroadcastReceiver receiver;

    public FCTUserInterfaceStyleModule(ReactApplicationContext context) {
        super(context);
        style = styleOf(context.getResources().getConfiguration());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra "newConfig" must hold a Configuration.
                String newStyle = styleOf((Configuration) intent.getParcelableExtra("newConfig"));
                // A broadcast that leaves the style unchanged, such as a rotation, emits nothing.
                if (!newStyle.equals(style)) {
                    style = newStyle;
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("userInterfaceStyleDidChange", style);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("onConfigurationChanged"));
    }

    @Override
    public void invalidate() {
        // Without this, the receiver would keep the dropped module reachable and keep emitting.
        LocalBroadcastManager.getInstance(getReactApplicationContext()).unregisterReceiver(receiver);
        super.invalidate();
    }

    @Override
    public String getName() {
        return "FCTUserInterfaceStyleModule";
    }

    /**
     * The callback gets "dark" or "light".
     */
    @ReactMethod
    public void getUserInterfaceStyle(Callback callback) {
        callback.invoke(style);
    }

    private static String styleOf(Configuration config) {
        // Only the night bits of uiMode count: UI_MODE_NIGHT_YES gives "dark", while NIGHT_NO or
        // NIGHT_UNDEFINED give "light".
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
    }
}
