/*
 * Static state shared by the push module and its receivers: the React context used to emit JS
 * events, the account, the register and unregister callbacks, the active push channel, a queue of
 * clicked messages and a registered flag. Clicks are emitted as pushMessageClicked when a context
 * is set and queued otherwise. flushPendingMessages replays the queue once the context has an
 * active catalyst instance. Received messages are emitted as pushMessageReceived only while a
 * context is set. registerPush creates the channel that onRegisterSucceed and unregisterPush use,
 * so it has to run first.
 */
package com.torverex.push.vip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.util.JsonConverter;
import com.torverex.base.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSession {
    private static ReactContext reactContext = null;
    private static String account = "";
    private static Callback registerCallback;
    private static Callback unregisterCallback;
    private static com.torverex.push.vip.channel.PushChannel pushChannel;
    /**
     * Clicks that arrived with no React context, kept in arrival order and not deduplicated.
     */
    private static ArrayList<JSONObject> pendingMessages = new ArrayList<>();
    private static boolean registered = false;

    public static boolean hasPendingMessages() {
        return pendingMessages.size() > 0;
    }

    public static void clearReactContext() {
        PushSession.reactContext = null;
    }

    /**
     * Does nothing for an empty event name or when no React context is set.
     */
    private static void emitEvent(String eventName, WritableMap params) {
        if (StringUtils.isEmpty(eventName)) {
            return;
        }

        if (reactContext != null) {
            reactContext
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    public static String getAccount() {
        return PushSession.account;
    }

    /**
     * Returns null when the package lookup fails or the meta-data key is absent. If the app has no
     * meta-data bundle at all, the exception reaches the catch block in registerPush.
     */
    private static String readChannelFromManifest(Context context) {
        String channel = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            channel = appInfo.metaData.getString("com.torverex.push.channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    public static void setReactContext(ReactContext reactContext) {
        PushSession.reactContext = reactContext;
    }

    /**
     * With a context, the message is converted and emitted at once, and a JSONException is only
     * logged, which drops the message. Without a context, the message is queued for
     * flushPendingMessages.
     */
    public static void handleClickedMessage(JSONObject message) {
        if (PushSession.reactContext != null) {
            IFLogger.info("message notification clicked and handled");
            try {
                WritableMap messageItem = JsonConverter.toWritableMap(message);
                PushSession.emitEvent("pushMessageClicked", messageItem);
            } catch (JSONException e) {
                IFLogger.error("", e);
            }
        } else {
            pendingMessages.add(message);
            IFLogger.info("message notification clicked and but can't be handled, will handle on startup");
        }
    }

    public static void handleReceivedMessage(JSONObject message) {
        // Unlike clicks, received messages are dropped rather than queued while no context is set.
        if (message == null || reactContext == null) {
            return;
        }

        try {
            // notify to RN layer
            WritableMap messageItem = JsonConverter.toWritableMap(message);
            emitEvent("pushMessageReceived", messageItem);
        } catch (Exception e) {
            IFLogger.error("error in notify message arrive", e);
        }
    }

    public static void onRegisterSucceed(Context context) {
        IFLogger.info("RegisterPush succeed. begin setAccount " + PushSession.account);
        // Only the first success after registerPush binds; registerPush and unregisterPush reset the flag.
        if (!registered) {
            setRegistered(true);
            // Uses the channel created by registerPush, then reports success with the account name
            // to the stored callback, if there is one.
            pushChannel.setUserCount(context, PushSession.account);

            if (PushSession.registerCallback != null) {
                WritableMap result = Arguments.createMap();
                result.putString("name", account);
                result.putBoolean("success", true);
                PushSession.registerCallback.invoke(result);
            }
        }
    }

    /**
     * Expects an unregister callback to be set, as FCTPushManager.unregisterPush does before
     * unregistering.
     */
    public static void onUnregisterSucceed(Context context) {
        WritableMap result = Arguments.createMap();
        result.putString("name", account);
        result.putBoolean("success", true);
        PushSession.unregisterCallback.invoke(result);
    }

    public static void registerPush(Context context) {
        IFLogger.info("registerPush with user account " + PushSession.account);
        // Cleared first so the next registration success broadcast completes this registration.
        setRegistered(false);
        try {
            String channel = readChannelFromManifest(context);
            // A missing value or "auto" gives VipChannel(context, true), "vip" gives
            // VipChannel(context, false), and any other value gives DefaultChannel; for example,
            // "default" selects DefaultChannel.
            if (channel == null || "auto".equals(channel)) {
                pushChannel = new com.torverex.push.vip.channel.VipChannel(context, true);
            } else if ("vip".equals(channel)) {
                pushChannel = new com.torverex.push.vip.channel.VipChannel(context, false);
            } else {
                pushChannel = new com.torverex.push.vip.channel.DefaultChannel();
            }

            pushChannel.registerPush(context, PushSession.account);
        } catch (Exception e) {
            // Failures are only logged; the register callback is not invoked for them.
            IFLogger.error("registerPush error: " + e.getMessage());
        }
    }

    public static void flushPendingMessages() {
        // The queue stays intact until the context exists and its catalyst instance is active, so
        // a later call can still deliver it.
        if (PushSession.reactContext == null || !PushSession.reactContext.hasActiveCatalystInstance()) {
            return;
        }

        // Each replay reaches the emit branch of handleClickedMessage because the context is set,
        // so nothing is queued again. Clearing after the loop avoids modifying the list while
        // iterating over it.
        for (JSONObject message : pendingMessages) {
            PushSession.handleClickedMessage(message);
        }

        pendingMessages.clear();
    }

    public static void setAccount(String account) {
        PushSession.account = account;
    }

    public static void setRegisterCallback(Callback registerCallback) {
        PushSession.registerCallback = registerCallback;
    }

    public static void setUnregisterCallback(Callback unregisterCallback) {
        PushSession.unregisterCallback = unregisterCallback;
    }

    private static void setRegistered(boolean registered) {
        PushSession.registered = registered;
    }

    public static void unregisterPush(Context context) {
        IFLogger.info("unregisterPush with user account " + PushSession.account);
        try {
            setRegistered(false);
            // Before any registerPush the channel is null, and the resulting exception is only
            // logged.
            pushChannel.unregisterPush(context, PushSession.getAccount());
        } catch (Exception e) {
            IFLogger.error("unregisterPush error: " + e.getMessage());
        }
    }
}
