// Stand-in for the unserved Tencent push SDK's Xiaomi channel: com.tencent.android.mipush.XMPushMessageReceiver.
package com.tencent.android.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Receives the Xiaomi channel's ACTION_NOTIFICATION_CLICKED, the tapped MiPushMessage in
 * EXTRA_MESSAGE.
 */
public class XMPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICKED = "com.xiaomi.mipush.NOTIFICATION_CLICKED";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
