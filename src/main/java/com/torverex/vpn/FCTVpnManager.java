/*
 * Exposes the VPN controller singleton to JavaScript as a React Native module. Each bridge method
 * wraps the JS Callback in a VpnCallback and stores it on VpnAuthController first. It then posts
 * the controller action to the current activity's UI thread. With no current activity it answers
 * at once through that same wrapper with a failure code. Later results reach JS when the
 * controller invokes the stored wrapper, and getConstants publishes the result codes by name for
 * comparison on the JS side.
 */
package com.torverex.vpn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class FCTVpnManager extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG ="FCTVpnManager";

    public FCTVpnManager(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // JS looks the module up under this name, so it must match the name used on the JS side.
        return "FCTVpnManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Keys come from describeResult, so JS sees entries such as VpnCallbackResultAuthFail
        // mapped to -1.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultInitFail),VpnCallback.VpnCallbackResultInitFail);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultAuthFail), VpnCallback.VpnCallbackResultAuthFail);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultNone), VpnCallback.VpnCallbackResultNone);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultInitSucc), VpnCallback.VpnCallbackResultInitSucc);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultAuthSucc), VpnCallback.VpnCallbackResultAuthSucc);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultAuthCancel), VpnCallback.VpnCallbackResultAuthCancel);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultLogOut), VpnCallback.VpnCallbackResultLogOut);
        constants.put(VpnCallback.describeResult(VpnCallback.VpnCallbackResultOther), VpnCallback.VpnCallbackResultOther);
        return constants;
    }

    /**
     * Emits a named event on the device event emitter, separate from the per-call callbacks.
     */
    public void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @ReactMethod
    public void vpnInitWithParams(final String host, final int port, final Callback callback) {
        // Stored on the controller before the activity check, so the init and permission outcomes
        // from start arrive through it.
        VpnCallback way = new VpnCallback(callback);
        VpnAuthController.getInstance().setInitCallback(way);
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Bridge methods run off the main thread, so setServer and start, which may request a
            // permission from the activity, run on its UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VpnAuthController.getInstance().setServer(host, port);
                    VpnAuthController.getInstance().start(activity.getApplication(),activity);
                }
            });
        } else {
            // Without an activity, init fails at once: result -2, description
            // VpnCallbackResultInitFail, authType AUTH_TYPE_NONE.
            way.reportResult(VpnCallback.VpnCallbackResultInitFail);
        }
    }

    @ReactMethod
    public void vpnLogin(String username, String password, Callback callback) {
        VpnCallback way = new VpnCallback(callback);
        // With no current activity, this callback is stored and AuthFail is reported through it.
        VpnAuthController.getInstance().setLoginCallback(way);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The outcome comes later through onAuthSuccess or onAuthFailed, or at once if
                    // the login fails locally or the remembered session is reused.
                    VpnAuthController.getInstance().login(username,password);
                }
            });
        } else {
            way.reportResult(VpnCallback.VpnCallbackResultAuthFail);
        }
    }

    @ReactMethod
    public void vpnLogout(Callback callback){
        VpnCallback way = new VpnCallback(callback);
        VpnAuthController.getInstance().setLogoutCallback(way);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    VpnAuthController.getInstance().logout();
                }
            });
        } else {
            // A missing activity is reported as VpnCallbackResultOther (4), not as a logout.
            way.reportResult(VpnCallback.VpnCallbackResultOther);
        }
    }

    @ReactMethod
    public void vpnCancelLogin(){
        // Takes no callback: cancelLogin answers through the stored login and init callbacks, and
        // nothing is sent when there is no activity.
        Activity activity = getCurrentActivity();
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VpnAuthController.getInstance().cancelLogin();
                }
            });
        }
    }
}
