// Stand-in for the unserved JS-bridge library: its bridge WebView (WebViewJavascriptBridge protocol).
package jsbridge.wvjb.core;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import jsbridge.web.core.JsBridge;
import jsbridge.web.core.callback.EventCallback;
import jsbridge.wvjb.core.callback.MessageHandler;
import jsbridge.wvjb.core.callback.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a WVJB bridge. Messages are JSON objects: a call carries "handlerName", "data" and,
 * when a reply is wanted, "callbackId"; a reply carries "responseId" and "responseData". The page
 * announces queued messages by loading wvjbscheme://__WVJB_QUEUE_MESSAGE__, which
 * WVJBWebViewClient turns into flushMessageQueue.
 */
public class WVJBWebView extends WebView implements JsBridge {
    static final String SCHEME = "wvjbscheme";
    static final String BRIDGE_LOADED = "__BRIDGE_LOADED__";
    static final String QUEUE_HAS_MESSAGE = "__WVJB_QUEUE_MESSAGE__";

    /**
     * The page half of the bridge, injected when the page asks for it or has finished loading. It
     * does nothing if the page already has a bridge. Callbacks that the page queued in
     * window.WVJBCallbacks are called once it is ready.
     */
    private static final String BRIDGE_SCRIPT = "(function () {\n"
            + "if (window.WebViewJavascriptBridge) return;\n"
            + "var handlers = {}, callbacks = {}, queue = [], nextId = 1;\n"
            + "var frame = document.createElement('iframe');\n"
            + "frame.style.display = 'none';\n"
            + "document.documentElement.appendChild(frame);\n"
            + "function send(message, callback) {\n"
            + "  if (callback) { message.callbackId = 'js_cb_' + (nextId++); callbacks[message.callbackId] = callback; }\n"
            + "  queue.push(message);\n"
            + "  frame.src = '" + SCHEME + "://" + QUEUE_HAS_MESSAGE + "';\n"
            + "}\n"
            + "window.WebViewJavascriptBridge = {\n"
            + "  registerHandler: function (name, handler) { handlers[name] = handler; },\n"
            + "  callHandler: function (name, data, callback) {\n"
            + "    if (typeof data === 'function') { callback = data; data = null; }\n"
            + "    send({handlerName: name, data: data}, callback);\n"
            + "  },\n"
            + "  _fetchQueue: function () { var json = JSON.stringify(queue); queue = []; return json; },\n"
            + "  _handleMessageFromObjC: function (json) {\n"
            + "    var message = JSON.parse(json);\n"
            + "    if (message.responseId) {\n"
            + "      var callback = callbacks[message.responseId];\n"
            + "      delete callbacks[message.responseId];\n"
            + "      if (callback) callback(message.responseData);\n"
            + "      return;\n"
            + "    }\n"
            + "    var handler = handlers[message.handlerName];\n"
            + "    if (!handler) return;\n"
            + "    handler(message.data, function (responseData) {\n"
            + "      if (message.callbackId) send({responseId: message.callbackId, responseData: responseData});\n"
            + "    });\n"
            + "  }\n"
            + "};\n"
            + "var pending = window.WVJBCallbacks || [];\n"
            + "delete window.WVJBCallbacks;\n"
            + "for (var i = 0; i < pending.length; i++) pending[i](window.WebViewJavascriptBridge);\n"
            + "})();";

    private final Map<String, MessageHandler> messageHandlers = new HashMap<>();
    /**
     * Callbacks waiting for the page's reply, keyed by the callbackId sent with the call.
     */
    private final Map<String, EventCallback> responseCallbacks = new HashMap<>();
    /**
     * Messages sent before the page half of the bridge is there; null once it is.
     */
    private List<JSONObject> startupMessageQueue = new ArrayList<>();
    private long nextCallbackId = 1;

    public WVJBWebView(Context context) {
        super(context);
        setWebViewClient(new WVJBWebViewClient(this));
    }

    @Override
    public void registerHandler(String handlerName, MessageHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    @Override
    public void callHandler(String handlerName, Object data) {
        sendCall(handlerName, data, null);
    }

    public void callJsHandler(String handlerName, String data) {
        sendCall(handlerName, data, null);
    }

    /**
     * Calls the page's handler; callback gets the page's reply.
     */
    public void callJsHandlerWithCallback(String handlerName, String data, EventCallback callback) {
        sendCall(handlerName, data, callback);
    }

    private void sendCall(String handlerName, Object data, EventCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "native_cb_" + (nextCallbackId++);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            JsLogger.log("Cannot build message for " + handlerName + ": " + e);
            return;
        }
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        if (startupMessageQueue != null) {
            startupMessageQueue.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        String script = "WebViewJavascriptBridge._handleMessageFromObjC(" + JSONObject.quote(message.toString()) + ");";
        evaluateJavascript(script, null);
    }

    /**
     * A new page starts without the page half, so messages wait again until it is injected.
     */
    void onPageStarting() {
        if (startupMessageQueue == null) {
            startupMessageQueue = new ArrayList<>();
        }
    }

    /**
     * Injects the page half of the bridge, then sends the messages that waited for it.
     */
    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
        List<JSONObject> waiting = startupMessageQueue;
        startupMessageQueue = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * Asks the page for its queued messages and handles them.
     */
    void flushMessageQueue() {
        evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The page returns the queue as a JSON string, which evaluateJavascript encodes
                // as JSON once more.
                try {
                    Object queue = new JSONTokener(value).nextValue();
                    handleMessages(new JSONArray(queue.toString()));
                } catch (JSONException e) {
                    JsLogger.log("Cannot read message queue " + value + ": " + e);
                }
            }
        });
    }

    private void handleMessages(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.has("responseId")) {
                EventCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.onResponse(message.opt("responseData"));
                }
                continue;
            }
            String handlerName = message.optString("handlerName");
            MessageHandler handler = messageHandlers.get(handlerName);
            if (handler == null) {
                JsLogger.log("No handler for " + handlerName);
                continue;
            }
            handler.handle(message.opt("data"), new PageResponse(message.optString("callbackId")));
        }
    }

    /**
     * Sends a handler's reply back to the page; a call without a callbackId wants none.
     */
    private class PageResponse implements ResponseCallback {
        private final String callbackId;

        PageResponse(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResponse(Object data) {
            if (callbackId.isEmpty()) {
                return;
            }
            JSONObject message = new JSONObject();
            try {
                message.put("responseId", callbackId);
                message.put("responseData", data);
            } catch (JSONException e) {
                JsLogger.log("Cannot build response " + callbackId + ": " + e);
                return;
            }
            queueMessage(message);
        }
    }
}
