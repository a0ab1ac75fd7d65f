// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.logging.TLogger.
package com.tencent.android.tpush.logging;

import android.util.Log;

/**
 * The SDK's log.
 */
public class TLogger {
    public static void ee(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
