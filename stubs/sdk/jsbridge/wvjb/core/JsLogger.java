// Stand-in for the unserved JS-bridge library: jsbridge.wvjb.core.JsLogger.
package jsbridge.wvjb.core;

import android.util.Log;

/**
 * Debug log of the bridge.
 */
public final class JsLogger {
    private static final String TAG = "JsBridge";

    private JsLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
