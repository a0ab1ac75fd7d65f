// Stand-in for the unserved JS-bridge library: jsbridge.wvjb.core.callback.MessageHandler.
package jsbridge.wvjb.core.callback;

/**
 * Handles a call from the page. data is the message's "data" value as parsed from JSON (a String,
 * Boolean, Number, JSONObject or JSONArray).
 */
public interface MessageHandler {
    void handle(Object data, ResponseCallback responseCallback);
}
