/*
 * Keeps the push alias for the current user in the private "PUSH_CONFIG" preferences under the key
 * "alias", and subclasses add provider calls around it. registerPush only compares and clears:
 * when a different alias is stored, it goes through removeAlias, which by default calls
 * unregisterPush and deletes the key. The new alias is stored only by setUserCount.
 */
package com.torverex.push.vip.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.torverex.base.IFLogger;
import com.torverex.base.util.StringUtils;

public abstract class PushChannel {

    protected void removeAlias(Context context, String user) {
        unregisterPush(context, user);
    }

    public void registerPush(Context context, String user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE);
        String originUser = sharedPreferences.getString("alias", "");
        // Example: with "a" stored and user "b", "a" is cleared; with "b" stored, or nothing
        // stored, the preferences are left untouched.
        if (!StringUtils.isEmpty(originUser) && !StringUtils.isEqual(originUser, user)) {
            removeAlias(context, originUser);
            IFLogger.info("IFPushChannel", "unregisterPush " + originUser);
        }
        IFLogger.info("IFPushChannel", "registerPush " + user);
    }

    public void setUserCount(Context context, String user) {
        SharedPreferences sp = context.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("alias", user);
        editor.apply();
        IFLogger.info("IFPushChannel", "setUserCount " + user);
    }

    public void unregisterPush(Context context, String user) {
        SharedPreferences sp = context.getSharedPreferences("PUSH_CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("alias");
        editor.apply();
        IFLogger.info("IFPushChannel", "unregisterPush " + user);
    }
}
