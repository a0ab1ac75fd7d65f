/*
 * Keeps process-wide app flags and the bundle name in static fields that other code sets and
 * reads, and checks whether this app is in the foreground. Only the log setter has side effects:
 * it also pushes the flag to IFLogger and Monitor.
 */
package com.torverex.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torverex.base.IFLogger;

import java.util.List;

public class AppState {
    private static boolean enabled;
    private static boolean debuggable;
    private static boolean devMode;
    private static boolean logEnabled;
    private static boolean hotReload;
    /**
     * Starts as an empty string, so getBundleName does not return null unless null is passed to
     * setBundleName.
     */
    private static String bundleName = "";
    private static com.facebook.react.ReactNativeHost host;

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static String getBundleName() {
        return bundleName;
    }

    public static boolean isAppInForeground(Context context) {
        boolean isActive = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Below API 21 it compares the package of the top activity in the most recent task with
        // ours; getRunningTasks(1) asks for just that one task.
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
            if (!taskInfoList.isEmpty() &&
                    TextUtils.equals(taskInfoList.get(0).topActivity.getPackageName(), context.getPackageName())) {
                isActive = true;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
            // A null process list counts as not in the foreground.
            if (runningAppProcessInfoList == null) {
                return isActive;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                // Only a process whose name equals the package name can match, so a secondary
                // process such as "pkg:remote" does not count even when it is in the foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(context.getPackageName())) {
                    isActive = true;
                    break;
                }
            }
        }
        return isActive;
    }

    public static boolean isHotReload() {
        return hotReload;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }


    public static boolean isDevMode() {
        return devMode;
    }


    public static void setHost(com.facebook.react.ReactNativeHost host) {
        AppState.host = host;
    }


    public static void setLogEnabled(boolean logEnabled) {
        AppState.logEnabled = logEnabled;
        // Turning logging on sets IFLogger's level to 0; turning it off leaves that level
        // unchanged, while Monitor is told in both cases.
        if (logEnabled) {
            IFLogger.setLevel(0);
        }
        Monitor.setLogEnabled(logEnabled);

    }

    public static void setDevMode(boolean devMode) {
        AppState.devMode = devMode;
    }


    public static void setHotReload(boolean hotReload) {
        AppState.hotReload = hotReload;
    }

    public static void setDebuggable(boolean debuggable) {
        AppState.debuggable = debuggable;
    }

    public static void setEnabled(boolean enabled) {
        AppState.enabled = enabled;
    }

    public static void setBundleName(String bundleName) {
        AppState.bundleName = bundleName;
    }


}
