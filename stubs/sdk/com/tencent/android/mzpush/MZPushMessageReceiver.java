// Stand-in for the unserved Tencent push SDK's Meizu channel: com.tencent.android.mzpush.MZPushMessageReceiver.
package com.tencent.android.mzpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;

/**
 * Receives the Meizu channel's ACTION_NOTIFICATION_CLICKED, the tapped MzPushMessage in
 * EXTRA_MESSAGE. The click report goes to the push statistics, which are not served here: it is
 * logged.
 */
public class MZPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICKED = "com.meizu.flyme.push.intent.NOTIFICATION_CLICKED";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationClicked(context, (MzPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
        Log.i("MZPushMessageReceiver", "notification clicked: " + message.getSelfDefineContentString());
    }
}
