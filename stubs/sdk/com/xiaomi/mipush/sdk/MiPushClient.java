// Stand-in for Xiaomi's unserved MiPush SDK: com.xiaomi.mipush.sdk.MiPushClient.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's side of the Xiaomi channel; its notifications are the app's own.
 */
public class MiPushClient {
    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
