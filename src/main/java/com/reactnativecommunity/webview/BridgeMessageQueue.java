package com.reactnativecommunity.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import jsbridge.wvjb.core.JsLogger;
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
 * The native half of a page's WebViewJavascriptBridge. The page asks for its half by loading
 * wvjbscheme://__BRIDGE_LOADED__ and announces queued messages by loading
 * wvjbscheme://__WVJB_QUEUE_MESSAGE__. A call carries "handlerName", "data" and, when it wants a
 * reply, "callbackId"; a reply carries "responseId" and "responseData".
 */
public class BridgeMessageQueue {
    /**
     * The page half of the bridge. It calls the callbacks that the page queued in
     * window.WVJBCallbacks once it is there.
     */
    private static final String BRIDGE_SCRIPT = "(function () {\n"
            + "if (window.WebViewJavascriptBridge) return;\n"
            + "var handlers = {}, callbacks = {}, queue = [], uid = 0;\n"
            + "var frame = document.createElement('iframe');\n"
            + "frame.style.display = 'none';\n"
            + "document.documentElement.appendChild(frame);\n"
            + "function send(message, callback) {\n"
            + "  if (callback) { message.callbackId = 'js_cb_' + (++uid); callbacks[message.callbackId] = callback; }\n"
            + "  queue.push(message);\n"
            + "  frame.src = 'wvjbscheme://__WVJB_QUEUE_MESSAGE__';\n"
            + "}\n"
            + "window.WebViewJavascriptBridge = {\n"
            + "  registerHandler: function (name, handler) { handlers[name] = handler; },\n"
            + "  callHandler: function (name, data, callback) {\n"
            + "    if (typeof data === 'function') { callback = data; data = null; }\n"
            + "    send({handlerName: name, data: data}, callback);\n"
            + "  },\n"
            + "  _fetchQueue: function () { var json = JSON.stringify(queue); queue = []; return json; },\n"
            + "  _handleMessageFromNative: function (json) {\n"
            + "    var message = JSON.parse(json);\n"
            + "    if (message.responseId) {\n"
            + "      var callback = callbacks[message.responseId];\n"
            + "      delete callbacks[message.responseId];\n"
            + "      if (callback) callback(message.responseData);\n"
            + "      return;\n"
            + "    }\n"
            + "    var handler = handlers[message.handlerName];\n"
            + "    if (handler) handler(message.data, function (responseData) {\n"
            + "      if (message.callbackId) send({responseId: message.callbackId, responseData: responseData});\n"
            + "    });\n"
            + "  }\n"
            + "};\n"
            + "var ready = window.WVJBCallbacks || [];\n"
            + "delete window.WVJBCallbacks;\n"
            + "for (var i = 0; i < ready.length; i++) ready[i](window.WebViewJavascriptBridge);\n"
            + "})();";

    private final WebView webView;
    private final Map<String, MessageHandler> handlers = new HashMap<>();
    /**
     * Callbacks waiting for the page's reply, keyed by the callbackId sent with the call.
     */
    private final Map<String, ResponseCallback> responseCallbacks = new HashMap<>();
    /**
     * Messages sent before the page has its half of the bridge; null once it has.
     */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private int callbackId = 0;

    public BridgeMessageQueue(WebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the page's handler with data; callback gets the page's reply.
     */
    public void callHandler(String handlerName, String data, ResponseCallback callback) {
        String id = "native_cb_" + (++callbackId);
        responseCallbacks.put(id, callback);
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            message.put("callbackId", id);
        } catch (JSONException e) {
            JsLogger.log("Cannot build call " + handlerName + ": " + e);
            return;
        }
        send(message);
    }

    /**
     * Gives the page its half of the bridge, then sends the messages that waited for it.
     */
    public void injectBridge() {
        webView.evaluateJavascript(BRIDGE_SCRIPT, null);
        List<JSONObject> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (JSONObject message : waiting) {
                send(message);
            }
        }
    }

    /**
     * Fetches the messages that the page queued and handles them.
     */
    public void flush() {
        webView.evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The page returns its queue as a JSON string, which evaluateJavascript encodes as
                // JSON once more.
                try {
                    handle(new JSONArray(new JSONTokener(value).nextValue().toString()));
                } catch (JSONException e) {
                    JsLogger.log("Cannot read message queue " + value + ": " + e);
                }
            }
        });
    }

    /**
     * Forgets the handlers and waiting calls, for a new page in the same view.
     */
    public void reset() {
        handlers.clear();
        responseCallbacks.clear();
        startupMessages = new ArrayList<>();
    }

    private void handle(JSONArray messages) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.has("responseId")) {
                ResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    callback.onResponse(message.opt("responseData"));
                }
                continue;
            }
            String handlerName = message.optString("handlerName");
            MessageHandler handler = handlers.get(handlerName);
            if (handler == null) {
                JsLogger.log("No handler for " + handlerName);
                continue;
            }
            handler.handle(message.opt("data"), new PageReply(message.optString("callbackId")));
        }
    }

    private void send(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    /**
     * Sends a handler's reply back to the page; a call without a callbackId wants none.
     */
    private class PageReply implements ResponseCallback {
        private final String callbackId;

        PageReply(String callbackId) {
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
                JsLogger.log("Cannot build reply " + callbackId + ": " + e);
                return;
            }
            send(message);
        }
    }
}
