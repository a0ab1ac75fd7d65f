package com.torverex.push.vip.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Resets the unread count on the launcher icon through the launchers' badge broadcast.
 */
public class BadgeManager {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Called when the app comes to the front; the same reset as resetBadge.
     */
    public static void clearBadge(Context context) {
        resetBadge(context);
    }

    /**
     * Sets the badge of the app's launcher activity to 0. Nothing is sent when the app has no
     * launcher activity.
     */
    public static void resetBadge(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
