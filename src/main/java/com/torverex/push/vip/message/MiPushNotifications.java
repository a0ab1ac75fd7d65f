/*
 * Clears notifications posted through the Xiaomi push client, given an application context.
 */
package com.torverex.push.vip.message;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushNotifications {

    public static void clearNotifications(Context appContext) {
        MiPushClient.clearNotification(appContext);
    }


}
