// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushConfig.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Push settings the app makes before registering: log level, debug switches and the ids and keys of
 * the vendor channels. They are kept in memory for the process.
 */
public class XGPushConfig {
    private static final Map<String, Object> settings = new HashMap<>();

    /**
     * Builder of the SDK's start-up settings.
     */
    public static class Build {
        public Build(Context context) {
        }

        public Build setLogLevel(int level) {
            settings.put("logLevel", level);
            return this;
        }
    }

    public static void enableOtherPush(Context context, boolean enable) {
        settings.put("otherPush", enable);
    }

    public static void enableDebug(Context context, boolean debug) {
        settings.put("debug", debug);
    }

    public static void setMiPushAppId(Context context, String appId) {
        settings.put("miAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        settings.put("miAppKey", appKey);
    }

    public static void setMzPushAppId(Context context, String appId) {
        settings.put("mzAppId", appId);
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        settings.put("mzAppKey", appKey);
    }

    public static void enableOppoNotification(Context context, boolean enable) {
        settings.put("oppoNotification", enable);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        settings.put("oppoAppId", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        settings.put("oppoAppKey", appKey);
    }

    public static void setHuaweiDebug(boolean debug) {
        settings.put("huaweiDebug", debug);
    }
}
