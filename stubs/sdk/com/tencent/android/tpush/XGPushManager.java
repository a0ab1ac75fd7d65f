// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushManager.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

/**
 * Registers the device and binds an account. There is no push server: registration succeeds locally
 * and its result is broadcast to the app's XGPushBaseReceiver, as the real service answers; the
 * bound account is kept in the "XGPushManager" preferences.
 */
public class XGPushManager {

    public static void registerPush(Context context) {
        Intent result = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        result.setPackage(context.getPackageName());
        result.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_REGISTER);
        result.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(result);
    }

    public static void bindAccount(Context context, String account) {
        context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).edit().putString("account", account).apply();
    }

    public static void delAccount(Context context, String account) {
        context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).edit().remove("account").apply();
    }
}
