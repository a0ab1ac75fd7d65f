/*
 * Runs a React Native WebView whose page and JS code call each other through a message bridge.
 * Page calls to a handler named by the registerHandler command come out as onJsCall events
 * carrying a jsCallId. The page's reply callback waits under that id until a handlerCallback
 * command brings the answer. The callHandler command sends data to a page handler and reports the
 * reply as onJsCallBack. The view client catches wvjbscheme URLs to inject or flush the page's
 * queue, and the pending-callback map and id counter are shared by every view this manager makes.
 */
package com.reactnativecommunity.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import jsbridge.wvjb.core.JsLogger;
import jsbridge.wvjb.core.callback.MessageHandler;
import jsbridge.wvjb.core.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = FCTJSBridgeWebViewManager.REACT_CLASS)
public class FCTJSBridgeWebViewManager extends RNCWebViewManager {

  protected static final String REACT_CLASS = "FCTJSBridgeWebView";
  /**
   * Command ids returned by getCommandsMap and matched in receiveCommand; CALL_HANDLER and the two
   * below form the bridge's command set.
   */
  public static final int CALL_HANDLER = 10;
  public static final int HANDLER_CALL_BACK = 9;
  /**
   * Last id handed out; pre-incremented before use, so the first page call gets "1", and it counts
   * across all views of this manager.
   */
  private int jsCallId = 0;
  public static final int REGISTER_HANDLER = 11;
  /**
   * Page reply callbacks still waiting for JS, keyed by the decimal string of their jsCallId; an
   * entry lives from registerHandler's dispatch until the matching handlerCallback.
   */
  private HashMap<String, ResponseCallback> wvjbResponseCallbackMap;

  public FCTJSBridgeWebViewManager(WebViewConfig webViewConfig) {
    super(webViewConfig);

    wvjbResponseCallbackMap = new HashMap<>();
  }

  public FCTJSBridgeWebViewManager() {
    super();

    wvjbResponseCallbackMap = new HashMap<>();
  }

  /**
   * Expects command [handlerName, data]; the view id and handler name are captured now, so the
   * later reply event is tagged for the view that made the call.
   */
  private void callHandler(JSBridgeWebView webView, ReadableArray command) {
    int viewId = webView.getId();
    final String handlerName = command.getString(0);
    String data = command.getString(1);
    webView.callHandler(handlerName, data,
            new ResponseCallback() {
              @Override
              public void onResponse(Object responseData) {
                WritableMap event = Arguments.createMap();
                event.putString("handlerName", handlerName);
                event.putString("data", responseData.toString());
                webView.dispatchEvent(webView, new com.reactnativecommunity.webview.event.JsCallBackEvent(viewId, event));
              }
            });
  }

  /**
   * Expects command [jsCallId, reply]. Removing before invoking makes each page callback fire at
   * most once; a second reply or an unknown id is ignored.
   */
  private void handlerCallBack(WebView webView, ReadableArray command) {
    String jsCallId = command.getString(0);
    String responseData = command.getString(1);
    if (wvjbResponseCallbackMap.containsKey(jsCallId)) {
      wvjbResponseCallbackMap.remove(jsCallId).onResponse(responseData);
    }
  }

  /**
   * Expects command [handlerName]. Each page call to that handler takes the next id. If it is the
   * third call on this manager, the event carries jsCallId "3" and the callback is stored under
   * "3" until JS sends handlerCallback with ["3", reply].
   */
  private void registerHandler(JSBridgeWebView webView, ReadableArray command) {
    int viewId = webView.getId();
    final String handlerName = command.getString(0);
    webView.registerHandler(handlerName, new MessageHandler() {
      @Override
      public void handle(Object data, ResponseCallback responseCallback) {
        WritableMap event = Arguments.createMap();
        event.putString("handlerName", handlerName);
        event.putString("data", data.toString());
        // Pre-increment keeps the id sent in the event equal to the map key on the next line.
        event.putString("jsCallId", String.valueOf(++jsCallId));
        wvjbResponseCallbackMap.put(String.valueOf(jsCallId), responseCallback);
        webView.dispatchEvent(webView, new com.reactnativecommunity.webview.event.JsCallEvent(viewId, event));
      }
    });
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected JSBridgeWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    return new JSBridgeWebView(reactContext);
  }

  @Override
  protected RNCWebView createViewInstance(ThemedReactContext reactContext) {
    // Settings are applied after the base setup so they override it: JavaScript is turned on for
    // the bridge, along with wide viewport, overview mode, cache and third-party cookies. Form
    // data saving is left on and the view uses no extra layer.
    RNCWebView rncWebView = (RNCWebView) super.createViewInstance(reactContext);
    WebSettings settings = rncWebView.getSettings();
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    setCacheEnabled(rncWebView, true);
    setThirdPartyCookiesEnabled(rncWebView, true);
    setSaveFormDataDisabled(rncWebView, false);
    rncWebView.setLayerType(View.LAYER_TYPE_NONE, null);

    return rncWebView;
  }

  @Override
  @ReactProp(name = "userAgent")
  public void setUserAgent(WebView view, String userAgent) {
    super.setUserAgent(view, userAgent);
    // A null user agent leaves whatever the base call set; otherwise the string is applied
    // straight to the settings.
    if (userAgent != null) {
      view.getSettings().setUserAgentString(userAgent);
    }
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    super.addEventEmitters(reactContext, view);
    // Must come after super so this client replaces the one it installed;
    // JSBridgeWebView.setWebViewClient then records it for getRNCWebViewClient.
    view.setWebViewClient(new JSBridgeWebViewClient(reactContext, (JSBridgeWebView) view));
  }

  @Override
  @ReactProp(name = "urlPrefixesForDefaultIntent")
  public void setUrlPrefixesForDefaultIntent(WebView view, ReadableArray urlPrefixesForDefaultIntent) {
    // Until addEventEmitters has set the bridge client this is null, and the prefixes are dropped.
    RNCWebViewClient client = ((JSBridgeWebView) view).getRNCWebViewClient();
    if (client != null && urlPrefixesForDefaultIntent != null) {
      client.setUrlPrefixesForDefaultIntent(urlPrefixesForDefaultIntent);
    }
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Adds the two direct events the bridge dispatches, starting a fresh map if the base returns
    // none.
    Map export = super.getExportedCustomDirectEventTypeConstants();
    if (export == null) {
      export = MapBuilder.newHashMap();
    }
    export.put("onJsCall", MapBuilder.of("registrationName", "onJsCall"));
    export.put("onJsCallBack", MapBuilder.of("registrationName", "onJsCallBack"));
    return export;
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    Map<String, Integer> commands = super.getCommandsMap();
    commands.put("registerHandler", REGISTER_HANDLER);
    commands.put("handlerCallback", HANDLER_CALL_BACK);
    commands.put("callHandler", CALL_HANDLER);
    return commands;
  }

  @Override
  public void receiveCommand(WebView view, int commandId, ReadableArray command) {
    // The base sees every command first; the bridge ids are then handled here, and other ids fall
    // through the switch.
    super.receiveCommand(view, commandId, command);
    switch (commandId) {
      case REGISTER_HANDLER:
        registerHandler((JSBridgeWebView) view, command);
        break;
      case HANDLER_CALL_BACK:
        handlerCallBack(view, command);
        break;
      case CALL_HANDLER:
        callHandler((JSBridgeWebView) view, command);
        break;
    }
  }

  /**
   * A view that owns a BridgeMessageQueue; registerHandler and callHandler hand straight to it.
   */
  public static class JSBridgeWebView extends RNCWebView {
    protected JSBridgeWebViewClient jsBridgeClient;
    /**
     * The native half of the page's bridge.
     */
    BridgeMessageQueue messageQueue;

    public JSBridgeWebView(ThemedReactContext context) {
      super(context);
      messageQueue = new BridgeMessageQueue(this);
      // The queue is created before setupWebView so overrides can use it; overrides run before a
      // subclass's own constructor body and field initializers.
      setupWebView();
    }

    /**
     * Runs once the view is made; subclasses add their settings here.
     */
    protected void setupWebView() {
    }

    public void registerHandler(String handlerName, MessageHandler handler) {
      messageQueue.registerHandler(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, ResponseCallback callback) {
      messageQueue.callHandler(handlerName, data, callback);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
      super.setWebViewClient(client);
      // Only bridge clients are remembered, and they get the view's progressChangedFilter; any
      // other client leaves jsBridgeClient unchanged.
      if (client instanceof JSBridgeWebViewClient) {
        jsBridgeClient = (JSBridgeWebViewClient) client;
        jsBridgeClient.setProgressChangedFilter(this.progressChangedFilter);
      }
    }

    @Override
    public JSBridgeWebViewClient getRNCWebViewClient() {
      return jsBridgeClient;
    }
  }

  protected static class JSBridgeWebViewClient extends RNCWebViewClient {
    public JSBridgeWebViewClient(Context reactContext, JSBridgeWebView jsBridgeWebView) {
      super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // A blank page is left to the WebView to load.
      if (url.equals("about:blank")) {
        return false;
      }

      // bridge messages are handled here and never loaded
      if (url.startsWith("wvjbscheme")) {
        int pos = url.indexOf("__BRIDGE_LOADED__");
        if (pos > 0) {
          ((JSBridgeWebView) view).messageQueue.injectBridge();
        } else if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
          ((JSBridgeWebView) view).messageQueue.flush();
        } else {
          JsLogger.log("UnkownMessage:" + url);
        }
        return true;
      }

      // Every other URL follows the base client's rules.
      return super.shouldOverrideUrlLoading(view, url);
    }
  }


}
