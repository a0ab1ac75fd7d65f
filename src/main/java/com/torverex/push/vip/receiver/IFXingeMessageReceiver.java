/*
 * Receives XGPush callbacks and turns three of them into in-process broadcasts through
 * LocalBroadcastManager: a shown notification, a successful registration and a successful
 * unregistration. Failed registrations and unregistrations are only logged with their error code,
 * and the remaining callbacks do nothing.
 */
package com.torverex.push.vip.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torverex.base.IFLogger;
import com.torverex.push.vip.message.MessageContentParser;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class IFXingeMessageReceiver extends XGPushBaseReceiver {

    /**
     * Text messages are received but ignored.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    /**
     * Clicks are ignored here; the Xiaomi and Meizu receivers send "messageClick" for their own
     * clicks.
     */
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult notification) {
        // messageItem holds the parsed custom content and is null when that content is not JSON;
        // listeners must be registered with LocalBroadcastManager to see "messageShow".
        String customContent = MessageContentParser.getCustomContent(notification.getCustomContent());
        Intent intent = new Intent("messageShow");
        intent.putExtra("messageItem", customContent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // Only error code 0 counts as success and sends "registerSuccess"; any other code is
        // logged without a broadcast, so listeners hear nothing on failure.
        if (errorCode == 0) {
            Intent intent = new Intent("registerSuccess");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            IFLogger.error("IFXingeMessageReceiver", "register push error " + errorCode);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Same rule as registration: code 0 sends "unRegisterSuccess", and anything else is only
        // logged.
        if (errorCode == 0) {
            Intent intent = new Intent("unRegisterSuccess");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            IFLogger.error("IFXingeMessageReceiver", "unregister push error " + errorCode);
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {
    }


    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {
    }

    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {
    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
    }
}
