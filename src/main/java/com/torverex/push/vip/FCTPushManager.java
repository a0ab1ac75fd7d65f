/*
 * React Native module that lets JS register and unregister push and check for queued messages. It
 * also routes notification clicks from activity intents into PushSession. It listens to host
 * lifecycle and activity events: the first resume parses the launching activity's intent, later
 * intents arrive through onNewIntent, and host destruction clears PushSession's React context.
 * Registration installs the local broadcast receivers before asking PushSession to register, so
 * the success broadcast has a listener.
 */
package com.torverex.push.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.IFLogger;
import com.torverex.base.util.StringUtils;
import com.torverex.push.vip.badge.BadgeManager;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONObject;

public class FCTPushManager extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener {

    private final static String TAG = "FCTPushManager";

    private Context context;

    /**
     * Ensures the launch intent is parsed only once per module instance, on its first resume.
     */
    private boolean hasCheckedPushOnStartup = false;

    /**
     * Subscribes this module to the lifecycle and activity events of the given React context.
     */
    public FCTPushManager(final ReactApplicationContext reactContext) {
        super(reactContext);

        XGPushConfig.Build builder = new XGPushConfig.Build(reactContext);
        builder.setLogLevel(Log.ERROR);//只打印错误级别日志

        this.context = reactContext;
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);
    }

    /**
     * Reads a JSON payload from the data URI's __content__ parameter. An intent with no data or an
     * empty value is ignored, and bad JSON is only logged.
     */
    private void parseNotificationIntent(Intent intent) {
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            String rawExtraJson = dataUri.getQueryParameter("__content__");
            if (StringUtils.isNotEmpty(rawExtraJson)) {
                try {
                    JSONObject messageItem = new JSONObject(rawExtraJson);
                    PushSession.handleClickedMessage(messageItem);
                } catch (Exception ignored) {
                    IFLogger.error(TAG, "Handle click notification error");
                }
            }
        }
    }

    //检查是否有push消息需要显示
    @ReactMethod
    public void checkNeedShowMessage(Callback callback) {
        //获取callback对象，检查是否有消息需要显示
        if (callback != null) {
            try {
                callback.invoke(PushSession.hasPendingMessages());
            } catch (Exception e) {
                IFLogger.info(e.getMessage());
            }
        }

        // Runs even with a null callback. The callback gets the pending state from before this
        // flush, which then emits the queued clicks.
        PushSession.setReactContext(getReactApplicationContext());
        PushSession.flushPendingMessages();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onHostDestroy() {
        PushSession.clearReactContext();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostResume() {
        // Clears the badge on every resume, not only the first.
        BadgeManager.clearBadge(getCurrentActivity());
        if (!hasCheckedPushOnStartup) {
            hasCheckedPushOnStartup = true;
            parseNotificationIntent(getCurrentActivity().getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        parseNotificationIntent(intent);
    }

    //开启push服务
    @ReactMethod
    public void registerPush(String account, Callback callback) {
        // Stored first because the registration success handler reads both.
        PushSession.setRegisterCallback(callback);
        PushSession.setAccount(account);
        PushBroadcastManager.getInstance(context).registerReceivers();
        PushSession.registerPush(getReactApplicationContext());
    }

    @ReactMethod
    //关闭push服务
    public void unregisterPush(Callback callback) {
        // The receivers stay until the unregister result arrives, which removes them.
        PushSession.setUnregisterCallback(callback);
        PushSession.unregisterPush(getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "FCTPushManager";
    }

}
